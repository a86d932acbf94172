/*
 * Holds one entry of the friend list: mid, nickname, photo and remark, the int flags nodisturb,
 * star and top, and sortLetters for grouping rows by initial letter. sortLetters is not derived
 * here; whatever builds the list must set it before sorting or sectioning.
 */
package com.cydanex.entity;

/**
 * 好友列表
 */
public class MyFriendModel {
    private String mid;
    private String nickname;
    private String photo;
    private String rmark;//备注
    /**
     * The int flags default to 0 when never set, which reads as off.
     */
    private int nodisturb;
    private int star;
    private int top;
    private String sortLetters;//显示数据拼音的首字母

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

    public String getRmark() {
        return rmark;
    }

    public void setRmark(String rmark) {
        this.rmark = rmark;
    }

    public int getNodisturb() {
        return nodisturb;
    }

    public void setNodisturb(int nodisturb) {
        this.nodisturb = nodisturb;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
