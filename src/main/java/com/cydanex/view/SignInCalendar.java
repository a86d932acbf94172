/*
 * Draws one month: a title row, a row of weekday names, then day numbers in seven equal columns.
 * Today gets a filled circle when the shown month is the current one. The constructor sets year
 * and month to now, and onMeasure and onDraw share the same header, week-row and cell sizes.
 */
package com.cydanex.view;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 签到日历：显示本月的日期，今天高亮
 */
public class SignInCalendar extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_PURPLE = Color.parseColor("#9362EF");

	/** 当前显示的年、月(月从0起) */
	private int year;
	private int month;

	private float density;
	private Paint textPaint;
	private Paint todayPaint;

	public SignInCalendar(Context context) {
		this(context, null);
	}

	public SignInCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * density);
		todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		todayPaint.setColor(COLOR_PURPLE);
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
	}

	private int getHeaderHeight() {
		return (int) (48 * density);
	}

	private int getWeekHeight() {
		return (int) (32 * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (320 * density), widthMeasureSpec);
		// Six rows cover the worst case: a 31-day month starting on Saturday puts day 31 at index
		// 6+30=36, which is row 5. Example at density 2 with no width limit: width 640, cell 91,
		// height 96+64+546=706.
		int cell = width / 7;
		int height = getHeaderHeight() + getWeekHeight() + cell * 6;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getWidth() / 7f;
		int header = getHeaderHeight();
		int week = getWeekHeight();

		// 标题：2016年2月
		textPaint.setColor(COLOR_PURPLE);
		textPaint.setFakeBoldText(true);
		// Subtracting half of descent+ascent moves the baseline so that the text's vertical middle
		// sits on the row centre.
		float titleY = header / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(year + "年" + (month + 1) + "月", getWidth() / 2f, titleY, textPaint);
		textPaint.setFakeBoldText(false);

		// 星期
		textPaint.setColor(Color.parseColor("#666666"));
		float weekY = header + week / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cell * i + cell / 2, weekY, textPaint);
		}

		// 日期
		Calendar c = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, the month and day 1 decide
		// DAY_OF_WEEK.
		c.clear();
		c.set(year, month, 1);
		// SUNDAY is 1, so Sunday maps to column 0, matching WEEK[0]. Example: a month starting on
		// Tuesday (3) gives column 2, and day 10 has index 11, which is column 4, row 1.
		int firstColumn = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		boolean thisMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month;
		for (int day = 1; day <= days; day++) {
			int index = firstColumn + day - 1;
			float cx = cell * (index % 7) + cell / 2;
			float cy = header + week + cell * (index / 7) + cell / 2;
			if (thisMonth && today.get(Calendar.DAY_OF_MONTH) == day) {
				canvas.drawCircle(cx, cy, cell * 0.4f, todayPaint);
				// textPaint is shared, so every branch sets its colour before drawing.
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.parseColor("#333333"));
			}
			canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
