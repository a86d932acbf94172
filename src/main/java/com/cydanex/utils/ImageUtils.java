/*
 * Builds the local thumbnail path of a received chat image from its remote URL.
 */
package com.cydanex.utils;

import com.easemob.util.PathUtil;

/**
 * 聊天图片的本地路径
 */
public class ImageUtils {

	/**
	 * 收到图片的缩略图在本地的保存路径：图片目录下 "th" + 远程缩略图的文件名
	 */
	public static String getThumbnailImagePath(String thumbRemoteUrl) {
		// Example: ".../abc.jpg" becomes the image directory plus "/thabc.jpg".
		String thumbImageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1);
		return PathUtil.getInstance().getImagePath() + "/" + "th" + thumbImageName;
	}
}
