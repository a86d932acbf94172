/*
 * Mirrors the logged-in account as both a table row and a parsed response object. It holds profile
 * fields, notification and no-disturb settings, and several first-use flags, all as Strings.
 * Column names are lower case for most first-use flags while the fields are camel case, so queries
 * must use the column names. session_id, token_id and guide have no @Column, so xUtils does not
 * store them in the table; they live only on the object filled from the login data.
 */
package com.cydanex.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户信息,表中只有id为1的一行;登录接口返回的data也用Gson解析成此类
 */
@Table(name = "user")
public class User {
    /**
     * Has no getter or setter; only reflection-based code such as the database layer or Gson can
     * fill it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "mid")
    private String mid;
    @Column(name = "province")
    private String province;
    @Column(name = "city")
    private String city;
    @Column(name = "county")
    private String county;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "photo")
    private String photo;
    /**
     * A String code whose values are not defined here; compare as text.
     */
    @Column(name = "sex")
    private String sex;
    @Column(name = "country")
    private String country;
    @Column(name = "phone")
    private String phone;
    @Column(name = "sign")
    private String sign;
    @Column(name = "verify")
    private String verify;//是否需要验证才能加好友,1是,0否
    @Column(name = "voice")
    private String voice;//声音提醒
    @Column(name = "shock")
    private String shock;//震动提醒
    /**
     * A String code here, unlike the int disturb flags in the contact classes, so "0" must be
     * compared as text.
     */
    @Column(name = "disturb")
    private String disturb;//是否开启免打扰,0未开启
    @Column(name = "grade")
    private String grade;
    @Column(name = "disturbstime")
    private String disturbstime;//免打扰时段,格式HH:mm-HH:mm
    /**
     * Start and end times have their own columns beside disturbstime; nothing here keeps the three
     * in step, so a writer changing the period must update all of them.
     */
    @Column(name = "disturbstarttime")
    private String disturbstarttime;
    @Column(name = "disturbendtime")
    private String disturbendtime;
    /**
     * Field isFirstChat is stored in column "isfirstchat"; the other first-use flags follow the
     * same lower-case column pattern except isSecretary.
     */
    @Column(name = "isfirstchat")
    private String isFirstChat;//是否首次聊天,0是,1否
    /**
     * The stored values for this and the following first-use flags are not defined here, so match
     * whatever the writers put in rather than assuming the polarity of isFirstChat.
     */
    @Column(name = "isfirstaddfriends")
    private String isFirstAddFriends;//是否首次加载好友
    @Column(name = "isfirstgroup")
    private String isFirstGroup;//是否首次加载群组
    @Column(name = "isfirstgroupchat")
    private String isFirstGroupchat;//是否首次群聊
    @Column(name = "isfirststrangerchat")
    private String isFirstStrangerchat;//是否首次陌生人聊天
    @Column(name = "isSecretary")
    private String isSecretary;//是否首次收到小秘书消息

    private String session_id;
    private String token_id;//环信登录密码
    private String guide;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getShock() {
        return shock;
    }

    public void setShock(String shock) {
        this.shock = shock;
    }

    public String getDisturb() {
        return disturb;
    }

    public void setDisturb(String disturb) {
        this.disturb = disturb;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDisturbstime() {
        return disturbstime;
    }

    public void setDisturbstime(String disturbstime) {
        this.disturbstime = disturbstime;
    }

    public String getDisturbstarttime() {
        return disturbstarttime;
    }

    public void setDisturbstarttime(String disturbstarttime) {
        this.disturbstarttime = disturbstarttime;
    }

    public String getDisturbendtime() {
        return disturbendtime;
    }

    public void setDisturbendtime(String disturbendtime) {
        this.disturbendtime = disturbendtime;
    }

    public String getIsFirstChat() {
        return isFirstChat;
    }

    public void setIsFirstChat(String isFirstChat) {
        this.isFirstChat = isFirstChat;
    }

    public String getIsFirstAddFriends() {
        return isFirstAddFriends;
    }

    public void setIsFirstAddFriends(String isFirstAddFriends) {
        this.isFirstAddFriends = isFirstAddFriends;
    }

    public String getIsFirstGroup() {
        return isFirstGroup;
    }

    public void setIsFirstGroup(String isFirstGroup) {
        this.isFirstGroup = isFirstGroup;
    }

    public String getIsFirstGroupchat() {
        return isFirstGroupchat;
    }

    public void setIsFirstGroupchat(String isFirstGroupchat) {
        this.isFirstGroupchat = isFirstGroupchat;
    }

    public String getIsFirstStrangerchat() {
        return isFirstStrangerchat;
    }

    public void setIsFirstStrangerchat(String isFirstStrangerchat) {
        this.isFirstStrangerchat = isFirstStrangerchat;
    }

    public String getIsSecretary() {
        return isSecretary;
    }

    public void setIsSecretary(String isSecretary) {
        this.isSecretary = isSecretary;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }
}
