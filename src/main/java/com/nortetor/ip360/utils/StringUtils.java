package com.nortetor.ip360.utils;

public class StringUtils {
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
