/*
 * Off the main thread, makes sure the thumbnail file exists, downloading it from the remote
 * address if it is missing, then decodes it downscaled. onPostExecute, on the main thread, caches
 * the bitmap under the thumbnail path and shows it. The fields set in doInBackground are read in
 * onPostExecute, so each instance serves a single run.
 */
package com.cydanex.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cydanex.utils.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 加载收到的聊天图片的缩略图。参数依次为：缩略图本地路径、原图本地路径、原图远程地址、
 * ChatType、ImageView、Activity、EMMessage(这里用到第1、3、5个)。
 * 本地没有缩略图时先把远程图片下载到缩略图路径，再缩小解码，放入ImageCache并显示。
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	private static final int THUMBNAIL_SIZE = 160;

	private String thumbnailPath;
	private ImageView iv;

	@Override
	protected Bitmap doInBackground(Object... args) {
		thumbnailPath = (String) args[0];
		String remotePath = (String) args[2];
		iv = (ImageView) args[4];
		File file = new File(thumbnailPath);
		// A missing file with no remote address gives a null result, and the image view is left as
		// it was.
		if (!file.exists() && remotePath != null) {
			download(remotePath, file);
		}
		if (file.exists()) {
			return decodeScaleImage(thumbnailPath);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		if (image != null) {
			ImageCache.getInstance().put(thumbnailPath, image);
			iv.setImageBitmap(image);
			iv.setClickable(true);
		}
	}

	private static void download(String url, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(url).openStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download deletes the partial file, so the exists check below skips it.
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按缩略图大小缩小解码
	 */
	private static Bitmap decodeScaleImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Keeps doubling the sample size while both sides would stay at least 160 px: a 1000 x 700
		// image gets sample size 4 and decodes to 250 x 175.
		while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE
				&& options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
