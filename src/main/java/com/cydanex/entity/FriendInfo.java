/*
 * Carries the detail view of another user, either a friend or a non-friend as told by type, with
 * profile fields, region, grade, source and sign. It also carries per-friend flags for disturb,
 * star and top. Codes such as type and verify are Strings, while disturb, star and top are ints,
 * so callers must compare each kind accordingly. Nothing here validates values; it is a plain bean
 * filled by setters or by reflection.
 */
package com.cydanex.entity;

/**
 * 好友详细信息
 */
public class FriendInfo {
    /**
     * A String code, so compare with "1".equals(type) rather than by number; null when the source
     * data omits it.
     */
    private String type;//1好友,2非好友
    private String mid;
    /**
     * Holds two ids, mid and fmid, side by side; nothing here relates them, so callers decide
     * which one identifies the viewed user.
     */
    private String fmid;
    private String nickname;
    private String rmark;
    private String city;
    private String province;
    private String county;
    private String grade;
    private String source;
    private String photo;
    private String verify;//1加好友需要验证
    private String sign;
    /**
     * The int flags disturb, star and top default to 0 when never set, so an absent value reads
     * the same as an explicit 0.
     */
    private int disturb;
    private int star;
    private int top;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFmid() {
        return fmid;
    }

    public void setFmid(String fmid) {
        this.fmid = fmid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRmark() {
        return rmark;
    }

    public void setRmark(String rmark) {
        this.rmark = rmark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getDisturb() {
        return disturb;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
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
}
