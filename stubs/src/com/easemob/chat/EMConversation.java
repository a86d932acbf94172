/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.EMConversation), which no registry
 * serves. Written from the app's calls: getMsgCount(), getMessage(int), getUnreadMsgCount(),
 * resetUnreadMsgCount().
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages with one user or one group, oldest first, kept in memory, and its unread count. */
public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation() {
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}
}
