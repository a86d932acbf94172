/*
 * Measures to its full content height by passing an AT_MOST spec with a huge size in place of the
 * parent's height spec.
 */
package com.cydanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、按内容撑开高度的ListView(放在ScrollView里用)
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size must fit in the 30 bits MeasureSpec leaves after the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
