/*
 * Help center menu with two rows: usage intro opens HelpCenterActivity and feedback opens
 * SecretaryFeedBackActivity. onCreate finds both rows before making this activity their shared
 * click listener, and onClick tells the rows apart by view id.
 */
package com.cydanex.secretary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.inter.IActivity;
import com.cydanex.my.HelpCenterActivity;

public class SecretaryHelpCenterActivity extends BaseActivity implements
		IActivity, View.OnClickListener {

	private RelativeLayout rlUserIntro; // 使用介绍
	private RelativeLayout rlFeedBack; // 问题反馈

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary_help_center);
		initTitleBar("帮助中心", -1);
		initView();
		setLisener();

	}

	@Override
	public void initView() {
		rlUserIntro = (RelativeLayout) findViewById(R.id.rlUserIntro);
		rlFeedBack = (RelativeLayout) findViewById(R.id.rlFeedBack);
	}

	@Override
	public void setLisener() {
		rlFeedBack.setOnClickListener(this);
		rlUserIntro.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Each click builds a fresh Intent; ids other than the two rows do nothing.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.rlUserIntro: // 使用介绍
			intent.setClass(context, HelpCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.rlFeedBack: // 问题反馈
			intent.setClass(context, SecretaryFeedBackActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
