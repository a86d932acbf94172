package com.cydanex.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.secretary.SecretaryFeedBackActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 联系我们: 通过问题反馈联系
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initTitleBar("联系我们", -1);
		findViewById(R.id.rlFeedBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(context,
								SecretaryFeedBackActivity.class));
					}
				});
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
