/*
 * Formats epoch-millisecond times with a new SimpleDateFormat on each call, in the default time
 * zone, as compact yyyyMMdd day stamps or yyyy-MM-dd dates.
 */
package net.brarinex.easywalking.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String formatDayStamp(long currTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(currTime);
	}

	public static String formatDate(long currTime, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(currTime));
	}

	public static String toDateString(long currTime) {
		return formatDate(currTime, "yyyy-MM-dd");
	}

	/**
	 * Uses Calendar numbering, where 1 is Sunday and 7 is Saturday.
	 */
	public static int currentDayOfWeek() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
}
