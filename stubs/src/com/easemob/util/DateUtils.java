/*
 * Stand-in for the outside chat SDK (com.easemob 2.x, com.easemob.util.DateUtils), which no registry serves.
 * Written from the app's calls: DateUtils.getTimestampString(Date), the time shown in conversation lists.
 */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * "HH:mm" for today, "昨天 HH:mm" for yesterday, "M月d日 HH:mm" within this year,
	 * else "yyyy年M月d日 HH:mm".
	 */
	public static String getTimestampString(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern;
		if (sameDay(then, now)) {
			pattern = "HH:mm";
		} else {
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(then, yesterday)) {
				pattern = "昨天 HH:mm";
			} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				pattern = "M月d日 HH:mm";
			} else {
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
