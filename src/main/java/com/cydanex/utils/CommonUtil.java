/*
 * Static GIF helpers; each call creates a new GifHelper and reads the given stream.
 */
package com.cydanex.utils;

import java.io.InputStream;

public class CommonUtil {

	/**
	 * gif解码
	 */
	public static GifHelper.GifFrame[] getGif(InputStream is) {
		GifHelper gifHelper = new GifHelper();
		int status = gifHelper.read(is);
		// 0 表示解码成功
		if (status == 0) {
			return gifHelper.getFrames();
		} else {
			return null;
		}
	}

	/**
	 * 判断是否是gif图片
	 */
	public static boolean isGif(InputStream is) {
		GifHelper gifHelper = new GifHelper();
		return gifHelper.isGif(is);
	}
}
