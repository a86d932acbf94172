/*
 * Holds one sign-in entry showing only the member's nickname and photo.
 */
package com.cydanex.entity;

/**
 * 群成员签到
 */
public class GroupMemberSignInModel {
    private String nickname;
    private String photo;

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
