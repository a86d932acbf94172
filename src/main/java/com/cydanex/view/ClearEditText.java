/*
 * An EditText that listens to its own focus and text changes. Its right compound drawable shows
 * only while the field is focused and not empty, and a tap ending on that drawable clears the
 * text.
 */
package com.cydanex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cydanex.R;

/**
 * 带清除按钮的输入框，有内容时右边显示删除图标，点击清空
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable. One set in XML is reused; otherwise the default selector
		// is used. Example: 40px text gives a 48px square icon. Bounds must be set here because
		// setCompoundDrawables uses them as given.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		}
		int size = (int) (getTextSize() * 1.2f);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-null right drawable means the icon is showing. The tap counts when x lies between
		// the start of the right padding including the icon and the plain right padding. super
		// still runs for normal cursor handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Kept so that onTextChanged shows the icon only while focused. Setting another focus
		// listener from outside replaces this one, and the icon then stops following focus.
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			// The setText("") in onTouchEvent passes through here with length 0, which hides the
			// icon.
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
