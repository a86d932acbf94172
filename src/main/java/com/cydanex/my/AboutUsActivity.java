package com.cydanex.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: 应用介绍和版本号
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initTitleBar("关于我们", -1);
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			tvVersion.setText("版本号：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
