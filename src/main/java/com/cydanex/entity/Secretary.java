/*
 * Stores secretary messages in the local secretary table through xUtils, one row per message. The
 * type code chooses how the row is read: plain text, a single picture-and-text item, or several
 * items. Several items are kept together as raw JSON text in one column, so readers must parse
 * that text themselves.
 */
package com.cydanex.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 小秘书消息
 */
@Table(name = "secretary")
public class Secretary {
    /**
     * 自增主键,保存时setId设置的值不会写入
     */
    @Column(name = "id", isId = true)
    private int id;
    /**
     * Compared as text against "normal", "single" or "rich"; other values fall through to whatever
     * the reader does by default.
     */
    @Column(name = "type")
    private String type;//normal普通文本,single单条图文,rich多条图文
    @Column(name = "title")
    private String title;
    @Column(name = "abstracts")
    private String abstracts;//摘要
    /**
     * Stored as an unparsed String, so sorting by this column sorts by text, not by time.
     */
    @Column(name = "date")
    private String date;
    @Column(name = "photo")
    private String photo;
    @Column(name = "source")
    private String source;//文章地址
    /**
     * Raw JSON text that must be parsed before use; when type is not rich it may be null.
     */
    @Column(name = "list")
    private String list;//多条图文的JSON数组

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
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

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }
}
