/*
 * Adapts a text-only WheelAdapter to WheelViewAdapter by forwarding the count and each item's
 * string to it; WheelViews.setAdapter wraps its argument this way.
 */
package com.cydanex.timeSelect;

import android.content.Context;

/**
 * 把旧式的WheelAdapter包装成WheelViewAdapter，供WheelViews.setAdapter使用
 */
public class AdapterWheel extends AbstractWheelTextAdapter {

	private WheelAdapter adapter;

	public AdapterWheel(Context context, WheelAdapter adapter) {
		super(context);
		this.adapter = adapter;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return adapter.getItem(index);
	}

	@Override
	public int getItemsCount() {
		return adapter.getItemsCount();
	}
}
