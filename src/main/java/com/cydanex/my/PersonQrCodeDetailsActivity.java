/*
 * Shows the user's own member id, nickname and a QR code to share. The code encodes a JSON object
 * whose "data" key holds Contacts.mid and is drawn at 400 pixels by EncodingHandler. The nickname
 * comes from the first User row of the local xUtils database, which is opened when the activity
 * object is built.
 */
package com.cydanex.my;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 我的二维码: 美号、昵称, 以及内容为 {"data":"<mid>"} 的二维码（扫码加好友时按此解析）。
 */
public class PersonQrCodeDetailsActivity extends BaseActivity {

	/**
	 * Opened with the application's DAO config when the activity object is constructed, before
	 * onCreate runs.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_qr_code_details);
		initTitleBar("我的二维码", -1);
		TextView tvMid = (TextView) findViewById(R.id.tvMid);
		TextView tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvMid.setText(Contacts.mid);
		// An encoding error only prints a trace, leaving the image view empty while the id text
		// still shows.
		try {
			JSONObject jo = new JSONObject();
			jo.put("data", Contacts.mid);
			((ImageView) findViewById(R.id.ivQrCode)).setImageBitmap(EncodingHandler.createQRCode(jo.toString(), 400));
		} catch (JSONException | WriterException e) {
			e.printStackTrace();
		}
		try {
			User user = db.selector(User.class).findFirst();
			// With no stored user the nickname view keeps its layout default.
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
