/*
 * Index strip for a list: A to Z plus "#" are drawn in equal-height rows. dispatchTouchEvent turns
 * the touch height into a row; when the row changes it tells the listener, shows the letter in the
 * optional popup TextView and redraws that row highlighted. Lifting or cancelling the touch clears
 * the highlight, the tinted background and the popup.
 */
package com.cydanex.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的A-Z字母索引条,触摸时回调当前字母,并在弹出的TextView中显示
 */
public class SideBar extends View {
	// 触摸事件
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 26个字母
	private static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	/**
	 * Row currently highlighted, or -1 when no finger is down.
	 */
	private int choose = -1;// 选中
	private Paint paint = new Paint();

	private TextView mTextDialog;

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	/**
	 * 画出字母
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: 27 rows in 540 px gives 20 px each, and any remainder stays blank at
		// the bottom.
		int singleHeight = height / b.length;// 每一个字母的高度

		for (int i = 0; i < b.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
			// 选中的状态
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// Baseline at the bottom of row i, so row 0 of a 20 px row draws at y 20.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
			// Reset on each pass so the highlight colour and fake bold do not carry over to the
			// next letter.
			paint.reset();// 重置画笔
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		// 点击y坐标所占总高度的比例*b数组的长度就等于点击b中的个数
		final int c = (int) (y / getHeight() * b.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundColor(0x33000000);
			// c is the touch's share of the height times 27: in a 540 px view y 105 gives 5.25,
			// truncated to 5, "F". Only a new row inside 0..26 fires the listener, so sliding
			// within one row calls it once.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returns true for every action so this view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * 向外公开的方法
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 接口
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

}
