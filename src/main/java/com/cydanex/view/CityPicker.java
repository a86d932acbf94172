/*
 * An empty LinearLayout subclass with only the XML-inflation constructor and no behaviour of its
 * own.
 */
package com.cydanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 省市区选择控件（完善信息页只声明了这个类型的字段，选择用的是弹窗里的三个WheelView）
 */
public class CityPicker extends LinearLayout {

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
