package com.nortetor.ip360.utils;

import android.util.Log;

/** The app's debug log (Android log, tag IP360). */
public class LogUtils {
	private static final String TAG = "IP360";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String msg) {
		log(msg);
	}

	public static void debug(String msg) {
		log(msg);
	}
}
