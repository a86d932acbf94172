/*
 * Shared string keys for special contact list items, account events, change actions and message
 * attributes, plus the external storage root path.
 */
package com.cydanex.utils;

import android.os.Environment;

public class Constant {
	// 新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";
	// 聊天室
	public static final String CHAT_ROOM = "item_chatroom";
	// 机器人
	public static final String CHAT_ROBOT = "item_robots";

	// 账号在别处登录
	public static final String ACCOUNT_CONFLICT = "conflict";
	// 账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";

	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_CARD = "is_card";

	/**
	 * Evaluated once when the class loads, so it does not follow later storage changes; the
	 * trailing slash lets file names be appended directly.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath()+"/";
}
