/*
 * Screen for changing the password, with two routes. One goes straight to ChangePwdsActivity,
 * passing Contacts.CHANGE_PWD_ACTIVITY as "activityId". The other opens a full-screen popup asking
 * for the old password. A non-empty entry is sent to checkOldPwd when the network is up, and on
 * result 1 the reply opens ChangePwdTwiceActivity with type "oldpwd" and the entered password.
 */
package com.cydanex.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.ChangePwdsActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements IActivity {

	private RelativeLayout rlOldPwdChange, rlPhoneChange;
	private Context ctx;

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

		setContentView(R.layout.activity_change_pwd_layout);
		// ctx is set before the listeners exist, because the network check and the request
		// callback both use it.
		ctx = this;
		initTitleBar("修改密码", -1);

		initView();
		setLisener();
	}

	@Override
	public void initView() {

		rlOldPwdChange = (RelativeLayout) findViewById(R.id.rlOldPwdChange);
		rlPhoneChange = (RelativeLayout) findViewById(R.id.rlPhoneChange);
	}

	@Override
	public void setLisener() {

		rlOldPwdChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyOldPwd(ChangePwdActivity.this, "为了您的数据安全\n修改密码前请填写旧密码");

			}
		});

		rlPhoneChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChangePwdActivity.this, ChangePwdsActivity.class);	
				i.putExtra("activityId", Contacts.CHANGE_PWD_ACTIVITY);
				startActivity(i);

			}
		});
	}

	private PopupWindow popupWindow;
	/**
	 * Reassigned on each verifyOldPwd call; checkOldPwd's success callback reads it again later,
	 * so it holds the field from the latest popup.
	 */
	private EditText etOldPwd;

	private void verifyOldPwd(Context context, String content) {
		View view = View.inflate(context, R.layout.popwindow_verify_old_pwd,
				null);

		etOldPwd = (EditText) view.findViewById(R.id.etOldPwd);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(content);

		view.findViewById(R.id.btnOk).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The input is trimmed, so whitespace alone counts as empty and the popup
						// stays open for another try.
						if (TextUtils.isEmpty(etOldPwd.getText().toString()
								.trim())) {
							Debuger.showToastShort(ChangePwdActivity.this,
									"原密码不能为空");
						} else {
							if (Utils.isNetworkAvailable(ctx)) {
								checkOldPwd(etOldPwd.getText().toString().trim());
							} else {
								ToastUtil.showToastbyString(ctx, "请检查网络");
							}
							// The popup closes on both network branches once the input is
							// non-empty, whether or not a request was sent.
							popupWindow.dismiss();
							popupWindow = null;
						}
					}
				});

		view.findViewById(R.id.allPop).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						popupWindow.dismiss();
						popupWindow = null;
					}
				});

		view.findViewById(R.id.btnCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						popupWindow.dismiss();
						popupWindow = null;
					}
				});

		// Same three cases as before: showing does nothing, hidden gets the new view and is shown
		// again, null is built new and shown at the bottom.
		if (popupWindow != null && popupWindow.isShowing()) {
		} else if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.setContentView(view);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popupWindow.update();

		}
	}

	// check oldpwd
	private void checkOldPwd(String pwd) {
		// Posts the member id and the trimmed old password as JSON in "p", with the session id in
		// "s".
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("oldpwd", pwd);

		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://api.app.example/account/Password/checkOldPwd",
				params, new AjaxCallBack<String>(ctx) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w("checkOldPwd", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("checkOldPwd", "onSuccess" + t);
						System.out.println(t);

						try {
							JSONObject jsonObject = new JSONObject(t);
							// Result 1 means the server accepted the old password; any other value
							// shows the server's "msg" in a long toast.
							if (1 == jsonObject.getInt("result")) {
								Intent i = new Intent(ChangePwdActivity.this,
										ChangePwdTwiceActivity.class);
								i.putExtra("type", "oldpwd");
								// The password passed on is read again from etOldPwd rather than
								// taken from the pwd argument; they match unless a newer popup has
								// replaced the field.
								i.putExtra("oldpwd", etOldPwd.getText()
										.toString().trim());
								startActivity(i);
							} else {
								Toast.makeText(context, jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON, or lacks "result", is only printed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The failure is logged with its message and error number.
						Log.w("checkOldPwd", "onFailure" + strMsg + errorNo);
					}
				});
	}

}
