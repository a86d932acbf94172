/*
 * Wheel adapter over an array: the count is the array length, and each item's text is its
 * toString, with null elements giving null text.
 */
package com.cydanex.timeSelect;

import android.content.Context;

/**
 * 数组滚轮适配器
 * @param <T> 元素类型，显示其toString()
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? null : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
