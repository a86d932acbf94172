/*
 * Shows groups recommended for the user's stored location and offers a skip action that updates
 * the user's guide value and moves on to MainActivity. onCreate builds the title bar with the skip
 * action and loads the recommendations if a network is available. It also registers a receiver for
 * the "finish" action, which closes the screen; onDestroy unregisters that receiver. onKeyDown
 * stops Back and Home from reaching the default key handling.
 */
package com.cydanex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.adapter.GroupRecommeAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupRecomme;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRecommendActivity extends BaseActivity{
	/**
	 * Points at this activity and is used for the network checks, toasts, intents and callbacks.
	 */
	private Context context = this;
	private ListView lvGroupRecommend;
	private GroupRecommeAdapter adapter;
	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver at the end of onCreate. Unregistering a receiver that was
		// never registered throws IllegalArgumentException, so onCreate must have reached that
		// step.
		unregisterReceiver(receiveFinishActivityBroadCast);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_commend);
		initTitleBar("群推荐", -1, false);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("跳过") {
			@Override
			public void performAction(View view) {
				if (Utils.isNetworkAvailable(context)) {
					updateguide();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
		});
		initView();
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
		// Registered last in onCreate, listening for the action string held in flag.
		receiveFinishActivityBroadCast = new ReceiveFinishActivityBroadCast();
		IntentFilter filter = new IntentFilter();
		// 指定BroadcastReceiver监听的Action
		filter.addAction(flag);
		// 注册BroadcastReceiver
		registerReceiver(receiveFinishActivityBroadCast, filter);
	}

	private ReceiveFinishActivityBroadCast receiveFinishActivityBroadCast;
	/**
	 * Used as the IntentFilter action. The receiver also requires the broadcast's "data" extra to
	 * equal this same word.
	 */
	private String flag = "finish";

	public class ReceiveFinishActivityBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with the "finish" action closes the screen only when its "data" extra is
			// also "finish". Other values are ignored.
			if (intent.getStringExtra("data").equals("finish")) {
				finish();
			}
		}
	}

	/**
	 * Posts guide "2" with the user's mid. On result 1 it opens MainActivity and finishes, so this
	 * screen is not left behind it. Other results toast the server's msg, and failures are only
	 * logged, keeping the user here.
	 */
	protected void updateguide() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();

		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("guide", "2");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);

		finalHttp.post("https://online.interface.app.example/account/User/updateguide", params,
				new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("updateUserInfo", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("updateUserInfo", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							int result = jsonObject.getInt("result");
							if (1 == result) {
								Intent intent = new Intent(context,
										MainActivity.class);
								startActivity(intent);
								finish();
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
						Log.w("updateUserInfo", "onFailure" + strMsg
								+ errorNo);
					}
				});

	}

	/**
	 * Reads city, province and county from the "userCityInfo" preferences and requests page 1 with
	 * a limit of 30. No onFailure override is given, so request failures fall to AjaxCallBack's
	 * default handling.
	 */
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();

		paramsUtil.put("city", PreferencesUtil.getString(context, "city", "userCityInfo"));
		paramsUtil.put("province", PreferencesUtil.getString(context, "province", "userCityInfo"));
		paramsUtil.put("county", PreferencesUtil.getString(context, "county", "userCityInfo"));
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("page", "1");
		paramsUtil.put("limit", "30");

		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);

		finalHttp.post("https://online.interface.app.example/group/recommendgroup", params, new AjaxCallBack<String>(context) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("ttt========================>"+t);
				// Placeholder, replaced by the parsed "recommendlist" when the result is 1.
				List<GroupRecomme> listGroupRecomme = new ArrayList<GroupRecomme>();
				try {
					JSONObject jo = new JSONObject(t);
					System.out.println("jo======>"+jo);
					int result = jo.getInt("result");
					if (1 == result) {
						JSONObject datajo = jo.getJSONObject("data");
						String list = datajo.optString("recommendlist");
						Type type = new TypeToken<List<GroupRecomme>>() {
						}.getType();
						Gson gs = new Gson();
						listGroupRecomme = gs.fromJson(list, type);
						// An empty recommendation list only shows a toast, and no adapter is set.
						// A non-empty list gets a new adapter each time.
						if (listGroupRecomme.size() == 0) {
							Toast.makeText(getApplicationContext(), "没有推荐群", Toast.LENGTH_LONG).show();
						} else {
							adapter = new GroupRecommeAdapter(context, listGroupRecomme);
							lvGroupRecommend.setAdapter(adapter);
						}
					} else {
						Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both fall through to return false. The default handling in super.onKeyDown
		// is skipped, so these keys do not close the screen here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		lvGroupRecommend = (ListView) findViewById(R.id.lvGroupRecommend);
	}
}
