package com.nortetor.ip360.utils;

import android.os.SystemClock;

/** Drops repeated taps: a tap within the given time after the last one that counted is too fast. */
public class ClickThrottle {
	private static long lastClick = Long.MIN_VALUE / 2;

	public static synchronized boolean isFastClick(int ms) {
		long now = SystemClock.elapsedRealtime();
		// a clock not past the last tap (restarted) starts afresh
		if (now > lastClick && now - lastClick < ms) {
			return true;
		}
		lastClick = now;
		return false;
	}

	public static boolean isThrottled(long ms) {
		return isFastClick((int) ms);
	}
}
