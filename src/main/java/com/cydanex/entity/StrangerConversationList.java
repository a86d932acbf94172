/*
 * Maps one row of the strangerConversationList table for xUtils, holding the last message, sender,
 * time and unread count as strings. fmid and photo have no column annotation, so they are kept
 * only on the in-memory object and read back as null.
 */
package com.cydanex.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 陌生人会话列表数据
 */
@Table(name = "strangerConversationList")
public class StrangerConversationList {
    /**
     * Primary key column; this class has no accessor for it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "msgid")
    private String msgid;
    @Column(name = "from")
    private String from;

    public String getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(String msgtime) {
        this.msgtime = msgtime;
    }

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
     * The unread count is text, so a stored "3" must be parsed before it is incremented; "3" + 1
     * gives "31", not 4.
     */
    @Column(name = "unreadcount")
    private String unreadcount;

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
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
