/*
 * Shows the chat history for one conversation or group, named by the "gid" extra of the launching
 * intent. onCreate tints the status bar, builds the title bar and finds the views, then binds a
 * ChatNoteOneMessageAdapter for that id and chat type to the list. Tapping the search field hides
 * the soft keyboard and opens ChatNoteActivity. onResume and onPause report page time to Umeng
 * analytics.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.ChatNoteOneMessageAdapter;
import com.cydanex.inter.IActivity;
import com.cydanex.view.TitleBar;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class ChatNoteOneActivity extends BaseActivity implements IActivity,
		View.OnClickListener {
	private EditText etSearchChatNote;

	private ChatNoteOneMessageAdapter adapter;
	private ListView lvGroupNote;
	/**
	 * Default chat type, used when the launching intent has no "chatType" extra.
	 */
	public static final int CHATTYPE_GROUP = 2;
	private EMGroup group;
	public String playMsgId;
	private int chatType;

	@Override
	public void onResume() {
		super.onResume();
		// Must stay paired with the MobclickAgent.onPause call below, or the analytics page
		// session is never closed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatnote_one);

		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		// 激活状态栏
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintColor(getResources().getColor(
				R.color.topBar_9362ef));
		initTitleBar("聊天记录", -1);
		// Must run before the adapter is set and before setLisener, because it assigns lvGroupNote
		// and etSearchChatNote; either would be null otherwise.
		initView();
		// 聊天的人或群id
		String toChatUsername = getIntent().getStringExtra("gid");
		// Without a "chatType" extra this yields CHATTYPE_GROUP, so a plain group launch needs
		// only "gid".
		chatType = getIntent().getIntExtra("chatType",
				CHATTYPE_GROUP);

		adapter = new ChatNoteOneMessageAdapter(context, toChatUsername,
				chatType);
		// Looks up the group by the same id that the adapter was given.
		group = EMGroupManager.getInstance().getGroup(toChatUsername);
		// 显示群聊消息
		lvGroupNote.setAdapter(adapter);

		titleBar.addAction(new TitleBar.ImageAction(R.drawable.delete_selector) {

			@Override
			public void performAction(View view) {
			}
		});

		setLisener();
	}

	@Override
	public void initView() {
		etSearchChatNote = (EditText) findViewById(R.id.etSearchChatNote);// 搜索框

		lvGroupNote = (ListView) findViewById(R.id.lvPersonalChat);
	}

	@Override
	public void setLisener() {
		etSearchChatNote.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etSearchChatNote:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			// Closes any keyboard the tap on the field opened, before the search screen starts.
			imm.hideSoftInputFromWindow(etSearchChatNote.getWindowToken(), 0);
			Intent intent = new Intent(getApplicationContext(),
					ChatNoteActivity.class);
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}

}
