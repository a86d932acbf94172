/*
 * Splash screen that waits about two seconds, then opens MainActivity if the shared-preferences
 * file isExitLogin.xml exists and LoginActivity otherwise. A MyTimer thread sleeps 2000 ms and
 * sends GOTO_MAIN_ACTIVITY to the handler. The handler was created on the main thread, so it does
 * the navigation and finish there. onDestroy interrupts the thread and removes pending messages,
 * so a destroyed splash does not navigate.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cydanex.utils.FileUtil;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {
	private static final int GOTO_MAIN_ACTIVITY = 0;

	private Context context = this;
	Intent intent = new Intent();
	private MyTimer t;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOTO_MAIN_ACTIVITY:
				if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/isExitLogin.xml")) {
					intent.setClass(context, MainActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		if (t != null) {
			// Interrupting during the sleep raises InterruptedException in MyTimer, which then
			// skips sending the message.
			t.interrupt();
		}
		handler.removeMessages(GOTO_MAIN_ACTIVITY);
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		initView();
		setLisener();
		// 开启计时器
		t = new MyTimer();
		t.start();
	}

	public class MyTimer extends Thread {
		@Override
		public void run() {
			try {
				sleep(2000);
				handler.sendEmptyMessage(GOTO_MAIN_ACTIVITY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void setLisener() {
	}

	private void initView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
