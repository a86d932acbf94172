/*
 * Maps a locally stored stranger contact to the strangerContacts table through xUtils annotations.
 * It mirrors the friend contact table but has no remark or star columns. The no-disturb field is
 * again stored under the column name "disturb".
 */
package com.cydanex.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 陌生人联系人表,按fmid查询
 */
@Table(name = "strangerContacts")
public class StrangerContacts {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "fmid")
    private String fmid;
    /**
     * A String code, compared as text.
     */
    @Column(name = "blackList")
    private String blackList;
    @Column(name = "city")
    private String city;
    @Column(name = "county")
    private String county;
    @Column(name = "disturb")
    private int nodisturb;//是否免打扰,0否1是
    @Column(name = "grade")
    private String grade;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "photo")
    private String photo;
    @Column(name = "province")
    private String province;
    @Column(name = "sign")
    private String sign;
    /**
     * An int; the default 0 reads as not pinned.
     */
    @Column(name = "top")
    private int top;

    public String getFmid() {
        return fmid;
    }

    public void setFmid(String fmid) {
        this.fmid = fmid;
    }

    public String getBlackList() {
        return blackList;
    }

    public void setBlackList(String blackList) {
        this.blackList = blackList;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getNodisturb() {
        return nodisturb;
    }

    public void setNodisturb(int nodisturb) {
        this.nodisturb = nodisturb;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
