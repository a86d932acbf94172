/*
 * Maps each Chinese character in a string to the lowercase first letter of its pinyin, found from
 * the character's GB2312 area-position code, and leaves other characters unchanged; getInstance
 * returns one shared instance.
 */
package com.cydanex.sortlistview;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音,用于按首字母排序和搜索。
 * GB2312一级汉字按拼音排列,由汉字的区位码落在哪个区间得到拼音首字母。
 */
public class CharacterParser {
	/** 各拼音首字母在GB2312中开始的区位码,最后一个是一级汉字的结束 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * There is no i, u or v, so letter i pairs with the code range from SEC_POS_VALUE[i] up to
	 * SEC_POS_VALUE[i+1].
	 */
	private static final char[] FIRST_LETTER = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把字符串中的汉字换成拼音首字母(小写),其他字符不变
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must not be null; an empty string gives an empty result.
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}

	private char convert(char ch) {
		if (ch < 0x80) {
			return ch;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(ch).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return ch;
		}
		if (bytes.length < 2) {// 不是GB2312中的字
			return ch;
		}
		// Each byte minus 160 gives the area and the position: bytes 0xB0 0xA1 give 16*100+1 =
		// 1601.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		// 1601 falls in the range [1601, 1637) and returns 'a'; a code outside every range falls
		// through and the character is kept.
		for (int i = FIRST_LETTER.length - 1; i >= 0; i--) {
			if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER[i];
			}
		}
		return ch;// 符号和二级汉字
	}
}
