/*
 * Null-safe emptiness checks: isEmpty looks only at length, while isBlank also counts
 * whitespace-only text as empty.
 */
package com.nortetor.ip360.utils;

public class StringUtils {
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/** null, empty or only whitespace. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
