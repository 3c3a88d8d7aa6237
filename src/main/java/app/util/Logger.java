/*
 * Writes debug lines to the Android log under "IP360" or a given tag; a null message prints
 * "null".
 */
package app.util;

import android.util.Log;

/** Debug log of the app. */
public class Logger {
	private static final String TAG = "IP360";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String msg) {
		debug(msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
