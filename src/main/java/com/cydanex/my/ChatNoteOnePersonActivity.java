/*
 * Shows the chat history with one friend whose id comes from the "fmid" extra, using
 * ChatNoteOnePersonMessageAdapter in single-chat mode. onCreate tints the status bar, finds the
 * views, builds and attaches the adapter, and only then adds the click listener. Tapping the
 * search box does not start typing here: it hides the keyboard and opens ChatNotePersonActivity,
 * where the search happens.
 */
package com.cydanex.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.ChatNoteOnePersonMessageAdapter;
import com.cydanex.inter.IActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 和一个好友的聊天记录(extra fmid)
 */
public class ChatNoteOnePersonActivity extends BaseActivity implements IActivity,
		View.OnClickListener {
	private EditText etSearchChatNote;

	private ChatNoteOnePersonMessageAdapter adapter;
	private ListView lvPersonalChat;
	/**
	 * Chat type handed to the adapter; this screen always passes the single-chat value 1.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public String playMsgId;

	@Override
	public void onResume() {
		super.onResume();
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
		// initView must run before the adapter is attached and before setLisener, since both use
		// the views it finds.
		initView();
		// 聊天的人的id
		String toChatUsername = getIntent().getStringExtra("fmid");

		adapter = new ChatNoteOnePersonMessageAdapter(this, toChatUsername,
				CHATTYPE_SINGLE);
		// 显示聊天消息
		lvPersonalChat.setAdapter(adapter);

		setLisener();
	}

	@Override
	public void initView() {
		etSearchChatNote = (EditText) findViewById(R.id.etSearchChatNote);// 搜索框

		lvPersonalChat = (ListView) findViewById(R.id.lvPersonalChat);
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
			// Hides any keyboard that the tap on the field brought up, then leaves for the search
			// screen.
			imm.hideSoftInputFromWindow(etSearchChatNote.getWindowToken(), 0);
			Intent intent = new Intent(this, ChatNotePersonActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
