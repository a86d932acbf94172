/*
 * Keeps at most one static loading dialog. showDialog closes any earlier dialog first, and
 * dismissDialog clears the reference so the Context is no longer held.
 */
package com.cydanex.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {
	private static ProgressDialog dialog;

	public static void showDialog(Context context) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
