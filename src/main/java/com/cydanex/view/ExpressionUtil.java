/*
 * Finds emoji codes with a regex and places an ImageSpan over each code whose inner name is a
 * drawable in the app package. Codes without such a drawable stay as text.
 */
package com.cydanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具：把文本中的表情代码(如[smile])换成同名的drawable图片
 */
public class ExpressionUtil {

	/**
	 * 按正则找出文本中的表情代码，代码中括号内的名字有同名drawable时显示为图片，否则保留原文字
	 */
	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		// Patterns compiled here are case-insensitive. dealExpression uses whatever pattern it is
		// given.
		dealExpression(context, spannableString, Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE));
		return spannableString;
	}

	public static void dealExpression(Context context, Spannable spannable, Pattern pattern) {
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			String key = matcher.group();
			// Strips one leading "[" and one trailing "]", so "[smile]" gives "smile".
			// getIdentifier returns 0 when no drawable has that name.
			String name = key.replaceAll("^\\[|\\]$", "");
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				if (bitmap != null) {
					spannable.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
}
