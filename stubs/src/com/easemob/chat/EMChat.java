/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.EMChat), which no registry serves.
 * Written from the app's calls: EMChat.getInstance().init(Context), setDebugMode(boolean), setAppInited().
 */
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private Context appContext;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/** Keeps the application context (the chat manager sends its broadcasts through it); starts the managers afresh. */
	public void init(Context context) {
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		EMChatManager.getInstance().reset();
		EMGroupManager.getInstance().reset();
	}

	/** The context given to init(Context), or null before it. (Used by the stand-in itself.) */
	public Context getAppContext() {
		return appContext;
	}

	public void setDebugMode(boolean debugMode) {
		EMLog.debugMode = debugMode;
	}

	/**
	 * The app calls this once its receivers are registered. The stand-in sends its broadcasts as soon
	 * as init(Context) has run, so there is nothing to hold back here.
	 */
	public void setAppInited() {
	}
}
