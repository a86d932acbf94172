/*
 * Plain bean for one recommended group: ids, name, photo, status and member counts, all kept as
 * strings with no persistence mapping.
 */
package com.cydanex.entity;

/**
 * 群推荐
 *
 */
public class GroupRecomme {
    private String groupphoto;
    private String groupname;
    private String status;
    /**
     * Capacity and current size are strings, so comparing them needs parsing first: as text, "9"
     * sorts after "50". A null or non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private String maxuser;
    private String numuser;

    public String getEasemobgid() {
        return easemobgid;
    }

    public void setEasemobgid(String easemobgid) {
        this.easemobgid = easemobgid;
    }

    private String easemobgid;
    private String gid;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
