/*
 * Plain bean for one group entry, with ids, name, photo, mid, remark, type and a verify flag, plus
 * int settings for role, muting and pinning; nothing here maps it to a table.
 */
package com.cydanex.entity;

public class MyGroupEntity {
    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    /**
     * role, nodisturb and top are ints, so an object built without them reads 0 for each, the same
     * as a value explicitly set to 0.
     */
    private int role;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    private String verify;//是否是官方账号,1是，0不是
    public String getEasemobgid() {
        return easemobgid;
    }

    public void setEasemobgid(String easemobgid) {
        this.easemobgid = easemobgid;
    }

    private String easemobgid;

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    /**
     * gtype is text, so comparing types means comparing strings with equals rather than ==.
     */
    private String gtype;
    public int getNodisturb() {
        return nodisturb;
    }

    public void setNodisturb(int nodisturb) {
        this.nodisturb = nodisturb;
    }

    /**
     * The muting setting is an int, and this class does not restrict it to 0 and 1.
     */
    private int nodisturb;
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    private int top;//是否置顶

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    private String gid;
    private String groupname;
    private String mid;
    private String groupphoto;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getGroupphoto() {
        return groupphoto;
    }

    public void setGroupphoto(String groupphoto) {
        this.groupphoto = groupphoto;
    }

    public String getGrmark() {
        return grmark;
    }

    public void setGrmark(String grmark) {
        this.grmark = grmark;
    }

    private String grmark;
}
