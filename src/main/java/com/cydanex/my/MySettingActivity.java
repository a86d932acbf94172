/*
 * Shows the settings screen, where each row opens its own settings activity and the exit button
 * raises a full-screen confirm popup. Confirming in the popup reaches onClick with btnOk. That
 * path notifies the server through exit() only when the network is up. Whether or not that request
 * was sent, it then deletes the stored preference files, logs out of the chat service, starts the
 * login screen and calls the app manager's exit. The popupWindow field is the shared state:
 * showPop creates or reuses it, and every dismiss path sets it back to null.
 */
package com.cydanex.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.cydanex.BaseActivity;
import com.cydanex.LoginActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * 设置界面
 * 
 */
public class MySettingActivity extends BaseActivity implements IActivity,
		OnClickListener {
	private RelativeLayout rlPushSetting;
	private RelativeLayout rlPwdSetting;
	private RelativeLayout rlPrivacy;
	private RelativeLayout rlGlobal;
	private RelativeLayout rlCompanyIntroduce;
	private RelativeLayout rlContactUs;
	private Button btnExit;
	private PopupWindow popupWindow;
	
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	
	@Override
	public void onResume() {
	super.onResume();
	// Umeng analytics expects onResume and onPause to be reported in pairs for each activity so it
	// can time page sessions.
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
		setContentView(R.layout.activity_setting_layout);
		initTitleBar("设置", -1);
		initView();
		// setLisener dereferences the view fields that initView fills, so the two calls must keep
		// this order or a NullPointerException is thrown.
		setLisener();
	}

	public void initView() {
		rlPushSetting = (RelativeLayout) findViewById(R.id.rlPushSetting);
		rlPwdSetting = (RelativeLayout) findViewById(R.id.rlPwdSetting);
		rlPrivacy = (RelativeLayout) findViewById(R.id.rlPrivacy);
		rlGlobal = (RelativeLayout) findViewById(R.id.rlGlobal);
		rlCompanyIntroduce = (RelativeLayout) findViewById(R.id.rlCompanyIntroduce);
		rlContactUs = (RelativeLayout) findViewById(R.id.rlContactUs);
		btnExit = (Button) findViewById(R.id.btnExit);

	}

	public void setLisener() {
		btnExit.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				showPop(MySettingActivity.this, "退出后不会删除手机上的历史记录下次依然可以使用此账号");
			}
		});

		rlPushSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,
						PushSettingActivity.class);
				startActivity(intent);

			}
		});
		rlPwdSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,
						ChangePwdActivity.class);
				startActivity(intent);
			}
		});

		rlPrivacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,
						PrivacyActivity.class);
				startActivity(intent);
			}
		});

		rlGlobal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,
						GlobalActivity.class);
				startActivity(intent);
			}
		});
		rlContactUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,
						ContactUsActivity.class);
				startActivity(intent);
			}
		});
		rlCompanyIntroduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Inflates a fresh popup layout on every call and wires btnOk to this activity's onClick, with
	 * btnCancel and allPop both dismissing. If a popup is already showing, the new view is dropped
	 * and nothing changes. An existing hidden popup gets the new view. Otherwise a full-screen,
	 * focusable popup is created and centred.
	 */
	@SuppressWarnings("deprecation")
	public void showPop(Context context, String content) {
		View view = View.inflate(context, R.layout.popwindow_exit, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(content);
		view.findViewById(R.id.btnOk).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the field after dismiss makes the next showPop build a new
						// window instead of reusing this one.
						popupWindow.dismiss();
						popupWindow = null;
					}
				});
		// A tap on the allPop view cancels in the same way as btnCancel.
		view.findViewById(R.id.allPop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

		if (popupWindow != null && popupWindow.isShowing()) {

		} else {
			if (popupWindow != null && !popupWindow.isShowing()) {

				popupWindow.setContentView(view);
				popupWindow.showAtLocation(view, Gravity.CENTER, 0,
						0);
			} else {
				popupWindow = new PopupWindow(view,// 要显示的view
						LayoutParams.FILL_PARENT, // 宽
						LayoutParams.FILL_PARENT); // 高
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is what lets outside touches and the back key dismiss the
				// popup on older platform versions. The deprecated empty BitmapDrawable
				// constructor used here is why the method suppresses deprecation warnings.
				popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效

				// 设置popupWindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
				popupWindow.showAtLocation(view, Gravity.CENTER, 0,
						0);
				popupWindow.update(); // 刷新状态
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only btnOk reaches this listener, through showPop. The success toast appears before any
		// request is made, and the local logout below runs even when offline, in which case the
		// server is never told.
		switch (v.getId()) {
		case R.id.btnOk:
			Debuger.showToastShort(this, "退出成功!");
			 if (Utils.isNetworkAvailable(context)) {
			 	exit();
			 	MobclickAgent.onProfileSignOff();//注销
			 } else {
			      ToastUtil.showToastbyString(context, "请检查网络");
			    }
			popupWindow.dismiss();
			popupWindow = null;
			// The files are deleted by raw path rather than through the SharedPreferences API, so
			// any SharedPreferences instance already cached in memory for these names is not
			// cleared by this step.
			FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/userInfo.xml");
			FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/isExitLogin.xml");
			EMChatManager.getInstance().logout();//退出环信
			// The login screen is started before the app manager's exit is called, so it is
			// launched while this activity's context is still alive.
			Utils.start_Activity(this, LoginActivity.class);
			AppManager.getInstance2().exit();
			break;

		default:
			break;
		}
	}

	/**
	 * 通知服务器退出登录
	 */
	private void exit() {
		FinalHttp finalHttp = AppManager.getFianlHttp();//网络请求模块
		AjaxParams params = AppManager.getAjaxParams();//专门添加参数模块, 
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
	
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());

		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.example/account/login/out",
				params,
				new AjaxCallBack<String>(context) {
		
					@Override
					public void onStart() {
				
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("jfsisjfelsj"+t);
						try {
							JSONObject jo = new JSONObject(t);
							// A result of "1" needs no action. Any other value shows the server's
							// msg text.
							if(jo.getString("result").equals("1")) {

							}else{
								Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						//发送失败
						Toast.makeText(context, errorNo+strMsg, Toast.LENGTH_LONG).show();
					}
				});
	}
}
