/*
 * Plain bean describing one group: ids, name, photo, nickname, status and a join flag, all held as
 * strings with no persistence mapping.
 */
package com.cydanex.entity;

/**
 * 群组信息类
 *
 */
public class GroupListModel {
    private  String gid;

    /**
     * The accessors are named IsJoin while the field is isjoin, so a tool that matches by accessor
     * name and one that matches by field name see different property names.
     */
    public String getIsJoin() {
        return isjoin;
    }

    public void setIsJoin(String isJoin) {
        this.isjoin = isJoin;
    }

    /**
     * This flag is a string rather than a boolean, so its meaning depends on the values the data
     * source puts in it.
     */
    private String isjoin;//是否加入了此群

    public String getEasemobgid() {
        return easemobgid;
    }

    public void setEasemobgid(String easemobgid) {
        this.easemobgid = easemobgid;
    }

    private String easemobgid;//环信群id
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    private String groupname;
    private String groupphoto;
    private String nickname;


    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroupphoto() {
        return groupphoto;
    }

    public void setGroupphoto(String groupphoto) {
        this.groupphoto = groupphoto;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
