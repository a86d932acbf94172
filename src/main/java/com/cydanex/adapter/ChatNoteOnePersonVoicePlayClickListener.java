/*
 * Voice-play click listener whose only addition to its parent is writing the playing message id
 * into ChatNoteOnePersonActivity's playMsgId.
 */
package com.cydanex.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.cydanex.my.ChatNoteOnePersonActivity;

/**
 * 个人聊天记录中的语音播放，正在播放的消息id记在ChatNoteOnePersonActivity中
 */
public class ChatNoteOnePersonVoicePlayClickListener extends VoicePlayClickListener {

	public ChatNoteOnePersonVoicePlayClickListener(EMMessage message, ImageView v, ImageView ivUnreadVoice,
			BaseAdapter adapter, Activity activity, String username) {
		super(message, v, ivUnreadVoice, adapter, activity, username);
	}

	/**
	 * The activity held by the parent listener must be a ChatNoteOnePersonActivity, or this cast
	 * throws ClassCastException.
	 */
	@Override
	protected void setPlayMsgId(String msgId) {
		((ChatNoteOnePersonActivity) activity).playMsgId = msgId;
	}
}
