/*
 * Plain bean for one group entry, carrying ids, name, photo, capacity, member count, status and a
 * join flag, all as strings with no persistence mapping.
 */
package com.cydanex.entity;

public class OfficalGroupModel {
    public String getEasemobgid() {
        return easemobgid;
    }

    public void setEasemobgid(String easemobgid) {
        this.easemobgid = easemobgid;
    }

    private String easemobgid;
    /**
     * The join flag is a string, so tests on it compare text; a missing value is null, not false.
     */
    private String isjoin;

    public String getIsjoin() {
        return isjoin;
    }

    public void setIsjoin(String isjoin) {
        this.isjoin = isjoin;
    }

    private String gid;
    private String groupphoto;
    private String groupname;
    /**
     * maxuser and numuser are strings, so parse them before comparing: as text, "9" sorts after
     * "50" even though 9 is smaller.
     */
    private String maxuser;
    private String numuser;
    private String status;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroupphoto() {
        return groupphoto;
    }

    public void setGroupphoto(String groupphoto) {
        this.groupphoto = groupphoto;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getMaxuser() {
        return maxuser;
    }

    public void setMaxuser(String maxuser) {
        this.maxuser = maxuser;
    }

    public String getNumuser() {
        return numuser;
    }

    public void setNumuser(String numuser) {
        this.numuser = numuser;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
