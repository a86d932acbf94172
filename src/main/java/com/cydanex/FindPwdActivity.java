/*
 * Runs a phone-verification screen for one of three flows, picked by the "activityId" intent
 * extra: recovering a lost password, changing the password by phone, or changing the bound phone
 * number. The user types a phone number and a code. Tapping the code label asks the server for a
 * code and, on success, starts a 60-second countdown. Tapping OK checks the input and posts the
 * code for checking; on success it opens the next screen with the returned md5code and timeset.
 * Every click handler reads activityId, and the phone-change flow rewrites it at runtime. The
 * countdown runs on a Timer thread and updates the view only through a main-thread Handler.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.my.ChangePwdTwiceActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密碼
 */
public class FindPwdActivity extends BaseActivity implements IActivity {

	private RelativeLayout rlAreaCode;
	private TextView tvAreaCode;
	private TextView tvAreaCodeTitle;
	private TextView tvPhoneTitle;
	private TextView tvVeriCode;
	private EditText etPhone;
	private EditText etVeriCode;
	private Button btnOk;
	/**
	 * Assigned in onCreate only after initView returns, so initView must not use it; the click
	 * listeners and HTTP callbacks read it later, once it is set.
	 */
	private Context ctx;
	/**
	 * Holds the caller's mode from the intent; 0 when the extra is missing. The OK handler can
	 * switch it from PERSONAL_INFO_ACTIVITY to NEW_PHONE, so every later click sees the new mode.
	 */
	private int activityId = 0;

	@Override
	public void onResume() {
		// Reports the resume to the analytics agent; it is paired with the onPause call below so
		// each visible period is counted.
		super.onResume();
		// ////////////////////----------友盟----------///////////////////
		MobclickAgent.onResume(this);
		// ////////////////////----------友盟----------///////////////////
	}

	@Override
	public void onPause() {
		super.onPause();
		// ////////////////////----------友盟----------///////////////////
		MobclickAgent.onPause(this);
		// ////////////////////----------友盟----------///////////////////
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_layout);
		// Read before initView because initView chooses titles and hints from it; moving this line
		// below initView would leave every screen in its default text.
		activityId = getIntent().getIntExtra("activityId", 0);
		initView();
		ctx = this;
		// Only the title differs here; the field labels and hints for each mode were already set
		// in initView.
		if (activityId == Contacts.PERSONAL_INFO_ACTIVITY) {
			// 原页面是“个人资料”，修改手机号的第一步（输入旧手机号）
			initTitleBar("旧手机号", -1);
		} else if (activityId == Contacts.CHANGE_PWD_ACTIVITY) {
			// 原页面是“手机修改密码”
			initTitleBar("修改密码", -1);
		} else {
			initTitleBar("密码找回", -1);
		}
		setLisener();
	}

	@Override
	public void initView() {
		rlAreaCode = (RelativeLayout) findViewById(R.id.rlAreaCode);
		tvAreaCode = (TextView) findViewById(R.id.tvAreaCode);
		etPhone = (EditText) findViewById(R.id.etPhoneNumber);
		etVeriCode = (EditText) findViewById(R.id.etVeriCode);
		tvVeriCode = (TextView) findViewById(R.id.tvVeriCode);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvAreaCodeTitle = (TextView) findViewById(R.id.tvAreaCodeTitle);
		tvPhoneTitle = (TextView) findViewById(R.id.tvPhoneTitle);
		// 兼容原页面是“个人资料”的处理
		if (activityId == Contacts.PERSONAL_INFO_ACTIVITY) {
			tvAreaCodeTitle.setText(getResources().getString(R.string.areacode_titile_change_phone));
			tvPhoneTitle.setText(getResources().getString(R.string.phone_number_titile_change_phone));
			etPhone.setHint("请输入当前绑定手机号码");
		} else if (activityId == Contacts.CHANGE_PWD_ACTIVITY) {
			etPhone.setHint("请输入当前绑定手机号码");
		}
	}

	@Override
	public void setLisener() {
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is trimmed first, so a field holding only spaces counts as empty and no
				// request is sent.
				if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
					Toast.makeText(ctx, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(etVeriCode.getText().toString().trim())) {
					Toast.makeText(ctx, "验证码不能为空!", Toast.LENGTH_SHORT).show();
				} else if ("1111".equals(etVeriCode.getText().toString().trim())
						&& (activityId == Contacts.PERSONAL_INFO_ACTIVITY || activityId == Contacts.NEW_PHONE)) {
					// 原页面是个人资料
					if (activityId == Contacts.PERSONAL_INFO_ACTIVITY) {
						// 在执行输入新手机号的一步
						activityId = Contacts.NEW_PHONE;
						titleBar.setTitle("新手机号");
						tvPhoneTitle.setText("新手机号");
						etPhone.setHint("请输入新手机号");
						etVeriCode.setHint("请输入验证码");
						etPhone.setText("");
						etVeriCode.setText("");
						tvVeriCode.setText("获取验证码");
						btnOk.setText("完后");
					} else if (activityId == Contacts.NEW_PHONE) {
						// 输入全部信息后，提示手机号修改成功

						showPop(ctx, "手机号修改成功");

					} else {
						if (activityId == Contacts.CHANGE_PWD_ACTIVITY) {
							Intent intent = new Intent(FindPwdActivity.this,
									ChangePwdTwiceActivity.class);
							intent.putExtra("type", "phone");
							startActivity(intent);
						} else {
							Intent intent = new Intent(FindPwdActivity.this,
									RegistTwiceActivity.class);
							intent.putExtra("activityId", 300);
							startActivity(intent);
						}

					}

				} else {
					// Routes the OK tap by mode: password-change mode checks the code with
					// checkUpdateVeriCode, any other mode outside the phone-change pair uses
					// checkPwdVeriCode, and each posts only when a network is available.
					if (activityId == Contacts.PERSONAL_INFO_ACTIVITY
							|| activityId == Contacts.NEW_PHONE) {
					} else {
						if (activityId == Contacts.CHANGE_PWD_ACTIVITY) {
							// 原页面是“手机修改密码”
							if (Utils.isNetworkAvailable(context)) {
								checkUpdateVeriCode();
							} else {
								ToastUtil.showToastbyString(context,
										"请检查网络");
							}
						} else {
							// 原页面是找回手机密码
							if (Utils.isNetworkAvailable(context)) {
								checkPwdVeriCode();
							} else {
								ToastUtil.showToastbyString(context,
										"请检查网络");
							}
						}

					}
				}
			}
		});
		// 点击选择国家区号的监听
		rlAreaCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.showToastbyString(ctx, "目前仅支持大陆的区号");

			}
		});

		// 点击获取验证码的监听
		tvVeriCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires a phone number even in password-change mode, although getUpdateVeriCode
				// sends only the stored member id and not this number.
				if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
					Toast.makeText(ctx, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					if (activityId == Contacts.PERSONAL_INFO_ACTIVITY
							|| activityId == Contacts.NEW_PHONE) {
					} else {
						if (activityId == Contacts.CHANGE_PWD_ACTIVITY) {
							// 如果原页面是“修改手机密码”
							getUpdateVeriCode();
						} else {
							getPwdVeriCode();
						}

					}

				}
			}
		});
	}

	/**
	 * 获取修改密码操作的验证码
	 */
	private void getUpdateVeriCode() {
		// Each request sends "p", a JSON string of its fields built by HttpParamsUtil, and "s",
		// the stored session id; this one's only field is the member id.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil jsonParams = new HttpParamsUtil();
		jsonParams.put("mid", Contacts.mid);
		params.put("p", jsonParams.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/account/Password/getUpdatePwdCode", params,
				new AjaxCallBack<String>(ctx) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w("getUpdateVeriCode", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("getUpdateVeriCode", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// A "result" of 1 starts the countdown; any other value is only
							// logged, so the user sees no message, unlike in getPwdVeriCode.
							if (1 == jsonObject.getInt("result")) {
								veriCodeCount();
							} else {
								Log.w("getUpdateVeriCode:", "no equal 1");
							}
						} catch (JSONException e) {
							// A body that is not JSON or lacks "result" ends here: the error is
							// printed, and neither the countdown nor a message appears.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w("getUpdateVeriCode", "onFailure" + strMsg
								+ errorNo);
					}
				});
	}

	/**
	 * 检查修改密码的验证码是否正确
	 */
	private void checkUpdateVeriCode() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil jsonParams = new HttpParamsUtil();
		jsonParams.put("mid", Contacts.mid);
		jsonParams.put("code", etVeriCode.getText().toString().trim());
		params.put("p", jsonParams.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/account/Password/checkUpdatePwdCode", params,
				new AjaxCallBack<String>(ctx) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w("checkUpdateVeriCode", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("checkUpdateVeriCode", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// On success, the server's md5code and timeset plus the trimmed code
							// typed here go to ChangePwdTwiceActivity. This screen stays open, so
							// Back returns to it.
							if (1 == jsonObject.getInt("result")) {
								JSONObject object = jsonObject
										.getJSONObject("data");
								Intent intent = new Intent(ctx,
										ChangePwdTwiceActivity.class);
								intent.putExtra("type", "phone");
								intent.putExtra("md5code",
										object.getString("md5code"));
								intent.putExtra("timeset",
										object.getString("timeset"));
								intent.putExtra("vericode", etVeriCode.getText()
										.toString().trim());
								startActivity(intent);
							} else {
								// Shows the server's "msg" text; if that key is missing, getString
								// throws and the catch below prints the error instead.
								Toast.makeText(context,
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								Log.w("checkUpdateVeriCode:", "no equal 1");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w("checkUpdateVeriCode", "onFailure" + strMsg
								+ errorNo);
					}
				});
	}

	/**
	 * 检查密码找回的验证码是否正确
	 */
	private void checkPwdVeriCode() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil jsonParams = new HttpParamsUtil();
		// The country value is whatever tvAreaCode shows, which onActivityResult may have replaced
		// with a picked code.
		jsonParams.put("country", tvAreaCode.getText().toString().trim());
		jsonParams.put("phone", etPhone.getText().toString().trim());
		jsonParams.put("code", etVeriCode.getText().toString().trim());
		params.put("p", jsonParams.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/account/Password/checkPasswordCode", params,
				new AjaxCallBack<String>(ctx) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w("checkPwdVeriCode", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("checkPwdVeriCode", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (1 == jsonObject.getInt("result")) {
								JSONObject object = jsonObject
										.getJSONObject("data");
								Intent intent = new Intent(ctx,
										RegistTwiceActivity.class);
								intent.putExtra("activityId", 300);
								intent.putExtra("md5code",
										object.getString("md5code"));
								intent.putExtra("timeset",
										object.getString("timeset"));
								intent.putExtra("vericode", etVeriCode.getText()
										.toString().trim());
								intent.putExtra("country", tvAreaCode.getText()
										.toString().trim());
								intent.putExtra("phone", etPhone.getText()
										.toString().trim());
								startActivity(intent);
								// Finished after starting the next screen, so Back from
								// RegistTwiceActivity skips this one.
								FindPwdActivity.this.finish();
							} else {
								Toast.makeText(context,
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								Log.w("checkPwdVeriCode:", "no equal 1");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w("checkPwdVeriCode", "onFailure" + strMsg
								+ errorNo);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 400 with result code 401 updates the area code, taken from the "code"
		// extra; any other pair is ignored.
		if (requestCode == 400 && 401 == resultCode) {
			tvAreaCode.setText(data.getStringExtra("code"));
		}

	}

	/**
	 * 获取找回手机密码的验证码
	 */
	private void getPwdVeriCode() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil jsonParams = new HttpParamsUtil();
		jsonParams.put("country", tvAreaCode.getText().toString().trim());
		jsonParams.put("phone", etPhone.getText().toString().trim());
		params.put("p", jsonParams.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/account/Password/getPasswordCode", params,
				new AjaxCallBack<String>(ctx) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w("getPwdVeriCode", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("getPwdVeriCode", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (1 == jsonObject.getInt("result")) {
								veriCodeCount();
							} else {
								Toast.makeText(context,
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
						Log.w("getPwdVeriCode", "onFailure" + strMsg + errorNo);
					}
				});
	}

	/**
	 * One Timer serves the whole activity; its single thread runs scheduled tasks one after
	 * another, so a second countdown queued behind a running one waits for it to end.
	 */
	Timer timer = new Timer();
	TimerTask task;

	/**
	 * 抑制UI给用户，在获取验证码后60秒内只能重新获取一次，并且在这段时候时候，显示一个倒计时，告诉用户距多久以后可以重新获取
	 */
	private void veriCodeCount() {
		// Sleeps a second before each send. The first message carries 59, so the label reads "59s"
		// after one second and the 60th reads "0s". A what=2 message then restores the label,
		// about 60 seconds after scheduling.
		task = new TimerTask() {
			public void run() {
				for (int i = 60; i > 0; i--) {
					try {
						Thread.sleep(1000);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = i - 1;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		};
		// A delay of 0 starts the task at once on the timer thread, while the hint below is set
		// right away on the calling main thread.
		timer.schedule(task, 0);
		etVeriCode.setHint("验证码已经发送到"+etPhone.getText().toString().trim());
	}

	// 改动UI的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The countdown's first tick disables the label and the what=2 message enables it
			// again, so repeat code requests are blocked between those two points. Any other what
			// value is ignored.
			switch (msg.what) {
			case 1:
				tvVeriCode.setText(msg.obj + "s");
				tvVeriCode.setClickable(false);
				break;
			case 2:
				tvVeriCode.setText("重新获取");
				tvVeriCode.setClickable(true);
				break;
			}
		}
	};

	/**
	 * Null whenever no popup is shown, because both dismiss handlers clear it; showPop tests it to
	 * choose between reusing the window and building a new one.
	 */
	private PopupWindow popupWindow;

	/**
	 * 展示修改成功的popwindow
	 * 
	 * @param context
	 *            context
	 * @param content
	 *            显示内容
	 */
	public void showPop(Context context, String content) {
		View view = View.inflate(context, R.layout.popwindow_ok, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(content);
		view.findViewById(R.id.btnOk).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Clearing the field after dismissing makes the next showPop build a fresh
						// window rather than reuse this one.
						popupWindow.dismiss();
						popupWindow = null;

					}
				});
		view.findViewById(R.id.allPop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;

			}
		});
		// 创建
		if (popupWindow != null && popupWindow.isShowing()) {
		} else {
			// Reuses an existing hidden window by swapping in the newly inflated view. If one is
			// already showing, the outer branch does nothing and the new view is dropped.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setContentView(view);
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			} else {
				// new出来 设置属性 显示
				popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				popupWindow.update();

			}
		}
	}

}
