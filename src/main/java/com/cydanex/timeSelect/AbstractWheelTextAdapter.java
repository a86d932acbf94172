/*
 * Base wheel adapter whose items are single-line, centred TextViews; subclasses supply only the
 * text and the item count. getItem reuses a TextView passed back as convertView and styles only
 * the views it makes itself, and data observers are kept in a DataSetObservable.
 */
package com.cydanex.timeSelect;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器的基类：每一项是一个居中的TextView，文字由子类的getItemText给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 文字颜色 */
	private static final int TEXT_COLOR = Color.parseColor("#333333");
	/** 文字大小(sp) */
	private static final int TEXT_SIZE = 18;
	/** 每项上下留白(dp) */
	private static final int PADDING = 8;

	protected Context context;
	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 第index项显示的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null, which WheelViews skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view;
		// A reused view keeps the styling it got when it was made, so only its text is set again.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			view.setTextColor(TEXT_COLOR);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
			view.setSingleLine(true);
			// The dp padding is turned into pixels: 8 dp at density 2 gives 16 px above and below.
			int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, padding, 0, padding);
		}
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
