/*
 * Reads and writes string values in a named private SharedPreferences file, and ints in the app's
 * default preferences. Writes use commit, which writes synchronously, and its result is ignored.
 */
package com.cydanex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具类，fileName为SharedPreferences的文件名
 */
public class PreferencesUtil {

	public static String getString(Context context, String key, String fileName) {
		return getString(context, key, "", fileName);
	}

	public static String getString(Context context, String key, String defValue, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void putString(Context context, String key, String value, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 保存到默认的SharedPreferences
	 */
	public static void putInt(Context context, String key, int value) {
		// The default preferences are a separate file from any named one, so an int saved here
		// cannot be read through a fileName argument.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(key, value).commit();
	}
}
