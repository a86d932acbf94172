/*
 * A process-wide LRU cache of bitmaps keyed by string, created lazily by the synchronized
 * getInstance. The limit and each entry's size are both in kilobytes.
 */
package com.cydanex.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天图片缩略图的内存缓存，以缩略图本地路径为key
 */
public class ImageCache {
	private static ImageCache imageCache = null;
	private LruCache<String, Bitmap> cache = null;

	private ImageCache() {
		// 使用最大可用内存的1/8作为缓存大小(单位KB)
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		cache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Example: a 200x200 ARGB_8888 bitmap has 800 row bytes, so 800*200/1024 = 156 KB.
				// A bitmap under 1 KB counts as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	public Bitmap put(String key, Bitmap value) {
		return cache.put(key, value);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}
}
