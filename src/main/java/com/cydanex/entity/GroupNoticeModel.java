/*
 * Holds one group notice summary: its id, title and creation time, which is kept as an unparsed
 * String.
 */
package com.cydanex.entity;

/**
 * 群公告
 */
public class GroupNoticeModel {
    private String id;
    private String title;
    private String created;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
