/*
 * Lets the member set a new password, typed twice, and submits it through one of two server calls
 * chosen by the "type" extra of the launching intent. onCreate copies the intent extras into
 * fields. It then runs initView to bind the widgets and setLisener to wire the handlers, in that
 * order because the handlers use the bound views. Pressing OK runs checkPwd, checks the network
 * and posts either the old-password request or the reset request that carries the SMS verification
 * data. Validation errors and the success message share one popup held in popupWindow, while a
 * failure reported by the server shows as a toast.
 */
package com.cydanex.my;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdTwiceActivity extends BaseActivity implements
		IActivity {

	private EditText etPwd;
	private EditText etPwdConfrim;
	private TextView tvMid;
	private Button btnOk;
	private SwitchButton swShowPwd;
	/**
	 * Single popup shared by every showErrorPop call; its dismiss handlers set this field to null,
	 * so the next call usually builds a fresh window.
	 */
	private PopupWindow popupWindow;

	private Context ctx;
	private String type = "";// 旧密码过来的还是FORGET过来的
	private String md5code = "";// 找回密码MD5验证
	private String timeset = "";// 发送短信验证码的时间
	/**
	 * Verification code from the "vericode" extra; only the reset request sends it.
	 */
	private String code = "";
	/**
	 * Current password from the "oldpwd" extra; both requests send it.
	 */
	private String oldpwd = "";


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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd_twice_layout);
		ctx = this;

		// Only the exact value "oldpwd" selects the old-password request in the click handler; any
		// other string selects the reset request.
		this.type = getIntent().getStringExtra("type");
		System.out.println("type===>" + this.type);

		this.md5code = getIntent().getStringExtra("md5code");

		this.timeset = getIntent().getStringExtra("timeset");
		System.out.println("timeset=======>" + this.timeset);

		this.code = getIntent().getStringExtra("vericode");
		System.out.println("code=====>" + this.code);

		this.oldpwd = getIntent().getStringExtra("oldpwd");

		initTitleBar("修改密码", -1);
		initView();
		setLisener();
	}

	@Override
	public void initView() {
		tvMid = (TextView) findViewById(R.id.tvMid);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etPwdConfrim = (EditText) findViewById(R.id.etPwdConfirm);
		swShowPwd = (SwitchButton) findViewById(R.id.swShowPwd);
		btnOk = (Button) findViewById(R.id.btnOk);

		etPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Looks only at this field's length: six or more characters makes OK clickable,
				// fewer makes it unclickable. Both watchers set the same button, so its state
				// follows whichever field was edited last, and checkPwd still has to confirm that
				// the two entries match.
				if (etPwd.getText().toString().length() < 6) {
					btnOk.setPressed(false);
					btnOk.setClickable(false);
				} else {
					btnOk.setPressed(true);
					btnOk.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etPwdConfrim.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (etPwdConfrim.getText().toString().length() < 6) {
					btnOk.setPressed(false);
					btnOk.setClickable(false);
				} else {
					btnOk.setPressed(true);
					btnOk.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Shows the member id from Contacts.mid, the same id that both requests send.
		tvMid.setText(Contacts.mid);

	}

	@Override
	public void setLisener() {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkPwd shows its own popup when it fails, so nothing more happens here when it
				// returns false.
				if (checkPwd()) {
					if (type.equals("oldpwd")) {
						// Uses the inherited context field rather than ctx; with no network a
						// toast asks the user to check it and no request is sent.
						if (Utils.isNetworkAvailable(context)) {
							updatePwdFromOldPwd();
						} else {
							ToastUtil.showToastbyString(context,
									"请检查网络");
						}
					} else {
						if (Utils.isNetworkAvailable(context)) {
							updatePwdFromPhone();
						} else {
							ToastUtil.showToastbyString(context,
									"请检查网络");
						}
					}
				}
			}

		});

		swShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					etPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());// 显示密码
					etPwdConfrim.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());// 显示密码
				} else {
					etPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());// 隐藏密码
					etPwdConfrim
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());// 隐藏密码
				}
				// Redraws both fields so the new transformation shows at once.
				etPwd.postInvalidate();
				etPwdConfrim.postInvalidate();}
		});
	}

	/**
	 * Returns true only when both trimmed entries are non-empty and equal; for example "abc123 "
	 * and "abc123" pass because trimming happens before the comparison. Length is not checked
	 * here.
	 */
	private boolean checkPwd() {
		boolean success = false;
		if (TextUtils.isEmpty(etPwd.getText().toString().trim())
				|| TextUtils.isEmpty(etPwdConfrim.getText().toString().trim())) {
			showErrorPop(this, "密码不能为空");
		} else if (!etPwd.getText().toString().trim()
				.equals(etPwdConfrim.getText().toString().trim())) {
			showErrorPop(this, "两次密码输入不一致");

		} else {
			success = true;
		}
		return success;
	}

	/**
	 * Shows content in a full-screen popup that its OK button or a tap anywhere on its root layout
	 * dismisses. If the popup is already showing, the call does nothing and the new message is not
	 * shown.
	 */
	private void showErrorPop(Context context, String content) {
		View view = View.inflate(context, R.layout.popwindow_ok, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(content);
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Setting the field to null after dismissing sends the next showErrorPop into the
				// branch that creates a new window.
				popupWindow.dismiss();
				popupWindow = null;

			}
		});
		view.findViewById(R.id.allPop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				popupWindow = null;

			}
		});
		if (popupWindow != null && popupWindow.isShowing()) {

		} else if (popupWindow != null && !popupWindow.isShowing()) {

			// A window that is kept but hidden is reused with the new content view.
			popupWindow.setContentView(view);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popupWindow.update();

		}
	}

	/**
	 * 旧密码验证修改密码
	 */
	private void updatePwdFromOldPwd() {
		// The "p" parameter is the JSON string from HttpParamsUtil holding the member id, the
		// current password and the confirmation entry as the new password. The confirmation entry
		// equals the first entry once checkPwd has passed. "s" carries the session id.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("oldpwd", this.oldpwd);
		paramsUtil.put("newpwd", etPwdConfrim.getText().toString().trim());
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Password/updatePwd", params,
				new AjaxCallBack<String>(ctx) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("updatePwdFromOldPwd", "onStart");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.w("updatePwdFromOldPwd", "onSuccess" + content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// A result of 1 means success and reuses the error popup for the
							// success message; any other value shows the server's msg in a long
							// toast. Malformed JSON or a missing key is only printed.
							if (1 == jsonObject.getInt("result")) {
								showErrorPop(ChangePwdTwiceActivity.this, "修改密码成功");
							} else {
								Toast.makeText(ctx, jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Network or HTTP failures are only logged, and the user sees no message.
						Log.w("updatePwdFromOldPwd", "onFailure" + strMsg + errorNo);
					}

				});
	}

	/**
	 * 找回密码修改密码
	 */
	private void updatePwdFromPhone() {
		// Sends the member id, the verification code, the time it was sent, the MD5 check value,
		// oldpwd and the new password taken from etPwd.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("code", code);
		paramsUtil.put("timeset", timeset);
		paramsUtil.put("md5code", md5code);
		paramsUtil.put("oldpwd", oldpwd);
		paramsUtil.put("newpwd", etPwd.getText().toString().trim());
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/Password/updateOldPwd", params,
				new AjaxCallBack<String>(ctx) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("updatePwdFromPhone", "onStart");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.w("updatePwdFromPhone", "onSuccess" + content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Same handling as the old-password request: 1 shows the success
							// popup, any other value shows msg in a toast.
							if (1 == jsonObject.getInt("result")) {
								showErrorPop(ChangePwdTwiceActivity.this, "修改密码成功");
							} else {
								Toast.makeText(ctx, jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Failures are only logged here as well.
						Log.w("updatePwdFromPhone", "onFailure" + strMsg + errorNo);
					}

				});
	}
}
