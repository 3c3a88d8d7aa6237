/*
 * Formats a date by pattern with a new Chinese-locale formatter per call, so no formatter is
 * shared.
 */
package com.nortetor.ip360.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
