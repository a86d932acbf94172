/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.util.EMLog), which no registry serves.
 * Written from the app's calls: EMLog.d(String, String) and EMLog.e(String, String).
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {
	/** Set by EMChat.setDebugMode(boolean); debug lines are written only while it is true. */
	public static boolean debugMode = true;

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
