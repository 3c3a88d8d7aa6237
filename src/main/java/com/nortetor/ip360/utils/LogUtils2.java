package com.nortetor.ip360.utils;

import android.util.Log;

public class LogUtils2 {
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
