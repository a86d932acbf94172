/*
 * Shows a short toast from any thread. On the main thread it shows at once; otherwise it posts to
 * a Handler on the main looper, because Toast needs a looper thread.
 */
package com.cydanex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void showToastbyString(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showToast(Context context, String text) {
		showToastbyString(context, text);
	}
}
