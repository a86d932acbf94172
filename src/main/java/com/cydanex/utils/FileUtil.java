/*
 * Resolves "data/data/com.cydanex/..." paths, with or without a leading slash, to the app's real
 * data directory and then checks or deletes them. Other paths are used unchanged. Deleting a
 * shared_prefs XML file first empties the matching SharedPreferences, and directories are removed
 * recursively.
 */
package com.cydanex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydanex.BaseActivity;
import com.cydanex.app.CydaNexApplication;

import java.io.File;

/**
 * 文件工具类。"data/data/com.cydanex/..."形式的路径指应用自己的数据目录
 */
public class FileUtil {
	private static final String APP_DATA_PREFIX = "data/data/com.cydanex/";
	private static final String SHARED_PREFS_DIR = "shared_prefs/";

	private static Context getContext() {
		// Prefers the application context and falls back to the activity one. When both are null,
		// paths stay unresolved.
		return CydaNexApplication.applicationContext != null ? CydaNexApplication.applicationContext
				: BaseActivity.context;
	}

	/**
	 * 把应用数据目录下的路径换成本机上的实际路径
	 */
	private static File toFile(String path) {
		String relative = null;
		if (path.startsWith(APP_DATA_PREFIX)) {
			relative = path.substring(APP_DATA_PREFIX.length());
		} else if (path.startsWith("/" + APP_DATA_PREFIX)) {
			// The +1 skips the leading slash. Example: "/data/data/com.cydanex/files/a.txt" gives
			// "files/a.txt", which is then appended to dataDir.
			relative = path.substring(APP_DATA_PREFIX.length() + 1);
		}
		Context context = getContext();
		if (relative == null || context == null) {
			return new File(path);
		}
		return new File(context.getApplicationInfo().dataDir + "/" + relative);
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String path) {
		return toFile(path).exists();
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExists(String path) {
		return isFileExist(path);
	}

	/**
	 * 删除文件，目录连同其中的内容一起删除。删除SharedPreferences文件时同时清空其中的数据
	 */
	public static boolean deleteFile(String path) {
		if (path.startsWith(APP_DATA_PREFIX + SHARED_PREFS_DIR) || path.startsWith("/" + APP_DATA_PREFIX + SHARED_PREFS_DIR)) {
			Context context = getContext();
			// Example: ".../shared_prefs/user.xml" gives the preferences name "user". Clearing
			// through the editor also empties the copy the framework keeps in memory.
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (context != null && name.endsWith(".xml")) {
				SharedPreferences sp = context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE);
				sp.edit().clear().commit();
			}
		}
		return delete(toFile(path));
	}

	private static boolean delete(File file) {
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		// Children go first because File.delete fails on a non-empty directory. Only this file's
		// own result is returned, and child failures are ignored.
		return file.delete();
	}
}
