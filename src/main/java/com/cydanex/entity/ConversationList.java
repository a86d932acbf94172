/*
 * Describes one row of the conversationList table for xUtils, with the last message, sender, time
 * and unread count stored as strings. fmid and photo carry no column annotation, so they are held
 * only on the in-memory object and come back null when rows are read.
 */
package com.cydanex.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 会话列表
 */
@Table(name = "conversationList")
public class ConversationList {
    /**
     * Primary key column; no accessor in this class exposes it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "msgid")
    private String msgid;
    @Column(name = "from")
    private String from;
    @Column(name = "msgtime")
    private String msgtime;

    private String fmid;
    public String getFmid() {
        return fmid;
    }

    public void setFmid(String fmid) {
        this.fmid = fmid;
    }

    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * The unread count is stored as text, so callers must parse it before doing arithmetic and
     * must handle null for rows that never got a value.
     */
    @Column(name = "unreadcount")
    private String unreadcount;

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }

    public String getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(String msgtime) {
        this.msgtime = msgtime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    @Column(name = "lastmessage")
    private String lastmessage;
}
