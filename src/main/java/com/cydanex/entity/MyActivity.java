/*
 * Describes one activity listed under the user's own activities: id, title, address, time, image,
 * fee mode, type and review status. Every field is a String, so codes such as isMoney and type
 * must be compared as text, for example "1".equals(isMoney).
 */
package com.cydanex.entity;

/**
 * 我的活动
 */
public class MyActivity {
    private String aid;
    private String title;
    private String address;
    /**
     * The time stays as the raw String received; nothing here parses or checks its format.
     */
    private String activityTime;
    private String img;
    private String isMoney;//0免费,1AA
    private String type;//活动类型1到5
    /**
     * A String code with no mapping here; display code decides what each value means.
     */
    private String status;//审核状态

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIsMoney() {
        return isMoney;
    }

    public void setIsMoney(String isMoney) {
        this.isMoney = isMoney;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
