/*
 * Shows the static usage guide page from its layout under a title bar, and reports resume and
 * pause to the Umeng analytics agent so time on the page is counted.
 */
package com.cydanex.secretary;

import android.os.Bundle;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用介绍
 */
public class MeiNvHuiIntroActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meinvhui_intro);
		initTitleBar("使用介绍", -1);
	}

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
}
