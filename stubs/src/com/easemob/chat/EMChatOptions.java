/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.chat.EMChatOptions), which no registry
 * serves. Written from the app's calls: setNoticeBySound(boolean) and setNoticedByVibrate(boolean).
 * The stand-in shows no notifications of its own, so the options are only kept.
 */
package com.easemob.chat;

public class EMChatOptions {
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;

	EMChatOptions() {
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}
}
