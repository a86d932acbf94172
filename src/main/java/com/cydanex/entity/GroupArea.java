/*
 * Plain bean for one area entry: id, display name, photo and a sortLetters string, with no
 * persistence mapping; every field starts null.
 */
package com.cydanex.entity;

/**
 * 地区分组
 *
 */
public class GroupArea {
    private String areaid;
    private String areaname;
    private String photo;
    /**
     * Nothing in this class fills this value, so it stays null until a caller sets it.
     */
    private String sortLetters;

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }
}
