/*
 * Holds one friend request for display: the requester's mid, nickname and photo, plus a status
 * kept as a String code, so checks must compare against strings such as "0" and not ints.
 */
package com.cydanex.entity;

/**
 * 好友申请
 */
public class FriendApplyModel {
    private String mid;
    private String nickname;
    private String photo;
    private String status;//0未处理,1已同意,2已拒绝

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
