/*
 * Holds one group member's mid, nickname, photo and group nickname. The group nickname starts as
 * "" and the getter turns null into "", so readers always get a non-null string.
 */
package com.cydanex.entity;

/**
 * 群成员
 */
public class GroupMember {
    private String mid;
    private String nickname;
    private String gnickname = "";//群昵称,没有设置时为""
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

    public String getGnickname() {
        // 接口返回null时也按没有群昵称处理
        return gnickname == null ? "" : gnickname;
    }

    /**
     * May store null, for example from parsed data; the getter masks that null.
     */
    public void setGnickname(String gnickname) {
        this.gnickname = gnickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
