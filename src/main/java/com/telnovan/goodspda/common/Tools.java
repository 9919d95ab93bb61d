package com.telnovan.goodspda.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time texts: screens show dates as yyyy-MM-dd and send them as yyyyMMdd; file names and
 * record times use yyyyMMddHHmmss.
 */
public class Tools {
	/** Days before today that a default search range starts. */
	private static final int LAST_DAYS = 7;

	public static String getCurrentDate() {
		return getFormatTime("yyyy-MM-dd");
	}

	public static String getLastDate() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -LAST_DAYS);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A shown date (yyyy-MM-dd) in the form requests carry (yyyyMMdd). */
	public static String getDate(String date) {
		return date.replace("-", "");
	}

	public static String getCurrentTime() {
		return getFormatTime("yyyyMMddHHmmss");
	}

	public static String getFormatTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Now moved by the given number of days, in the getCurrentTime format. */
	public static String getTimeByNum(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
	}
}
