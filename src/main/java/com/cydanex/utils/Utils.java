/*
 * Static helpers: a connectivity check, starting an Activity, an error toast, the screen size in
 * pixels, and a full-screen confirm/cancel popup whose buttons call a SelectPop.
 */
package com.cydanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.R;

public class Utils {

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null and counts as unavailable. A network that
		// exists but is not yet connected also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 打开Activity
	 */
	public static void start_Activity(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		activity.startActivity(intent);
	}

	/**
	 * 显示错误信息
	 */
	public static void showError(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 屏幕宽高，[0]为宽，[1]为高
	 */
	public static int[] windowXY(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 弹出确认/取消窗口，layoutRes中须有tvContentPop、btnOk和btnCancel
	 */
	public static void showSelectPop(Context context, int layoutRes, String msg, final SelectPop selectPop) {
		View view = View.inflate(context, layoutRes, null);
		// The layout must contain tvContentPop, btnOk and btnCancel. Any missing id makes
		// findViewById return null, and the call that follows throws.
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(msg);
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the popup takes touch and key input away from the window below. The
		// translucent drawable fills the screen around the content.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
		// Assigned before the buttons are wired so that ok and cancel can dismiss this popup.
		selectPop.popupWindow = popupWindow;
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPop.ok();
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPop.cancel();
			}
		});
		// context must be an Activity, or this cast fails. The popup is centred over the decor
		// view.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
