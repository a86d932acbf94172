/*
 * Holds one member row in group member management: mid, nickname and photo.
 */
package com.cydanex.entity;

/**
 * 群成员管理
 */
public class MemberManage {
    private String mid;
    private String nickname;
    private String photo;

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
}
