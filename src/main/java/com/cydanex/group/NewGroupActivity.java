/*
 * Menu screen with two rows: one opens BuildNewGroupActivity to create a group, the other opens
 * AddGroupActivity. onCreate binds both rows to the shared onClick, which dispatches on the
 * clicked view's id, while onResume and onPause report the page to the Umeng analytics agent.
 */
package com.cydanex.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 群组“+”：建群，或查找/加入一个群（加群页里还有扫码加群和官方群）
 */
public class NewGroupActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlBuildGroup;
	private RelativeLayout rlAddGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		initTitleBar("新的群", -1);
		rlBuildGroup = (RelativeLayout) findViewById(R.id.rlBuildGroup);
		rlAddGroup = (RelativeLayout) findViewById(R.id.rlAddGroup);
		rlBuildGroup.setOnClickListener(this);
		rlAddGroup.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBuildGroup:
			Intent intent = new Intent(context, BuildNewGroupActivity.class);
			// Only this path sets the "flag" extra, to "BuildNewGroup"; the add path starts its
			// screen with no extras.
			intent.putExtra("flag", "BuildNewGroup");
			startActivity(intent);
			break;
		case R.id.rlAddGroup:
			startActivity(new Intent(context, AddGroupActivity.class));
			break;
		default:
			break;
		}
	}
}
