/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.EMMessage), which no registry serves.
 * Written from the app's calls: createSendMessage(Type), setReceipt, addBody, setAttribute,
 * getStringAttribute (with and without a default), getBooleanAttribute, getType, getChatType, getFrom,
 * getTo, getMsgId, getMsgTime, getBody, isListened, the public fields direct and status, and Parcelable
 * (it travels in the intent extra "message" of the cmd broadcast).
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One chat message. Every message made in this process is kept by its id, so
 * EMChatManager.getMessage(String) finds it and unparcelling gives back the same message.
 */
public class EMMessage implements Parcelable {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/** CREATE: made but not sent yet. */
	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	private static final Map<String, EMMessage> registry = new ConcurrentHashMap<String, EMMessage>();
	private static final AtomicLong sequence = new AtomicLong();

	public Direct direct;
	public Status status = Status.CREATE;

	private final Type type;
	private final String msgId;
	private final long msgTime;
	private ChatType chatType = ChatType.Chat;
	String from;
	String to;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private boolean listened;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgTime = System.currentTimeMillis();
		this.msgId = msgTime + "" + sequence.incrementAndGet();
		registry.put(msgId, this);
	}

	/** A message to send, from the logged-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().currentUser;
		return message;
	}

	/**
	 * A message as the server hands it over (see EMChatManager.deliverIncoming): set the sender with
	 * setFrom, and for a group message setChatType(GroupChat) and setReceipt(group id).
	 */
	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	static EMMessage byId(String msgId) {
		return msgId == null ? null : registry.get(msgId);
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** Sets the receiver: a user id, or the group id of a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	/** @throws EaseMobException when the message has no attribute of that name */
	public String getStringAttribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value.toString();
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		return value == null ? defaultValue : value.toString();
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/** Whether a received voice message has been played. */
	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Only the id is written; reading it back returns the message kept under that id. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			return byId(source.readString());
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
