/*
 * Text-only wheel adapter for the integers from minValue to maxValue inclusive: 0 to 59 gives 60
 * items, and index 5 reads "5".
 */
package com.cydanex.timeSelect;

/**
 * 数字滚轮适配器：从minValue到maxValue的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the widest value, plus one for a minus sign: -12 to 5 gives 2 + 1
		// = 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
