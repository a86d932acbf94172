/*
 * Plain holder for one group-join request: the applicant's mid, nickname and photo, the group's
 * gid and name, and a status string.
 */
package com.cydanex.entity;

/**
 * 加群申请
 */
public class AddGroupApply {
    private String mid;//申请人
    /**
     * Every field, ids and status included, is a String and stays null until set.
     */
    private String gid;
    private String nickname;
    private String photo;
    private String groupname;
    private String status;//0未处理,1已同意,2已拒绝

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
