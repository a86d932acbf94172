/*
 * Shows sound and vibration switches for push messages and keeps each one in step with local
 * storage and the server. On creation both switches are set from the "voice" and "shock" columns
 * of the stored User rows. A tap first checks the network, then writes "1" or "0" to the matching
 * local column, then posts it through voice() with showtype "6" for sound or "7" for vibration.
 * Without a network only a toast appears, and neither storage nor the server changes.
 */
package com.cydanex.my;

import com.cydanex.utils.DbUtil;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 推送设置
 */
public class PushSettingActivity extends BaseActivity implements IActivity,
		OnClickListener {

	/**
	 * Alias of the activity, used for network checks, toasts and the HTTP callback.
	 */
	private Context context = this;
	/** 声音设置 */
	private SwitchButton swVoice;
	/** 震动设置 */
	private SwitchButton swVibrate;

	private String voice;
	private String vibrate;
	private String push;
	private SwitchButton swReceivePushMsg;
	private SwitchButton swLocalMsgPush;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting_layout);
		initTitleBar("推送设置", -1);
		initView();
		setLisener();
		loadData();
	}

	/**
	 * Initialised at construction, so the database is ready when onCreate calls loadData.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	/**
	 * Reads every User row and sets both switches from each row, so with several rows the last row
	 * wins. Only the exact value "1" checks a switch; with no rows both switches keep their
	 * defaults.
	 */
	private void loadData() {
		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				String voice = listUserInfo.get(i).getVoice();
				String shock = listUserInfo.get(i).getShock();
				if (voice.equals("1")) {
					swVoice.setChecked(true);
				} else {
					swVoice.setChecked(false);
				}
				if (shock.equals("1")) {
					swVibrate.setChecked(true);
				} else {
					swVibrate.setChecked(false);
				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initView() {
		swVoice = (SwitchButton) findViewById(R.id.swVoice);
		swVibrate = (SwitchButton) findViewById(R.id.swVibrate);
	}

	@Override
	public void setLisener() {
		swVoice.setOnClickListener(this);
		swVibrate.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.swVoice:
			if (Utils.isNetworkAvailable(context)) {
				// Checked becomes "1" and unchecked becomes "0". The value is saved to the "voice"
				// column before it is sent with showtype "6".
				Boolean settingVoice = swVoice.isChecked();
				if (settingVoice) {
					voice = "1";
					saveVoiceToSQlite(voice);
				} else {
					voice = "0";
					saveVoiceToSQlite(voice);
				}
				voice("6", voice);
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		case R.id.swVibrate:
			if (Utils.isNetworkAvailable(context)) {
				// Same mapping for vibration: the value is saved to the "shock" column, then sent
				// with showtype "7".
				Boolean settingVibrate = swVibrate.isChecked();
				if (settingVibrate) {
					vibrate = "1";
					saveShockToSQlite(vibrate);
				} else {
					vibrate = "0";
					saveShockToSQlite(vibrate);
				}
				voice("7", vibrate);
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;

		}
	}

	/**
	 * Builds a User holding only the shock value and updates the "shock" column of the row with id
	 * 1, once for each stored row. If the table is empty, nothing is updated.
	 */
	private void saveShockToSQlite(String values) {

		try {
			List<User> listUserInfo = db.selector(User.class).findAll();

			for (int i = 0; i < listUserInfo.size(); i++) {
				User user = new User();
				user.setShock(values);
				DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "shock");

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like saveShockToSQlite, but targets the "voice" column of the row with id 1.
	 */
	private void saveVoiceToSQlite(String values) {
		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				User user = new User();
				user.setVoice(values);
				DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "voice");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared sender for both switches: value goes out as showtype and result as fieldvalue,
	 * wrapped in JSON as "p" along with member id, plus session id "s". A non-"1" result shows the
	 * server's "msg"; JSON errors are only printed.
	 */
	private void voice(String value, String result) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		getIntent();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("showtype", value);
		paramsUtil.put("fieldvalue", result);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=========>" + params);
		params.put("s", Contacts.session_id);

		finalHttp.post(
				"https://online.interface.app.example/account/User/updateUserInfoAll",
				params, new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println(t);
						try {
							JSONObject jo = new JSONObject(t);

							if (!("1".equals(jo.getString("result")))) {
								Toast.makeText(context, jo.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
