/*
 * Runs a one-to-one, stranger or group chat screen on the Easemob SDK. It reads the peer or group
 * id from the intent, shows that conversation through MessageAdapter, and sends text messages and
 * contact cards. Each sent message is also written to the local xUtils conversation tables, and a
 * broadcast named by listFlag lets the conversation list refresh. Unread counts are cleared on
 * open, on each incoming message for this chat and on pause. Two receivers, one for new messages
 * and one for group-info changes, are registered in onCreate and unregistered in onDestroy.
 */
package com.cydanex.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.MessageAdapter;
import com.cydanex.adapter.VoicePlayClickListener;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.entity.GroupsConversationList;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.DbUtil;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 聊天界面：单聊(chatType=1，extras userId、nickname)和群聊(chatType=2，extras groupId、groupname)。
 * 陌生人聊天(chatType=3)见StrangerChatActivity。
 */
public class ChatActivity extends BaseActivity implements IActivity, View.OnClickListener {
	/**
	 * These are the values of the chatType extra; any other value takes the non-group branches,
	 * the same as single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_STRANGER = 3;
	/** 选名片(AddCardsFromContactsActivity)的requestCode，它返回的resultCode是3 */
	private static final int REQUEST_CODE_CARD = 3;

	/** 打开着的聊天界面，没有时为null */
	public static ChatActivity activityInstance = null;
	/** 正在播放的语音消息id */
	public String playMsgId;

	protected ListView lvMessage;
	private EditText etSendMessage;
	private Button btnSend;
	protected MessageAdapter adapter;
	protected EMConversation conversation;
	protected int chatType;
	/** 单聊、陌生人为对方的id，群聊为环信群id */
	protected String toChatUsername;
	/** 会话列表的广播action和data：私聊personalchat、群聊groupchat、陌生人strangerchat */
	protected String listFlag;
	private String groupChatActivityFlag = "groupchatactivity";
	private NewMessageBroadcastReceiver msgReceiver;
	private GroupChatActivityBroadCast groupChatActivityBroadCast;

	/**
	 * Opened when the activity is constructed with the app's DAO config, and used for every
	 * conversation-table read and write below.
	 */
	protected DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Playback is stopped before the screen leaves the foreground, so the player does not keep
		// running against this activity's views.
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		// 离开时再清零一次，MainActivity收到群消息后写入的是所有会话的未读总数
		markRead();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		// A missing chatType extra defaults to single chat.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			listFlag = "groupchat";
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			listFlag = chatType == CHATTYPE_STRANGER ? "strangerchat" : "personalchat";
		}
		initTitleBar(getChatTitle(), -1);
		titleBar.addAction(new TitleBar.TextAction("名片") {
			@Override
			public void performAction(View view) {
				startActivityForResult(new Intent(ChatActivity.this, AddCardsFromContactsActivity.class),
						REQUEST_CODE_CARD);
			}
		});
		initView();
		// The conversation has to be fetched before markRead, which calls resetUnreadMsgCount on
		// it.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter(this, toChatUsername, chatType);
		lvMessage.setAdapter(adapter);
		// Opens scrolled to the last row, the newest message.
		lvMessage.setSelection(adapter.getCount() - 1);
		markRead();
		setLisener();

		// 优先级高于MainActivity的接收器，先刷新当前会话
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
		// 群聊列表刷新(如修改了群备注)后通知本界面
		groupChatActivityBroadCast = new GroupChatActivityBroadCast();
		registerReceiver(groupChatActivityBroadCast, new IntentFilter(groupChatActivityFlag));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate and must be unregistered here, or they leak
		// the activity.
		unregisterReceiver(msgReceiver);
		unregisterReceiver(groupChatActivityBroadCast);
		// Cleared only while it still points at this instance, since a newer ChatActivity may
		// already have replaced it.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	@Override
	public void initView() {
		lvMessage = (ListView) findViewById(R.id.lvMessage);
		etSendMessage = (EditText) findViewById(R.id.etSendMessage);
		btnSend = (Button) findViewById(R.id.btnSend);
	}

	@Override
	public void setLisener() {
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			String content = etSendMessage.getText().toString();
			// Empty text sends nothing; text of only spaces is still sent because nothing trims
			// it.
			if (content.length() > 0) {
				// The typed text also serves as the preview saved to the conversation list.
				sendMessage(EMMessage.createSendMessage(EMMessage.Type.TXT), new TextMessageBody(content), content);
				etSendMessage.setText("");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回键也是resultCode 3，但没有mid
		if (requestCode == REQUEST_CODE_CARD && resultCode == 3 && data != null
				&& data.getStringExtra("mid") != null) {
			// A null nickname or photo is passed on as it is; org.json's put with a null value
			// leaves that key out of the card data.
			sendCard(data.getStringExtra("mid"), data.getStringExtra("nickname"), data.getStringExtra("photo"));
		}
	}

	/**
	 * 标题：群聊为群名，单聊为对方昵称
	 */
	protected String getChatTitle() {
		if (chatType == CHATTYPE_GROUP) {
			return getIntent().getStringExtra("groupname");
		}
		String nickname = getIntent().getStringExtra("nickname");
		// Falls back to the raw peer id when no nickname extra was given.
		return nickname != null ? nickname : toChatUsername;
	}

	/**
	 * 发送名片：自定义属性type=card，data为名片的mid、nickname、photo
	 */
	private void sendCard(String mid, String nickname, String photo) {
		// This builds the visible body text, so mid 123 with nickname Tom gives "美号:123 昵称:Tom",
		// while the list preview is "[名片]".
		String text = "美号:" + mid + " " + "昵称:" + nickname;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setAttribute("type", "card");
		try {
			JSONObject jo = new JSONObject();
			jo.put("mid", mid);
			jo.put("nickname", nickname);
			jo.put("photo", photo);
			// If building the JSON throws, the data attribute is skipped, but the message still
			// goes out marked type=card.
			message.setAttribute("data", jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendMessage(message, new TextMessageBody(text), "[名片]");
	}

	/**
	 * 发送消息，刷新列表，并记到会话列表
	 */
	protected void sendMessage(EMMessage message, MessageBody body, String lastmessage) {
		if (chatType == CHATTYPE_GROUP) {
			// Only group chats change the chat type; single and stranger messages keep the type
			// that createSendMessage gave them.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		// The receiver is the peer id, or the group id for group chats.
		message.setReceipt(toChatUsername);
		message.addBody(body);
		// Success and error both only refresh the list, moving the work to the UI thread through
		// runOnUiThread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String error) {
				refreshOnUiThread();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Refreshes right away, so the outgoing message appears before the send completes.
		adapter.refresh();
		lvMessage.setSelection(adapter.getCount() - 1);
		try {
			// A database failure is only logged; the message is still sent and the list broadcast
			// still goes out.
			saveConversation(message, lastmessage);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 通知会话列表刷新
		Intent intent = new Intent();
		// The action and the data extra are both listFlag, for example "groupchat" for a group.
		intent.putExtra("data", listFlag);
		intent.setAction(listFlag);
		sendBroadcast(intent);
	}

	private void refreshOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refresh();
			}
		});
	}

	/**
	 * 发出的消息记到会话列表：单聊ConversationList(from=对方id)，群聊GroupsConversationList(to=群id)
	 */
	protected void saveConversation(EMMessage message, String lastmessage) throws DbException {
		// The time comes from the message's own timestamp and is formatted by the SDK's DateUtils.
		String msgtime = DateUtils.getTimestampString(new Date(message.getMsgTime()));
		if (chatType == CHATTYPE_GROUP) {
			GroupsConversationList bean = new GroupsConversationList();
			// Group rows store the current user as sender and the group id in "to", which is the
			// key saveOrUpdate looks up.
			bean.setFrom(Contacts.mid);
			bean.setTo(toChatUsername);
			bean.setLastmessage(lastmessage);
			bean.setMsgid(message.getMsgId());
			bean.setMsgtime(msgtime);
			bean.setUnreadcount("0");
			saveOrUpdate(bean, GroupsConversationList.class, "to", "isfirstgroupchat");
		} else {
			ConversationList bean = new ConversationList();
			// Single rows keep the peer id in "from" even for outgoing messages, because "from" is
			// the lookup key.
			bean.setFrom(toChatUsername);
			bean.setLastmessage(lastmessage);
			bean.setMsgid(message.getMsgId());
			bean.setMsgtime(msgtime);
			bean.setUnreadcount("0");
			saveOrUpdate(bean, ConversationList.class, "from", "isfirstchat");
		}
	}

	/**
	 * 会话还没有记录时新建，并把用户的首次聊天标志(firstColumn)置为"1"，以免收到消息时再建一条；有记录时更新
	 */
	protected void saveOrUpdate(Object bean, Class<?> table, String column, String firstColumn) throws DbException {
		// Matches rows whose key column equals toChatUsername; the caller passes "to" for groups
		// and "from" otherwise.
		List<?> list = db.selector(table).where(column, "=", toChatUsername).findAll();
		if (list == null || list.size() == 0) {
			db.save(bean);
			// On the first save, the first-chat flag is set on the User row with id 1.
			db.update(User.class, WhereBuilder.b("id", "=", 1), new KeyValue(firstColumn, "1"));
		} else {
			// When a row already exists, the new bean and the key match are passed to
			// DbUtil.update.
			DbUtil.update(db, bean, WhereBuilder.b(column, "=", toChatUsername));
		}
	}

	/**
	 * 当前会话的未读数清零(会话和会话列表中的记录)
	 */
	private void markRead() {
		// The SDK count is cleared first; the database step after it may throw, and that is only
		// logged.
		conversation.resetUnreadMsgCount();
		try {
			resetUnreadCount();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会话列表中当前会话记录的未读数置为"0"
	 */
	protected void resetUnreadCount() throws DbException {
		// Uses the same key columns as saveConversation: "to" for groups, "from" for everything
		// else.
		if (chatType == CHATTYPE_GROUP) {
			db.update(GroupsConversationList.class, WhereBuilder.b("to", "=", toChatUsername),
					new KeyValue("unreadcount", "0"));
		} else {
			db.update(ConversationList.class, WhereBuilder.b("from", "=", toChatUsername),
					new KeyValue("unreadcount", "0"));
		}
	}

	/**
	 * 收到新消息：属于当前会话时刷新列表并清零未读数
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Loads the message by its msgid extra; group messages are matched on "to" (the group
			// id) and all others on the sender.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			String username = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			// Messages that belong to other chats are ignored here.
			if (!toChatUsername.equals(username)) {
				return;
			}
			adapter.refresh();
			lvMessage.setSelection(adapter.getCount() - 1);
			markRead();
		}
	}

	/**
	 * 群信息改变(如群备注)后更新标题和列表
	 */
	private class GroupChatActivityBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only in group mode, and only when the data extra equals "groupchatactivity".
			if (chatType == CHATTYPE_GROUP && groupChatActivityFlag.equals(intent.getStringExtra("data"))) {
				try {
					List<GroupsContacts> list = db.selector(GroupsContacts.class)
							.where("easemobgid", "=", toChatUsername).findAll();
					if (list != null && list.size() > 0) {
						// If several rows hold the same group id, the last one found is used.
						GroupsContacts group = list.get(list.size() - 1);
						String remark = group.getGroupRemark();
						// A non-empty remark wins; a null or "" remark shows the group name.
						titleBar.setTitle(remark != null && !remark.equals("") ? remark : group.getGroupName());
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The list is refreshed even when no matching group row was found.
				adapter.refresh();
			}
		}
	}
}
