/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.util.PathUtil), which no registry serves.
 * Written from the app's calls: PathUtil.getInstance().getImagePath(), the folder of chat images.
 */
package com.easemob.util;

import android.content.Context;
import android.os.Environment;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	/** The chat image folder: the app's external files folder "image" (made if missing). */
	public File getImagePath() {
		Context context = EMChat.getInstance().getAppContext();
		File dir = context == null ? null : context.getExternalFilesDir("image");
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "image");
			dir.mkdirs();
		}
		return dir;
	}
}
