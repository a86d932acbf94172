/*
 * Maps one row of the groupsContacts table through xUtils annotations, caching a group's settings:
 * member count, sign-in window, nickname, type, role, notification and pin flags, remark, photo,
 * name and member list. Text values are strings and flags are ints, so in a fresh object an unset
 * int reads 0 while an unset string is null.
 */
package com.cydanex.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "groupsContacts")
public class GroupsContacts {
    /**
     * Primary key column; unlike the other table classes here, this one has a getter and setter,
     * so callers can read or set the row key directly.
     */
    @Column(name = "id", isId = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The member count is kept as text; parse it before any arithmetic.
     */
    @Column(name = "numuser")
    private String numuser;//人数

    public String getNumuser() {
        return numuser;
    }

    public void setNumuser(String numuser) {
        this.numuser = numuser;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    @Column(name ="gid")
    private String gid;

    public String getSignstarttime() {
        return signstarttime;
    }

    public void setSignstarttime(String signstarttime) {
        this.signstarttime = signstarttime;
    }

    public String getSignendtime() {
        return signendtime;
    }

    public void setSignendtime(String signendtime) {
        this.signendtime = signendtime;
    }

    /**
     * The start and end of the sign-in window are plain strings with no format enforced here, so
     * comparing them only works if every writer uses the same format.
     */
    @Column(name = "signstarttime")
    private String signstarttime;//签到开始时间
    @Column(name = "signendtime")
    private String signendtime;//签到结束时间

    public String getGnickname() {
        return gnickname;
    }

    public void setGnickname(String gnickname) {
        this.gnickname = gnickname;
    }

    @Column(name = "gnickname")
    private String gnickname;//昵称

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    @Column(name = "gtype")
    private String gtype;//群类型
    @Column(name = "verify")
    private String verify;

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * An int column, so an object never given a role reads 0, which cannot be told apart from an
     * explicit 0.
     */
    @Column(name = "role")
    private int role;

    public String getEasemobgid() {
        return easemobgid;
    }

    public void setEasemobgid(String easemobgid) {
        this.easemobgid = easemobgid;
    }

    @Column(name = "easemobgid")
    private String easemobgid;

    public int getDistrub() {
        return distrub;
    }

    public void setDistrub(int distrub) {
        this.distrub = distrub;
    }

    /**
     * Kept as an int, not a boolean; this class places no limit on its values.
     */
    @Column(name = "distrub")
    private int distrub;//是否免打扰

    public String getGroupRemark() {
        return groupRemark;
    }

    public void setGroupRemark(String groupRemark) {
        this.groupRemark = groupRemark;
    }

    @Column(name = "groupRemark")
    private String groupRemark;//群备注信息

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Column(name = "top")
    private int top;

    public int getManJoin() {
        return manJoin;
    }

    public void setManJoin(int manJoin) {
        this.manJoin = manJoin;
    }

    @Column(name = "manJoin")
    private int manJoin;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Column(name = "photo")
    private String photo;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Column(name = "groupName")
    private String groupName;

    public String getGroupMemberList() {
        return groupMemberList;
    }

    public void setGroupMemberList(String groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    /**
     * The whole member list is one string column, so whoever writes it encodes the list and every
     * reader must decode it.
     */
    @Column(name = "groupMemberList")
    private String groupMemberList;

}
