/*
 * Holds the popup assigned by Utils.showSelectPop. A subclass that overrides ok or cancel must
 * call super, or the popup stays open.
 */
package com.cydanex.utils;

import android.widget.PopupWindow;

/**
 * 确认/取消弹窗的回调，由Utils.showSelectPop显示。ok()和cancel()都会关闭弹窗
 */
public class SelectPop {
	PopupWindow popupWindow;

	public void ok() {
		dismiss();
	}

	public void cancel() {
		dismiss();
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
