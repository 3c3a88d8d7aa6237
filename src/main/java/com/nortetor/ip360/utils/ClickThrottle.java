package com.nortetor.ip360.utils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/** Drops repeated taps: a tap within the given time after the last one that counted is too fast. */
public class ClickThrottle {
	private static long lastClick = Long.MIN_VALUE / 2;
	/** The last Alipay result: paid or not. */
	public static boolean paySucceeded;

	public static synchronized boolean isFastClick(int ms) {
		long now = SystemClock.elapsedRealtime();
		// a clock not past the last tap (restarted) starts afresh
		if (now > lastClick && now - lastClick < ms) {
			return true;
		}
		lastClick = now;
		return false;
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isThrottled(long ms) {
		return isFastClick((int) ms);
	}
}
