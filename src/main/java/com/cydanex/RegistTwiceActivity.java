/*
 * Runs the second step of phone sign-up or password recovery: the user types a new password twice,
 * and after local checks it is posted with the country, phone, verification code, timeset and
 * md5code that the launching intent supplied. An activityId of 300 selects recovery, which posts
 * to the reset endpoint; any other value selects registration. A successful reply opens a popup
 * whose close button either finishes the screen or, after registration, logs in. The login stores
 * the returned session data in the static Contacts fields and in preferences, signs into the chat
 * server, prepares a per-user database named after the mid, then opens PerfectInfoActivity.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.my.PerfectInfoActivity;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class RegistTwiceActivity extends BaseActivity implements IActivity {
	private EditText etPassword;
	private EditText etPasswordTwice;
	private TextView tvPasswordError;
	private Button btnOk;
	private PopupWindow popupWindow;
	private TextView tvContentPop;

	/**
	 * Defaults to 0 when the extra is absent, so a missing extra means registration mode; only 300
	 * switches to recovery.
	 */
	private int activityId;
	private SwitchButton btnSwitch;
	/**
	 * These empty defaults are overwritten in onCreate, and getStringExtra returns null for any
	 * extra the intent lacks.
	 */
	private String md5code = "";
	private String timeset = "";
	private String vericode = "";
	private String country = "";
	private String phone = "";
	private Context ctx;
	/**
	 * Filled by the login success handler from the parsed reply, then used to seed the local user
	 * row in createSQLite.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_layout);
		ctx = this;
		Intent intent = getIntent();
		// Extras are read before initView and setLisener, so the request methods later see the
		// values passed in.
		activityId = intent.getIntExtra("activityId", 0);
		md5code = intent.getStringExtra("md5code");
		timeset = intent.getStringExtra("timeset");
		vericode = intent.getStringExtra("vericode");
		country = intent.getStringExtra("country");
		phone = intent.getStringExtra("phone");

		initView();
		setLisener();
		// The same 300 test drives the title here, the request chosen on click and the popup
		// action.
		if (300 == activityId) {
			initTitleBar("找回密码", -1);
		} else {
			initTitleBar("注册", -1);
		}

	}

	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so analytics sessions open and close with the
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordTwice = (EditText) findViewById(R.id.etPasswordTwice);
		tvPasswordError = (TextView) findViewById(R.id.tvPasswordError);
		btnSwitch = (SwitchButton) findViewById(R.id.btnSwitch);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	@Override
	public void setLisener() {
		// Toggles both fields together between plain and masked text so they always show the same
		// way; postInvalidate asks each field to redraw with the new method.
		btnSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							etPassword
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							etPasswordTwice
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							etPassword
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							etPasswordTwice
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						etPassword.postInvalidate();
						etPasswordTwice.postInvalidate();

					}
				});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless checkPwd passes, and each request path checks the network
				// first and shows a toast instead when it is down.
				if (checkPwd()) {
					if (300 == activityId) {

						if (Utils.isNetworkAvailable(ctx)) {
							findPwd();
						} else {
							ToastUtil.showToastbyString(context, "请检查网络");
						}

					} else {
						if (Utils.isNetworkAvailable(ctx)) {
							registToNet();
						} else {
							ToastUtil.showToastbyString(context, "请检查网络");
						}
					}
				}
			}
		});
	}

	/**
	 * Trims both entries, then tests them in order and reports only the first failure in
	 * tvPasswordError, returning false. Example: "abc12" fails the length test with 5 characters;
	 * "abcdef" and "abcdeg" pass length but fail the equality test. Only when every test passes
	 * does it return true.
	 */
	private boolean checkPwd() {
		boolean isTrue = false;
		String uPassword1 = etPassword.getText().toString().trim();
		String uPassword2 = etPasswordTwice.getText().toString().trim();
		if (TextUtils.isEmpty(uPassword1)) {
			tvPasswordError.setVisibility(View.VISIBLE);
			tvPasswordError.setText("错误:密码不能为空");
		} else if (TextUtils.isEmpty(uPassword2)) {
			tvPasswordError.setVisibility(View.VISIBLE);
			tvPasswordError.setText("错误:重复密码不能为空");
		} else if (uPassword1.length() < 6 || uPassword1.length() > 25
				|| uPassword2.length() < 6 || uPassword2.length() > 25) {
			tvPasswordError.setVisibility(View.VISIBLE);
			tvPasswordError.setText("错误:密码为6-25位字符");
		} else if (!uPassword1.equals(uPassword2)) {
			tvPasswordError.setVisibility(View.VISIBLE);
			tvPasswordError.setText("错误:两次密码输入不一致");
		} else {
			isTrue = true;
		}
		return isTrue;
	}

	/**
	 * Builds the popup view and wires its close button: value 2 starts login when the network is
	 * up, and any other value finishes the activity. If a popup is already showing, the new view
	 * is dropped; if one exists but is hidden, it is shown again; otherwise a full-screen
	 * focusable popup is created.
	 */
	public void showPop(Context context, String content, final int value) {
		View view = View.inflate(context, R.layout.popwindow_regist_success,
				null);
		tvContentPop = (TextView) view.findViewById(R.id.tvContentPop);
		if (300 == activityId) {
			tvContentPop.setText(content);
		} else {
			tvContentPop.setText(content);
		}

		view.findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {// 关闭按钮的OnClick监听
					@Override
					public void onClick(View arg0) {
						if (value == 2) {
							if (Utils.isNetworkAvailable(ctx)) {
								login();
							} else {
								ToastUtil.showToastbyString(ctx, "请检查网络");
							}
						} else {
							finish();
						}
						// Dismissal does not wait for login, which runs asynchronously; clearing
						// the field makes the next showPop build a new window.
						popupWindow.dismiss();
						popupWindow = null;
					}
				});

		if (popupWindow != null && popupWindow.isShowing()) {
		} else {
			if (popupWindow != null) {
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				return;
			}
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so the popup can react to outside touches and the back
			// key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置好参数之后再show
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popupWindow.update();
		}
	}

	/**
	 * Posts the country and phone from the intent plus the typed password, packed as JSON in "p",
	 * with the current Contacts.session_id in "s".
	 */
	protected void login() {
		FinalHttp fanalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
		httpParamsUtil.put("country", getIntent().getStringExtra("country"));
		httpParamsUtil.put("phone", getIntent().getStringExtra("phone"));
		httpParamsUtil.put("password", etPassword.getText().toString().trim());

		params.put("p", httpParamsUtil.getJsonStr());
		params.put("s", Contacts.session_id);

		fanalHttp.post("https://api.example/account/login/index", params,
				new AjaxCallBack<String>(ctx) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("login", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// the response carries session and token ids, so it is not logged
						Log.w("login", "onSuccess");
						System.out.println("注册完信息登录===========>");
						try {
							JSONObject jsonObject = new JSONObject(t);
							int result = jsonObject.getInt("result");
							// A result of 1 means success; any other value shows the server's msg
							// field as a toast.
							if (1 == result) {

								String user_json = jsonObject.optString("data");
								Type type = new TypeToken<User>() {
								}.getType();
								Gson gson = new Gson();
								user = gson.fromJson(user_json, type);
								// Session values go both into the static Contacts fields and into
								// the "userInfo" preferences for later use.
								Contacts.mid = user.getMid();
								Contacts.session_id = user.getSession_id();
								Contacts.token_id = user.getToken_id();
								Contacts.guide = user.getGuide();
								Contacts.city_id = user.getCity();
								String[] str = new String[] { user.getMid(),
										user.getSession_id(),
										user.getToken_id(), user.getGuide(),
										user.getCity() };
								String[] str_key = new String[] { "mid",
										"sessionId", "tokenId", "guide", "city" };
								// str and str_key are parallel arrays, so index i stores value i
								// under key i; for example index 1 saves the session id under
								// "sessionId".
								for (int i = 0; i < str.length; i++) {
									PreferencesUtil.putString(context,
											str_key[i], str[i], "userInfo");
								}
								final Intent intent = new Intent(
										RegistTwiceActivity.this,
										PerfectInfoActivity.class);
								// Chat login is asynchronous and its callbacks only log, so the
								// rest of this handler, including startActivity, goes on without
								// waiting for it.
								EMChatManager.getInstance().login(Contacts.mid,
										Contacts.token_id, new EMCallBack() {// 回调
											@Override
											public void onSuccess() {
												runOnUiThread(new Runnable() {
													public void run() {
														Log.d("main",
																"登陆聊天服务器成功！");
													}
												});
											}

											@Override
											public void onProgress(int progress,
													String status) {

											}

											@Override
											public void onError(int code,
													String message) {
												Log.d("main", "登陆聊天服务器失败！"
														+ code + message);
											}
										});
								// The database file name comes from the mid just saved to
								// preferences. If that file exists, only the DAO config is pointed
								// at it; otherwise createSQLite builds it and saves the user row.
								if (FileUtil
										.isFileExists("data/data/com.cydanex/databases/"
												+ PreferencesUtil
														.getString(context,
																"mid",
																"userInfo")
												+ ".db")) {
									CydaNexApplication.getInstance()
											.getDaoConfig()
											.setDbName(
													PreferencesUtil.getString(
															context, "mid",
															"userInfo")
															+ ".db")
											.setDbVersion(1)
											.setDbUpgradeListener(
													new DbManager.DbUpgradeListener() {

														@Override
														public void onUpgrade(
																DbManager arg0,
																int arg1,
																int arg2) {
														}
													});

								} else {
									createSQLite(user.getMid(),
											user.getProvince(),
											user.getCity(), user.getCounty(),
											user.getNickname(),
											user.getPhoto(), user.getSex(),
											user.getCountry(), user.getPhone(),
											user.getSign(), user.getVerify(),
											user.getVoice(), user.getShock(),
											user.getDisturb(),
											user.getDisturbstime(),
											user.getDisturbstarttime(),
											user.getDisturbendtime());
								}
								// Starts the profile screen whether or not the chat login has
								// finished or succeeded.
								startActivity(intent);
							} else {
								ToastUtil.showToastbyString(ctx,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed reply is only printed, so the user sees no message and
							// stays on this screen.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Network failures are only logged, with no feedback on screen.
						Log.w("login", "onFailure" + strMsg + errorNo);
					}

				});
	}

	/**
	 * Points the shared DAO config at "<mid>.db" in version 1, opens it through xUtils and saves
	 * one User built from the login fields. Each first-use flag starts at "0", and isExitLogin is
	 * set to "yes".
	 */
	private void createSQLite(String mid, String province, String city,
			String couty, String nickname, String photo, String sex,
			String country, String phone, String sign, String verify,
			String voice, String shock, String disturb, String disturbstime,
			String disturbstarttime, String disturbendtime) {
		System.out.println("注册完登录创建用户表");
		CydaNexApplication.getInstance().getDaoConfig()
				.setDbName(PreferencesUtil.getString(context, "mid", "userInfo") + ".db")
				.setDbVersion(1).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager arg0, int arg1, int arg2) {
					}
				});
		DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
		try {
			User saveUser = new User();
			saveUser.setMid(mid);
			saveUser.setProvince(province);
			saveUser.setCity(city);
			saveUser.setCounty(couty);
			saveUser.setNickname(nickname);
			saveUser.setPhoto(photo);
			saveUser.setSex(sex);
			saveUser.setCountry(country);
			saveUser.setPhone(phone);
			saveUser.setSign(sign);
			saveUser.setVerify(verify);
			saveUser.setVoice(voice);
			saveUser.setShock(shock);
			saveUser.setDisturb(disturb);
			saveUser.setDisturbstime(disturbstime);
			saveUser.setDisturbstarttime(disturbstarttime);
			saveUser.setDisturbendtime(disturbendtime);
			saveUser.setIsFirstChat("0");
			saveUser.setIsFirstAddFriends("0");
			saveUser.setIsFirstGroup("0");
			saveUser.setIsFirstGroupchat("0");
			saveUser.setIsFirstStrangerchat("0");
			saveUser.setIsSecretary("0");

			// This preference is written before db.save, so it stays set even if the save throws.
			PreferencesUtil.putString(ctx, "isExitLogin", "yes", "isExitLogin");

			db.save(saveUser);
		} catch (DbException e) {
			// A DbException is only printed; no row is saved and the caller still opens the next
			// screen.
			e.printStackTrace();
		}

	}

	/**
	 * Sends the registration data with an empty "s" value. On result 1 it stores data.mid in
	 * preferences and shows the popup with value 2, so closing it logs in with the new password.
	 */
	private void registToNet() {
		final FinalHttp fanalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		final HttpParamsUtil httpParamsUtil = new HttpParamsUtil();

		httpParamsUtil.put("country", country);
		httpParamsUtil.put("phone", phone);
		httpParamsUtil.put("code", vericode);
		httpParamsUtil.put("timeset", timeset);
		httpParamsUtil.put("md5code", md5code);
		httpParamsUtil.put("password", etPassword.getText().toString().trim());

		params.put("p", httpParamsUtil.getJsonStr());
		params.put("s", "");

		fanalHttp.post("https://api.example/account/register/reg", params,
				new AjaxCallBack<String>(ctx) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("registToNet", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("registToNet", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							int result = jsonObject.getInt("result");
							if (1 == result) {
								// getJSONObject and getString throw JSONException if "data" or
								// "mid" is missing, which skips the popup and lands in the catch
								// below.
								JSONObject data = jsonObject
										.getJSONObject("data");
								String mid = data.getString("mid");
								PreferencesUtil
										.putString(ctx, "mid", mid, "userInfo");
								showPop(RegistTwiceActivity.this, "注册成功", 2);
							} else {
								ToastUtil.showToastbyString(ctx,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w("registToNet", "onFailure" + strMsg + errorNo);
					}

				});
	}

	/**
	 * Sends the same fields as registToNet to the password reset endpoint. On result 1 the popup
	 * value follows activityId: 1 only finishes the screen, while 2 would log in.
	 */
	private void findPwd() {
		final FinalHttp fanalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		final HttpParamsUtil httpParamsUtil = new HttpParamsUtil();

		httpParamsUtil.put("country", country);
		httpParamsUtil.put("phone", phone);
		httpParamsUtil.put("code", vericode);
		httpParamsUtil.put("timeset", timeset);
		httpParamsUtil.put("md5code", md5code);
		httpParamsUtil.put("password", etPassword.getText().toString().trim());

		params.put("p", httpParamsUtil.getJsonStr());
		params.put("s", "");

		fanalHttp.post("https://api.example/account/Password/getPwd", params,
				new AjaxCallBack<String>(ctx) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("findPwd", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("findPwd", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							int result = jsonObject.getInt("result");
							if (1 == result) {
								if (300 == activityId) {
									showPop(RegistTwiceActivity.this, "找回密码成功",
											1);
								} else {
									showPop(RegistTwiceActivity.this, "恭喜你注册成功",
											2);
								}
							} else {
								// Unlike the other handlers, this one shows the server message
								// with a long-duration Toast directly.
								Toast.makeText(ctx,
										jsonObject.getString("msg"),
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
						// As in the other requests, failure is only logged.
						Log.w("findPwd", "onFailure" + strMsg + errorNo);
					}

				});
	}
}
