/*
 * Maps one row of the chatMessageList table through xUtils annotations, holding a message list
 * string, its message id, a conversation id and a photo.
 */
package com.cydanex.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息列表数据
 *
 */
@Table(name = "chatMessageList")
public class ChatMessageList {
    /**
     * Primary key column; this class has no getter or setter for it, so only reflective access
     * reaches it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "msgid")
    private String msgid;
    /**
     * The whole message list is kept in one string column, so callers must encode any structure
     * inside it when writing and decode it when reading.
     */
    @Column(name = "messagelist")
    private String messagelist;
    @Column(name = "conversationId")
    private String conversationId;//唯一标识

    @Column(name = "photo")
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMessagelist() {
        return messagelist;
    }

    public void setMessagelist(String messagelist) {
        this.messagelist = messagelist;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
