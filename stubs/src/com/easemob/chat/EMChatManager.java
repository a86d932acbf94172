/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.EMChatManager), which no registry
 * serves. Written from the app's calls: getInstance(), login, logout, sendMessage, getMessage,
 * getConversation, getUnreadMsgsCount, getChatOptions, addConnectionListener,
 * removeConnectionListener, activityResumed and the
 * three broadcast actions.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local side works for real: conversations are kept in memory per user id or group id, with their
 * messages and unread counts. There is no chat server. login and logout always succeed, a sent message
 * is stored and reported sent, and the stand-in's server side is three public methods:
 * {@link #deliverIncoming(EMMessage)} hands the app a message as the server would,
 * {@link #notifyConnected()} and {@link #notifyDisconnected(int)} tell the connection listeners.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final EMChatOptions chatOptions = new EMChatOptions();
	private Handler mainHandler;
	/** Broadcasts of delivered messages not sent yet (see sendNextBroadcast). */
	private final LinkedList<Intent> outbox = new LinkedList<Intent>();
	private boolean broadcasting;
	private static final int RECEIVER_TURNS = 8;
	private int turnsToWait;
	/** The logged-in user id, or null. */
	volatile String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + packageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + packageName();
	}

	public String getIncomingCallBroadcastAction() {
		return "easemob.incomingcall." + packageName();
	}

	private static String packageName() {
		Context context = EMChat.getInstance().getAppContext();
		return context == null ? "" : context.getPackageName();
	}

	/** Always succeeds: the user becomes the logged-in user; onSuccess runs on the main thread. */
	public void login(String username, String password, final EMCallBack callback) {
		currentUser = username;
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				notifyConnected();
			}
		});
	}

	/** Ends the session and drops its conversations. */
	public void logout() {
		currentUser = null;
		synchronized (this) {
			conversations.clear();
		}
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** Called when a screen of the app comes back to the front; the stand-in keeps no notification state. */
	public void activityResumed() {
	}

	/** The conversation with this user id or group id; an empty one is made when there is none. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** The message with this id, sent or received in this process, or null. */
	public EMMessage getMessage(String msgId) {
		return EMMessage.byId(msgId);
	}

	/** The unread messages of all conversations. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends a message. A chat message is stored at once in the conversation with its receiver (a CMD
	 * message is only passed on, as it is no chat content) and is INPROGRESS; then, on the main thread,
	 * it becomes SUCCESS and callback.onSuccess() runs.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.direct = EMMessage.Direct.SEND;
		if (message.from == null) {
			message.from = currentUser;
		}
		message.status = EMMessage.Status.INPROGRESS;
		if (message.getType() != EMMessage.Type.CMD) {
			getConversation(message.getTo()).addMessage(message, false);
		}
		post(new Runnable() {
			@Override
			public void run() {
				message.status = EMMessage.Status.SUCCESS;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/**
	 * Server side of the stand-in: hands the app an incoming message as the chat server would.
	 * Build it with EMMessage.createReceiveMessage(type), setFrom(sender), addBody(...), and for a
	 * group message setChatType(GroupChat) and setReceipt(group id) (else the receiver is the
	 * logged-in user). The message becomes RECEIVE / SUCCESS and is stored at once; then an ordered
	 * broadcast is sent on the main thread through the context given to EMChat.init (which must have
	 * run), one broadcast at a time in the order of delivery:
	 * <ul>
	 * <li>a CMD message: action {@link #getCmdMessageBroadcastAction()}, extras "msgid" and "message"
	 * (the EMMessage); it goes into no conversation and counts as no unread message;</li>
	 * <li>any other message: it is added to its conversation (the group id for a group message, else
	 * the sender) with the unread count +1, then action {@link #getNewMessageBroadcastAction()}, extras
	 * "from", "msgid", "to" and "type" (the ordinal of EMMessage.Type).</li>
	 * </ul>
	 */
	public void deliverIncoming(EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		if (message.to == null) {
			message.to = currentUser;
		}
		Intent intent;
		if (message.getType() == EMMessage.Type.CMD) {
			intent = new Intent(getCmdMessageBroadcastAction());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("message", message);
		} else {
			String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			getConversation(key).addMessage(message, true);
			intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("from", message.getFrom());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("to", message.getTo());
			intent.putExtra("type", message.getType().ordinal());
		}
		synchronized (outbox) {
			outbox.add(intent);
			if (broadcasting) {
				return;
			}
			broadcasting = true;
		}
		post(sendNextBroadcast);
	}

	/**
	 * Sends the queued broadcasts one at a time on the main thread, as the server's messages come in
	 * one by one. An ordered broadcast reaches its receivers one per turn of the main loop, so after
	 * sending one this waits RECEIVER_TURNS turns before the next: no receiver is handed a second
	 * broadcast before it has had the first.
	 */
	private final Runnable sendNextBroadcast = new Runnable() {
		@Override
		public void run() {
			if (turnsToWait > 0) {
				turnsToWait--;
				post(this);
				return;
			}
			Intent next;
			synchronized (outbox) {
				next = outbox.poll();
				if (next == null) {
					broadcasting = false;
					return;
				}
			}
			EMChat.getInstance().getAppContext().sendOrderedBroadcast(next, null);
			turnsToWait = RECEIVER_TURNS;
			post(this);
		}
	};

	/** A new process (EMChat.init): nothing is kept from before, no conversation, listener or broadcast. */
	void reset() {
		synchronized (this) {
			conversations.clear();
			mainHandler = null;
		}
		connectionListeners.clear();
		synchronized (outbox) {
			outbox.clear();
			broadcasting = false;
		}
		turnsToWait = 0;
		currentUser = null;
	}

	/** Server side of the stand-in: tells every connection listener the connection is up. */
	public void notifyConnected() {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	/**
	 * Server side of the stand-in: tells every connection listener the connection was lost, with the
	 * code the app reads: -1014 the account logged in on another device, -1023 the account was removed.
	 */
	public void notifyDisconnected(int error) {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(error);
		}
	}

	private synchronized void post(Runnable r) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(r);
	}
}
