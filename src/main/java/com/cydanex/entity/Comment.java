/*
 * Plain holder for one activity comment: author photo and nickname, text, time, like and dislike
 * counts with the viewer's own flags, extra infos and an int floor. It has only getters and
 * setters.
 */
package com.cydanex.entity;

/**
 * 活动评论
 */
public class Comment {
    private String cid;
    private String photo;
    private String nickname;
    private String data;//评论内容
    private String ctime;
    /**
     * The counts are strings, so they must be parsed before any arithmetic.
     */
    private String z_num;//赞数
    private String c_num;//踩数
    private String isZStatus;//1已赞
    private String isCStatus;//1已踩
    private String infos;
    /**
     * floor is the only numeric field and is 0 when unset.
     */
    private int floor;//楼层

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getZ_num() {
        return z_num;
    }

    public void setZ_num(String z_num) {
        this.z_num = z_num;
    }

    public String getC_num() {
        return c_num;
    }

    public void setC_num(String c_num) {
        this.c_num = c_num;
    }

    public String getIsZStatus() {
        return isZStatus;
    }

    public void setIsZStatus(String isZStatus) {
        this.isZStatus = isZStatus;
    }

    public String getIsCStatus() {
        return isCStatus;
    }

    public void setIsCStatus(String isCStatus) {
        this.isCStatus = isCStatus;
    }

    public String getInfos() {
        return infos;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
}
