/*
 * Wraps text in a Spannable and passes it with a bracket pattern to ExpressionUtil, which sets
 * image spans in place.
 */
package com.cydanex.utils;

import android.content.Context;
import android.text.Spannable;

import com.cydanex.view.ExpressionUtil;

import java.util.regex.Pattern;

/**
 * 把文本中的表情代码换成表情图片
 */
public class SmileUtils {
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
	/**
	 * Matches "[", one or more characters other than "]", then "]". For example, it finds
	 * "[smile]" in "hi [smile]!".
	 */
	private static final Pattern SMILE_PATTERN = Pattern.compile("\\[[^\\]]+\\]");

	/**
	 * 表情代码([名字])有同名drawable时显示为图片，其余文字不变
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text);
		ExpressionUtil.dealExpression(context, spannable, SMILE_PATTERN);
		return spannable;
	}
}
