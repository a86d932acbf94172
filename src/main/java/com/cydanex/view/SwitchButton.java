/*
 * A CompoundButton that paints its own switch: a pill-shaped track, coloured purple when checked
 * and grey otherwise, with a white knob at the right or left end. Clicks toggle the checked state
 * through CompoundButton. The text is not drawn because onDraw does not call super.
 */
package com.cydanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import com.cydanex.R;

/**
 * 开关按钮，点击切换选中状态，画在控件右侧
 */
public class SwitchButton extends CompoundButton {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mSwitchWidth;
	private final int mSwitchHeight;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwitchWidth = dp2px(50);
		mSwitchHeight = dp2px(30);
		setClickable(true);
		setBackgroundColor(Color.TRANSPARENT);
		// Removes the default check mark so that only the switch drawn in onDraw shows.
		setButtonDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mSwitchWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mSwitchHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float right = getWidth() - getPaddingRight();
		// The 50x30dp track sits against the right padding and is centred vertically. Any extra
		// width stays empty on the left.
		float left = right - mSwitchWidth;
		float top = (getHeight() - mSwitchHeight) / 2f;
		float bottom = top + mSwitchHeight;
		float radius = mSwitchHeight / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(isChecked() ? getResources().getColor(R.color.activity_purple) : Color.rgb(0xDD, 0xDD, 0xDD));
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float inset = dp2px(2);
		// The knob radius is half the height minus 2dp. Example at density 2: radius 30 and knob
		// 26, leaving a 4px ring of track colour.
		float cx = isChecked() ? right - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
	}

	private int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
