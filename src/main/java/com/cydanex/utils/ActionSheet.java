/*
 * Shows a list of choices in a dialog pinned to the bottom of the screen, with one full-width
 * button per item followed by a cancel button. Callers set the items, listener, cancel title and
 * outside-touch behaviour first, because showMenu reads these fields only when it builds the view.
 * Tapping an item closes the dialog and then reports the item's index, while cancel only closes
 * it.
 */
package com.cydanex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 从底部弹出的菜单
 */
public class ActionSheet {
	private Activity activity;
	/**
	 * Each addItems call appends and nothing clears the list, so positions count across calls:
	 * addItems("A","B") then addItems("C") gives C position 2.
	 */
	private List<String> items = new ArrayList<String>();
	private String cancelTitle = "取消";
	private boolean cancelableOnTouchOutside = true;
	private MenuItemClickListener itemClickListener;
	private Dialog dialog;

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	public ActionSheet(Activity activity) {
		this.activity = activity;
	}

	public void setCancelButtonTitle(String title) {
		cancelTitle = title;
	}

	public void addItems(String... titles) {
		items.addAll(Arrays.asList(titles));
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		cancelableOnTouchOutside = cancelable;
	}

	public void showMenu() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final local so each anonymous listener keeps its own index rather than
			// the loop variable.
			final int position = i;
			Button button = createButton(items.get(i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMenu();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
			layout.addView(button);
		}
		Button cancel = createButton(cancelTitle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});
		layout.addView(cancel);

		// Kept in the field so dismissMenu, called from the button listeners, closes the dialog
		// shown here.
		dialog = new Dialog(activity);
		// Must run before setContentView, since a window feature cannot be requested once content
		// is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The transparent window background and MATCH_PARENT width let the white button column
		// span the screen edge to edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private void dismissMenu() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private Button createButton(String text) {
		Button button = new Button(activity);
		button.setText(text);
		button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}
}
