/*
 * Lets the user choose one of five activity types and returns its label under the "activitytype"
 * extra with result code 0x05 (5). onCreate presets an empty label so leaving with Back still
 * returns 5. Each option's click passes its label to setData, which overwrites that result and
 * finishes.
 */
package com.cydanex.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.inter.IActivity;
import com.umeng.analytics.MobclickAgent;

public class ExerciseTypeActivity extends BaseActivity implements IActivity,View.OnClickListener{

	private LinearLayout llTravel;
	private LinearLayout llCelebrate;
	private LinearLayout llKnowLedge;
	private LinearLayout llKnow;
	private LinearLayout llMaterialistic;
	private static final int ACTIVITY_TYPE_RESULT=0X05;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_type);
		initTitleBar("活动类型",-1);
		initView();
		setLisener();
		
		// The result intent is the launching intent itself, so the caller's own extras come back
		// with the chosen type.
		setResult(ACTIVITY_TYPE_RESULT, getIntent().putExtra("activitytype", ""));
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
		llTravel = (LinearLayout) findViewById(R.id.llTravel);
		llCelebrate = (LinearLayout) findViewById(R.id.llCelebrate);
		llKnowLedge = (LinearLayout) findViewById(R.id.llKnowLedge);
		llKnow = (LinearLayout) findViewById(R.id.llKnow);
		llMaterialistic = (LinearLayout) findViewById(R.id.llMaterialistic);
	}

	@Override
	public void setLisener() {
		llTravel.setOnClickListener(this);
		llCelebrate.setOnClickListener(this);
		llKnowLedge.setOnClickListener(this);
		llKnow.setOnClickListener(this);
		llMaterialistic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Example: tapping llTravel calls setData("伴游"), so the caller receives code 5 with
		// activitytype "伴游".
		case R.id.llTravel:
			setData("伴游");
			break;
		case R.id.llCelebrate:
			setData("佳庆");
			break;
		case R.id.llKnowLedge:
			setData("尚识");
			break;
		case R.id.llKnow:
			setData("知颜");
			break;
		case R.id.llMaterialistic:
			setData("唯物");
			break;
		}
	}
	
	/**
	 * One place for the result, so all five options return the same code and key.
	 */
	private void setData(String string){
		setResult(ACTIVITY_TYPE_RESULT, getIntent().putExtra("activitytype", string));
		finish();
	}
}
