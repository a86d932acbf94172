/*
 * Starts process-wide services when the application is created: analytics settings, the xUtils
 * library, a database configuration and the chat SDK with a receiver for incoming calls. The
 * database config is kept in a static field that getDaoConfig returns, and the instance and
 * context are stored in statics for other code to reach.
 */
package com.cydanex.app;

import aSimpleCache.ACache;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.cydanex.receiver.CallReceiver;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.x;

public class CydaNexApplication extends Application {
	private ACache cache;
	private static CydaNexApplication instance;
	public static Context applicationContext;
	public static DbManager.DaoConfig daoConfig;
	private CallReceiver callReceiver;
	@Override
	public void onCreate() {
		super.onCreate();
			MobclickAgent.setDebugMode(true);
		applicationContext = this;
		MobclickAgent.setScenarioType(applicationContext , MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.setSessionContinueMillis(20);
		instance = this;
		System.out.println("执行application");
		x.Ext.init(instance);
		// When the userInfo preferences file exists, the database is named after the stored mid
		// value, e.g. mid 42 gives 42.db; otherwise a default DaoConfig with no name set here is
		// used.
		if (FileUtil
				.isFileExists("data/data/com.cydanex/shared_prefs/userInfo.xml")) {
			System.out.println("拿出的mid===========>"
					+ PreferencesUtil.getString(applicationContext, "mid",
							"userInfo"));
			daoConfig = new DbManager.DaoConfig()
					.setDbName(
							PreferencesUtil.getString(applicationContext, "mid",
									"userInfo")
									+ ".db").setDbVersion(1)
					.setDbUpgradeListener(new DbManager.DbUpgradeListener() {

						@Override
						public void onUpgrade(DbManager db, int oldVersion,
								int newVersion) {
						}
					});
		} else {
			daoConfig = new DbManager.DaoConfig();
		}
		/** 初始化easemob sdk */
		EMChat.getInstance().init(getApplicationContext());
		// Must follow the applicationContext assignment, because the receiver is registered
		// through that static field.
		initVoiceCallListener();
		EMChat.getInstance().setDebugMode(false);// 在做打包混淆时，要关闭debug模式，避免消耗不必要的资源
	}
	
	public DbManager.DaoConfig getDaoConfig() {
		return daoConfig;
	}

	public static CydaNexApplication getInstance() {
		return instance;
	}
	private void initVoiceCallListener() {
		// register rtc voice call action
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
		// Reuses an existing receiver object instead of building a new one.
		if (callReceiver == null) {
		    callReceiver = new CallReceiver();
		}
		applicationContext.registerReceiver(callReceiver, callFilter);
		System.out.println("注册了实时语音的广播");
	}
}
