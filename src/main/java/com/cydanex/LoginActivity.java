/*
 * Sign-in screen for phone and password, or for a third-party account. A button click checks the
 * trimmed fields and the network, then posts a JSON payload to the login endpoint. The third-party
 * path first gets an openid from SignInApi and posts that instead. When the server answers result
 * 1, both paths end in loginSuccess. loginSuccess stores the ids in Contacts and the "userInfo"
 * preferences, signs in to the chat server, opens or creates the per-user database and switches to
 * MainActivity. On the third-party path, any other answer opens ThirdRegistActivity with the type
 * and openid.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.cydanex.api.AppConfig;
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
import com.thirdsignin.SignInApi;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 手机号+密码登录
 */
public class LoginActivity extends BaseActivity implements IActivity, View.OnClickListener {
	private Context ctx;
	private EditText etPhoneNumber;
	private EditText etPassword;
	private Button btnLogin;
	private TextView tvRegist;
	private TextView tvFindPwd;
	private Button btnWeixinLogin;
	/**
	 * A fixed value sent as the "country" field of each phone login request.
	 */
	private String country = "86";
	/** 第三方登录方式：微信 */
	private static final int LOGIN_TYPE_WEIXIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ctx = this;
		// showLeft is false, so the title bar on this screen gets no back action.
		initTitleBar("登录", -1, false);
		initView();
		setLisener();
		PerfectInfoActivity.saveAreaIdToShare(ctx);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvRegist = (TextView) findViewById(R.id.tvRegist);
		tvFindPwd = (TextView) findViewById(R.id.tvFindPwd);
		btnWeixinLogin = (Button) findViewById(R.id.btnWeixinLogin);
	}

	@Override
	public void setLisener() {
		btnLogin.setOnClickListener(this);
		tvRegist.setOnClickListener(this);
		tvFindPwd.setOnClickListener(this);
		btnWeixinLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// Both fields are checked after trimming, so input of only spaces counts as empty. The
			// phone check comes first, so only one toast shows.
			if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
				ToastUtil.showToastbyString(ctx, "手机号码不能为空!");
			} else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
				ToastUtil.showToastbyString(ctx, "密码不能为空!");
			} else if (Utils.isNetworkAvailable(ctx)) {
				login();
			} else {
				ToastUtil.showToastbyString(ctx, "请检查网络");
			}
			break;
		case R.id.tvRegist:
			startActivity(new Intent(ctx, RegistActivity.class));
			break;
		case R.id.tvFindPwd:
			startActivity(new Intent(ctx, FindPwdActivity.class));
			break;
		case R.id.btnWeixinLogin:
			// Only the network is checked here; the third-party flow takes no fields from this
			// screen.
			if (Utils.isNetworkAvailable(ctx)) {
				thirdLogin(LOGIN_TYPE_WEIXIN);
			} else {
				ToastUtil.showToastbyString(ctx, "请检查网络");
			}
			break;
		default:
			break;
		}
	}

	private void login() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
		// The credentials go as one JSON string under "p". The current session id, which
		// BaseActivity.onCreate may have restored from preferences, goes under "s".
		httpParamsUtil.put("country", country);
		httpParamsUtil.put("phone", etPhoneNumber.getText().toString().trim());
		httpParamsUtil.put("password", etPassword.getText().toString().trim());
		params.put("p", httpParamsUtil.getJsonStr());
		params.put("s", Contacts.session_id);

		finalHttp.post(AppConfig.BASE_URL + AppConfig.LOGIN, params,
				new AjaxCallBack<String>(ctx) {
					@Override
					public void onStart() {
						super.onStart();
						// The button is disabled while the request is in flight so repeated taps
						// don't send duplicate logins; both onSuccess and onFailure enable it
						// again.
						btnLogin.setEnabled(false);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// the response carries session and token ids, so it is not logged
						btnLogin.setEnabled(true);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Only result 1 counts as success; any other value shows the server's
							// msg. A reply that isn't JSON is only logged, with the button already
							// re-enabled.
							if (1 == jsonObject.getInt("result")) {
								User user = new Gson().fromJson(jsonObject.optString("data"), User.class);
								loginSuccess(user);
							} else {
								ToastUtil.showToastbyString(ctx, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						btnLogin.setEnabled(true);
						Log.w("login", "onFailure" + strMsg + errorNo);
					}
				});
	}

	/**
	 * 第三方登录：第三方授权得到openid，已绑定手机号的直接登录，未绑定的先绑定手机号
	 */
	private void thirdLogin(final int type) {
		SignInApi.signIn(ctx, type, new SignInApi.Callback() {
			@Override
			public void onComplete(final String openid) {
				FinalHttp finalHttp = AppManager.getFianlHttp();
				AjaxParams params = AppManager.getAjaxParams();
				HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
				httpParamsUtil.put("openid", openid);
				// The type travels as a string (1 becomes "1"), both in the request and in the
				// extra passed to ThirdRegistActivity.
				httpParamsUtil.put("type", type + "");
				params.put("p", httpParamsUtil.getJsonStr());
				params.put("s", Contacts.session_id);
				finalHttp.post(AppConfig.BASE_URL + AppConfig.THIRDLOGIN, params,
						new AjaxCallBack<String>(ctx) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								try {
									JSONObject jsonObject = new JSONObject(t);
									if (1 == jsonObject.getInt("result")) {
										loginSuccess(new Gson().fromJson(jsonObject.optString("data"), User.class));
									} else {
										// Any result other than 1 leads to ThirdRegistActivity,
										// which receives the same type and openid.
										Intent intent = new Intent(ctx, ThirdRegistActivity.class);
										intent.putExtra("type", type + "");
										intent.putExtra("openid", openid);
										startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Log.w("thirdLogin", "onFailure" + strMsg + errorNo);
							}
						});
			}
		});
	}

	private void loginSuccess(User user) {
		// Copies the session fields into the Contacts statics, then saves the same values under
		// the matching keys in "userInfo". The str and str_key arrays must stay the same length
		// and in the same order.
		Contacts.mid = user.getMid();
		Contacts.session_id = user.getSession_id();
		Contacts.token_id = user.getToken_id();
		Contacts.guide = user.getGuide();
		Contacts.city_id = user.getCity();
		String[] str = new String[] { user.getMid(), user.getSession_id(),
				user.getToken_id(), user.getGuide(), user.getCity() };
		String[] str_key = new String[] { "mid", "sessionId", "tokenId", "guide", "city" };
		for (int i = 0; i < str.length; i++) {
			PreferencesUtil.putString(ctx, str_key[i], str[i], "userInfo");
		}
		// The chat login uses mid and token_id; its result is only logged and does not hold up the
		// switch to MainActivity below.
		EMChatManager.getInstance().login(Contacts.mid, Contacts.token_id, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d("main", "登陆聊天服务器成功！");
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Log.d("main", "登陆聊天服务器失败！" + code + message);
			}
		});
		// If <mid>.db already exists, only the config is pointed at it and the exit flag is set;
		// otherwise createSQLite creates the file and saves the user row.
		if (FileUtil.isFileExists("data/data/com.cydanex/databases/" + user.getMid() + ".db")) {
			setDaoConfig(user.getMid());
			PreferencesUtil.putString(ctx, "isExitLogin", "yes", "isExitLogin");
		} else {
			createSQLite(user.getMid(), user.getProvince(), user.getCity(),
					user.getCounty(), user.getNickname(), user.getPhoto(),
					user.getSex(), user.getCountry(), user.getPhone(),
					user.getSign(), user.getVerify(), user.getVoice(),
					user.getShock(), user.getGrade(), user.getDisturb(),
					user.getDisturbstime(), user.getDisturbstarttime(),
					user.getDisturbendtime());
		}
		// finish removes the login screen so that Back from MainActivity does not return here.
		startActivity(new Intent(ctx, MainActivity.class));
		finish();
	}

	/**
	 * Replaces the shared application config with one that names this user's database file at
	 * version 1; the upgrade listener does nothing.
	 */
	private static void setDaoConfig(String mid) {
		CydaNexApplication.daoConfig = new DbManager.DaoConfig()
				.setDbName(mid + ".db").setDbVersion(1)
				.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
					}
				});
	}

	/**
	 * 用户的数据库 "<mid>.db" 及其中的用户表（id为1的一行）
	 */
	public static void createSQLite(String mid, String province, String city,
			String county, String nickname, String photo, String sex,
			String country, String phone, String sign, String verify,
			String voice, String shock, String grade, String disturb,
			String disturbstime, String disturbstarttime, String disturbendtime) {
		// setDaoConfig runs first, so the shared config names this user's file before the database
		// is opened.
		setDaoConfig(mid);
		DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
		try {
			User saveUser = new User();
			saveUser.setMid(mid);
			saveUser.setProvince(province);
			saveUser.setCity(city);
			saveUser.setCounty(county);
			saveUser.setNickname(nickname);
			saveUser.setPhoto(photo);
			saveUser.setSex(sex);
			saveUser.setCountry(country);
			saveUser.setPhone(phone);
			saveUser.setSign(sign);
			saveUser.setVerify(verify);
			saveUser.setVoice(voice);
			saveUser.setShock(shock);
			saveUser.setGrade(grade);
			saveUser.setDisturb(disturb);
			saveUser.setDisturbstime(disturbstime);
			saveUser.setDisturbstarttime(disturbstarttime);
			saveUser.setDisturbendtime(disturbendtime);
			// A new user starts with every first-time flag and the secretary flag at "0".
			saveUser.setIsFirstChat("0");
			saveUser.setIsFirstAddFriends("0");
			saveUser.setIsFirstGroup("0");
			saveUser.setIsFirstGroupchat("0");
			saveUser.setIsFirstStrangerchat("0");
			saveUser.setIsSecretary("0");

			// The flag is written before save, so it is set even when save throws DbException.
			PreferencesUtil.putString(CydaNexApplication.applicationContext, "isExitLogin", "yes", "isExitLogin");

			db.save(saveUser);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
