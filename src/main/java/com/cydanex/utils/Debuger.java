/*
 * Static wrappers over android.util.Log warnings and errors, using a fixed tag in the one-argument
 * form, plus a short Toast helper.
 */
package com.cydanex.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debuger {
	private static final String TAG = "Debuger";

	public static void log_w(String msg) {
		Log.w(TAG, msg);
	}

	public static void log_w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void log_e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
