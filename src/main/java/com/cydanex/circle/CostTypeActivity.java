/*
 * Lets the user pick one of two cost types and returns the chosen label under the "costtype" extra
 * with result code 0x04 (4). onCreate presets an empty label so Back also returns code 4, and each
 * click overwrites it and finishes.
 */
package com.cydanex.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.inter.IActivity;
import com.umeng.analytics.MobclickAgent;

public class CostTypeActivity extends BaseActivity implements IActivity,View.OnClickListener{

	private LinearLayout llBisection;
	private LinearLayout llFree;
	private static final int COST_TYPE_RESULT=0X04;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_type);
		initTitleBar("费用类型",-1);
		
		initView();
		setLisener();
		
		// putExtra returns the launching intent itself, so the result also carries every extra the
		// caller sent in.
		setResult(COST_TYPE_RESULT, getIntent().putExtra("costtype", ""));
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {
		llBisection = (LinearLayout) findViewById(R.id.llBisection);
		llFree = (LinearLayout) findViewById(R.id.llFree);
		
	}

	@Override
	public void setLisener() {
		llBisection.setOnClickListener(this);
		llFree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Example: tapping llFree returns 4 with costtype "免费".
		case R.id.llFree:  
			setResult(COST_TYPE_RESULT, getIntent().putExtra("costtype", "免费"));
			finish();
			break;
		case R.id.llBisection:     
			setResult(COST_TYPE_RESULT, getIntent().putExtra("costtype", "AA制"));
			finish();
			break;
		}
		
	}
	
}
