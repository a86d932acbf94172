/*
 * Base activity that every screen here extends. It points a static context at the current screen
 * and restores the login ids that LoginActivity saves to preferences. It also sets up the shared
 * title bar, posts new-message notifications, and builds the province, city and district lookup
 * tables. initTitleBar must follow setContentView, and the background setters need the title bar
 * that it stores. initProvinceDatas fills the four lookup fields, then picks the first entry at
 * each level as the current selection.
 */
package com.cydanex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.view.TitleBar;
import com.easemob.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * One channel id is shared by every message notification; on API 26 and up, notifications are
	 * posted into it.
	 */
	private static final String NOTIFY_CHANNEL_ID = "new_message";
	/**
	 * A fixed notification id means each new message replaces the earlier notification instead of
	 * adding another one; the same number serves as the PendingIntent request code.
	 */
	private static final int NOTIFY_ID = 341;

	/** 当前界面 */
	public static Context context;
	/** 标题栏，initTitleBar后可用 */
	protected TitleBar titleBar;

	/** 所有省 */
	protected String[] mProvinceDatas;
	/** 省 - 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 市 - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 区 - 地区编码 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/** 当前省的名称 */
	protected String mCurrentProviceName;
	/** 当前市的名称 */
	protected String mCurrentCityName;
	/** 当前区的名称 */
	protected String mCurrentDistrictName = "";
	/** 当前区的编码 */
	protected String mCurrentZipCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the shared static context at this activity; onResume does this again, so it
		// follows whichever screen was created or resumed last.
		context = this;
		AppManager.getInstance2().addActivity(this);
		// 进程被回收后重新进入时，从SP中恢复登录信息
		if (TextUtils.isEmpty(Contacts.mid)) {
			// LoginActivity.loginSuccess writes these values under the keys "mid" and "sessionId"
			// in the "userInfo" store, and this is where they are read back.
			Contacts.mid = PreferencesUtil.getString(this, "mid", "userInfo");
		}
		if (TextUtils.isEmpty(Contacts.session_id)) {
			Contacts.session_id = PreferencesUtil.getString(this, "sessionId", "userInfo");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;
	}

	/**
	 * 初始化标题栏，左边显示返回箭头，点击关闭界面
	 * 
	 * @param title
	 *            标题
	 * @param leftRes
	 *            左边图标，-1或0时为返回箭头
	 */
	protected void initTitleBar(String title, int leftRes) {
		initTitleBar(title, leftRes, true);
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param title
	 *            标题
	 * @param leftRes
	 *            左边图标，-1或0时为返回箭头
	 * @param showLeft
	 *            是否显示左边的返回(点击关闭界面)
	 */
	protected void initTitleBar(String title, int leftRes, boolean showLeft) {
		// Needs a layout containing R.id.titleBar, already set by setContentView; otherwise
		// titleBar stays null and the next call throws.
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle(title);
		if (showLeft) {
			// Any leftRes of zero or below is passed on as 0. With showLeft false, no icon and no
			// click listener are set at all.
			titleBar.setLeftImageResource(leftRes > 0 ? leftRes : 0);
			titleBar.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * 标题栏恢复紫色背景
	 */
	protected void setTitleBarBackground() {
		// Both background setters assume initTitleBar has already run, so that titleBar is set.
		titleBar.setBackgroundColor(getResources().getColor(R.color.topBar_9362ef));
	}

	/**
	 * 标题栏去掉背景
	 */
	protected void setTitleBarBackgroundNull() {
		titleBar.setBackgroundDrawable(null);
	}

	/**
	 * 新消息通知
	 */
	protected void notifyNewMessage(EMMessage message) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel whose id already exists leaves that channel as it is, so calling
			// this for every message still yields one channel.
			manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL_ID, "新消息",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFY_CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(appName)
				.setContentText("您有一条新消息").setTicker(message.getFrom() + "发来一条新消息")
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		// Tapping opens the app's launch activity; if there is no launch intent, the notification
		// is posted without a tap action.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= 23) {
				// FLAG_IMMUTABLE is only added from API 23; below that, only FLAG_UPDATE_CURRENT
				// is set.
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(this, NOTIFY_ID, intent, flags));
		}
		manager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * 读取SP中的省(province)、市(city)、区(county)列表，按地区编码归类：
	 * 市编码的前2位为所属省编码的前2位，区编码的前4位为所属市编码的前4位
	 */
	protected void initProvinceDatas() {
		try {
			// Any of the three lists that fails to parse throws JSONException and lands in the
			// catch below.
			JSONArray provinces = new JSONArray(PreferencesUtil.getString(this, "province", "province"));
			JSONArray cities = new JSONArray(PreferencesUtil.getString(this, "city", "city"));
			JSONArray counties = new JSONArray(PreferencesUtil.getString(this, "county", "county"));
			// Clearing first keeps a repeated call from mixing old entries with new ones.
			mCitisDatasMap.clear();
			mDistrictDatasMap.clear();
			mZipcodeDatasMap.clear();
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				mProvinceDatas[i] = province.getString("name");
				// Each province's cities are those whose code starts with the first two characters
				// of the province code; for example, province "110000" gives the prefix "11",
				// which matches city "110100".
				mCitisDatasMap.put(mProvinceDatas[i], namesWithPrefix(cities, prefix(province.getString("code"), 2), null));
			}
			for (int i = 0; i < cities.length(); i++) {
				JSONObject city = cities.getJSONObject(i);
				// Districts match on the first four characters of the city code, and their codes
				// go into mZipcodeDatasMap keyed by name. A later district or city with the same
				// name replaces the earlier entry.
				mDistrictDatasMap.put(city.getString("name"),
						namesWithPrefix(counties, prefix(city.getString("code"), 4), mZipcodeDatasMap));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error the maps keep whatever was filled so far, mProvinceDatas is kept
			// non-null, and no current selection is chosen.
			if (mProvinceDatas == null) {
				mProvinceDatas = new String[0];
			}
			return;
		}
		// Sets the selection to the first province, its first city, and that city's first district
		// with its code; an empty level stops the chain there.
		if (mProvinceDatas.length > 0) {
			mCurrentProviceName = mProvinceDatas[0];
			String[] cityNames = mCitisDatasMap.get(mCurrentProviceName);
			if (cityNames.length > 0) {
				mCurrentCityName = cityNames[0];
				String[] districtNames = mDistrictDatasMap.get(mCurrentCityName);
				if (districtNames != null && districtNames.length > 0) {
					mCurrentDistrictName = districtNames[0];
					mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
				}
			}
		}
	}

	/**
	 * Codes no longer than len are used whole; for example, prefix("5", 2) gives "5", which then
	 * matches every code starting with "5".
	 */
	private static String prefix(String code, int len) {
		return code.length() > len ? code.substring(0, len) : code;
	}

	/**
	 * 编码以prefix开头的条目的名称，codes不为空时同时记下名称对应的编码
	 */
	private static String[] namesWithPrefix(JSONArray array, String prefix, Map<String, String> codes)
			throws JSONException {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String code = item.getString("code");
			// The whole array is scanned on every call, so building the city lists costs one check
			// per province and city pair.
			if (code.startsWith(prefix)) {
				names.add(item.getString("name"));
				if (codes != null) {
					codes.put(item.getString("name"), code);
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}
}
