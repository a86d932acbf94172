/*
 * Camera photo helpers. createImageFile makes a uniquely named JPEG in the public Pictures
 * directory and records its path. galleryAddPic asks the media scanner to index a file,
 * deleteTempFile removes one, and getRoundedCornerBitmap masks a bitmap's corners.
 */
package com.cydanex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照图片的工具类
 */
public class PictureUtil {
	/** 最近一次createImageFile()创建的图片路径 */
	public static String mCurrentPhotoPath;

	/**
	 * 在相册目录中创建一个拍照用的图片文件
	 */
	public static File createImageFile() throws IOException {
		// The name is "JPEG_" plus the year, month and day, "_", then hour, minute and second.
		// createTempFile adds random characters and ".jpg", so two photos in one second still get
		// different files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
		// This is overwritten on every call, so it holds only the latest file.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 把图片加入系统相册
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 删除临时图片
	 */
	public static void deleteTempFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle acts as a mask. SRC_IN keeps source pixels only where the
		// destination is already opaque, which leaves the corners transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
