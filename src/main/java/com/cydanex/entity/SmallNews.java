/*
 * Holds one item of a multi-item secretary message: id, date, photo, source and title, all
 * Strings. Unlike the Secretary row id, this id is a String.
 */
package com.cydanex.entity;

/**
 * 小秘书多条图文消息中的一条
 */
public class SmallNews {
    private String id;
    private String date;
    private String photo;
    private String source;//文章地址
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
