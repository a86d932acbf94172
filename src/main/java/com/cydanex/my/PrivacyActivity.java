/*
 * Shows two privacy switches and sends each change to the server. On creation, the
 * friend-verification switch is set from the "verify" column of the locally stored User rows.
 * Tapping that switch first writes "1" or "0" to local storage and then posts the value. Tapping
 * the privacy-data switch only posts its value. Both taps go through verify(), which sends a
 * showtype code together with the value, and both do nothing but show a toast when the network is
 * unavailable.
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
 * 隐私
 */
public class PrivacyActivity extends BaseActivity implements IActivity,
		OnClickListener {

	/**
	 * Alias of the activity, used for network checks, toasts and the HTTP callback.
	 */
	private Context context = this;
	/**
	 * 通过验证方式
	 */
	private SwitchButton swAddFriendVerify;

	private String verify;
	private String privacy;
	private SwitchButton swPrivacyData;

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
		setContentView(R.layout.activity_privacy_layout);
		initTitleBar("隐私", -1);
		initView();
		setLisener();
		loadData();
	}

	/**
	 * Field initialisers run at construction, so db is ready before onCreate calls loadData.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	/**
	 * Walks every stored User row, and each row overwrites the switch state, so with several rows
	 * the last one decides. With no rows the switch keeps its default. Only the exact value "1"
	 * checks it; "0" or any other string unchecks it.
	 */
	private void loadData() {
		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				if (listUserInfo.get(i).getVerify().equals("1")) {

					swAddFriendVerify.setChecked(true);
				} else {
					swAddFriendVerify.setChecked(false);

				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initView() {
		swAddFriendVerify = (SwitchButton) findViewById(R.id.swAddFriendVerify);
		swPrivacyData = (SwitchButton) findViewById(R.id.swPrivacyData);
	}

	@Override
	public void setLisener() {
		swAddFriendVerify.setOnClickListener(this);
		swPrivacyData.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.swAddFriendVerify:
			if (Utils.isNetworkAvailable(context)) {
				Boolean blAddFriendVerify = swAddFriendVerify.isChecked();
				// Checked maps to "1" and unchecked to "0". The value is stored locally, then sent
				// with showtype "9".
				if (blAddFriendVerify) {
					verify = "1";
					saveVerifyToSQlite(verify);
				} else {
					verify = "0";
					saveVerifyToSQlite(verify);
				}
				verify("9", verify);
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		case R.id.swPrivacyData:
			if (Utils.isNetworkAvailable(context)) {
				// Same "1"/"0" mapping, sent with showtype "10" and not stored locally.
				privacy = swPrivacyData.isChecked() ? "1" : "0";
				verify("10", privacy);
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		}
	}

	/**
	 * Builds a User carrying only the new verify value and updates the "verify" column of the row
	 * with id 1. This runs once per stored row, so with zero rows nothing is written.
	 */
	private void saveVerifyToSQlite(String values) {

		try {
			List<User> listUserInfo = db.selector(User.class).findAll();
			for (int i = 0; i < listUserInfo.size(); i++) {
				User user = new User();
				user.setVerify(values);
				DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "verify");

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * value becomes showtype and result becomes fieldvalue; member id and session id are read from
	 * the static fields of Contacts. A reply whose "result" is not "1" shows the server's "msg";
	 * network failures only reach the base callback.
	 */
	private void verify(String value, String result) {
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
