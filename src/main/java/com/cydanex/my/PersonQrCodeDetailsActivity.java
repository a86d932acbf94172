package com.cydanex.my;

import android.os.Bundle;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 我的二维码: 以文字显示美号和昵称, 供好友添加
 */
public class PersonQrCodeDetailsActivity extends BaseActivity {

	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_qr_code_details);
		initTitleBar("我的二维码", -1);
		TextView tvMid = (TextView) findViewById(R.id.tvMid);
		TextView tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvMid.setText(Contacts.mid);
		try {
			User user = db.selector(User.class).findFirst();
			if (user != null) {
				tvNickName.setText(user.getNickname());
			}
		} catch (DbException e) {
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
