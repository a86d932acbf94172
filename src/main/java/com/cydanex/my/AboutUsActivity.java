/*
 * Shows the static about page from its layout under a title bar, and reports the page's resume and
 * pause to the Umeng analytics agent so time on it is counted.
 */
package com.cydanex.my;

import android.os.Bundle;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initTitleBar("关于我们", -1);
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
