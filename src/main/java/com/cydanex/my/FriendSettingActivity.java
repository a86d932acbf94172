/*
 * Shows the friend settings screen. onCreate sets the layout and title, initView binds the remark
 * field, four switches, the recommend and report rows and the delete button, and setLisener
 * registers click listeners on the two rows and the button. Like the other screens, it reports
 * resume and pause to the analytics agent.
 */
package com.cydanex.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.inter.IActivity;
import com.cydanex.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

/**
 * 好友设置页面
 *
 */
public class FriendSettingActivity extends BaseActivity implements IActivity {

	private EditText etRemark;
	private RelativeLayout rlRecommendToFriend;
	private SwitchButton swSetStarFriend;
	private SwitchButton swAddBlackList;
	private SwitchButton swToTop;
	private SwitchButton swNoMsgDisturb;
	private RelativeLayout rlReport;
	private Button btnDelete;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can time this screen's sessions.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_setting);

		initTitleBar("好友设置", -1);
		// initView must run before setLisener, which uses the views it binds.
		initView();
		setLisener();
	}

	@Override
	public void initView() {
		etRemark = (EditText) findViewById(R.id.etRemark);
		rlRecommendToFriend = (RelativeLayout) findViewById(R.id.rlRecommendToMyFriend);
		swSetStarFriend = (SwitchButton) findViewById(R.id.swSetStarFriend);
		swAddBlackList = (SwitchButton) findViewById(R.id.swAddBlackList);
		swToTop = (SwitchButton) findViewById(R.id.swToTop);
		swNoMsgDisturb = (SwitchButton) findViewById(R.id.swNoMsgDisturb);
		rlReport = (RelativeLayout) findViewById(R.id.rlReport);
		btnDelete = (Button) findViewById(R.id.btnDelete);
	}

	@Override
	public void setLisener() {
		rlRecommendToFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		rlReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
