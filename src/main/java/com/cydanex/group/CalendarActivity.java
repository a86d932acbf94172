/*
 * Shows a SignInCalendar view and, when the network is up, asks the server for the current user's
 * sign-ins in one group for the current month. The group id comes from the intent's "gid" extra,
 * and the year and month come from the device clock. The reply's "msg" is shown as a toast
 * whatever its result, and nothing here fills the calendar view from the reply.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SignInCalendar;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class CalendarActivity extends BaseActivity implements IActivity, View.OnClickListener {

	private SignInCalendar calendar;
	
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
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		initTitleBar("日历", -1);

		initView();

		// Without a network only a toast is shown and no request is made.
		if(Utils.isNetworkAvailable(context)){
			loadMySigns();
		}else{
			ToastUtil.showToastbyString(context, "请检查网络");
		}

	}

	
	/**我的日历   相关方法
	 */
	private void loadMySigns() {
		FinalHttp fh = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil params = new HttpParamsUtil();
		// Taken straight from the "gid" extra, so it is null when the caller omits it.
		params.put("gid", getIntent().getStringExtra("gid"));
		params.put("mid", Contacts.mid);
		Calendar now = Calendar.getInstance();
		params.put("year", String.valueOf(now.get(Calendar.YEAR)));
		// Calendar.MONTH counts from 0, so the +1 sends January as "1" and December as "12".
		params.put("month", String.valueOf(now.get(Calendar.MONTH) + 1));
		ajaxParams.put("p", params.getJsonStr());
		
		ajaxParams.put("s", Contacts.session_id);
		fh.post("https://online.interface.app.example/group/mysigns", ajaxParams, new AjaxCallBack<String>(getApplicationContext()) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("结果==============>"+t);
				try {
					JSONObject jo = new JSONObject(t);
					// Both branches show the same "msg", so success and refusal look alike to the
					// user.
					if (jo.getString("result").equals("1")) {
						Toast.makeText(CalendarActivity.this.getApplicationContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CalendarActivity.this.getApplicationContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A transport failure shows nothing to the user.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initView() {
		calendar = (SignInCalendar) findViewById(R.id.signInCalendar);
	}

	@Override
	public void setLisener() {
		
	}
}
