/*
 * Help center menu: a user-guide row opens MeiNvHuiIntroActivity and a feedback row opens
 * SecretaryFeedBackActivity. onCreate calls initView, which keeps no views, then setLisener, which
 * looks the two rows up by id and routes both to onClick, which picks the screen by view id.
 */
package com.cydanex.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.inter.IActivity;
import com.cydanex.secretary.MeiNvHuiIntroActivity;
import com.cydanex.secretary.SecretaryFeedBackActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助中心: 使用介绍和问题反馈
 */
public class HelpCenterActivity extends BaseActivity implements IActivity,
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary_help_center);
		initTitleBar("帮助中心", -1);
		initView();
		setLisener();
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

	/**
	 * Empty because the rows are looked up directly in setLisener and are not kept as fields.
	 */
	@Override
	public void initView() {
	}

	@Override
	public void setLisener() {
		findViewById(R.id.rlUserIntro).setOnClickListener(this);
		findViewById(R.id.rlFeedBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlUserIntro: // 使用介绍
			startActivity(new Intent(context, MeiNvHuiIntroActivity.class));
			break;
		case R.id.rlFeedBack: // 问题反馈
			startActivity(new Intent(context, SecretaryFeedBackActivity.class));
			break;
		default:
			break;
		}
	}
}
