/*
 * Stand-in for the outside library Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry
 * serves. Written from the app's calls. No statistics are gathered: every method does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignOff() {
	}
}
