/*
 * Decodes an image stream through BitmapFactory into a single frame, so an animated GIF yields
 * only its first frame with delay 0. It can also check a stream's four-byte header. getFrames
 * stays null until a read succeeds.
 */
package com.cydanex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * gif图片读取，只解出第一帧
 */
public class GifHelper {
	/** 解码成功 */
	public static final int STATUS_OK = 0;
	/** 解码出错 */
	public static final int STATUS_FORMAT_ERROR = 1;

	private GifFrame[] frames;

	public static class GifFrame {
		public Bitmap image;
		/** 帧延时(毫秒) */
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	/**
	 * 读取gif，返回0表示成功，1表示出错
	 */
	public int read(InputStream is) {
		// Cleared first so that a failed read leaves getFrames returning null instead of an
		// earlier result.
		frames = null;
		if (is == null) {
			return STATUS_FORMAT_ERROR;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (bitmap == null) {
			return STATUS_FORMAT_ERROR;
		}
		frames = new GifFrame[] { new GifFrame(bitmap, 0) };
		return STATUS_OK;
	}

	public GifFrame[] getFrames() {
		return frames;
	}

	/**
	 * 是否以"GIF8"开头
	 */
	public boolean isGif(InputStream is) {
		if (is == null) {
			return false;
		}
		byte[] header = new byte[4];
		try {
			int n = 0;
			// InputStream.read may return fewer bytes than asked, so this loops until all four
			// arrive or the stream ends. The bytes are consumed, and the stream is not reset.
			while (n < header.length) {
				int len = is.read(header, n, header.length - n);
				if (len == -1) {
					return false;
				}
				n += len;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
	}
}
