package com.nortetor.ip360.utils;

/** Guards for server answers and user input. */
public class ResponseUtils {
	/** null, or an empty text. */
	public static boolean isEmpty(Object value) {
		return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
	}

	/** No answer to read. */
	public static boolean isError(Object response) {
		return response == null;
	}

	/** 6 to 18 characters, letters and digits, at least one of each. */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,18}$");
	}
}
