package app.timer;

import android.os.SystemClock;

/**
 * The evidence clock: whole seconds since the server's time was received, on the monotonic clock, so that
 * serverTime + now() * 1000 is the server's time now whatever the device clock says. The server stamped its time
 * between markStart (request sent) and markEnd (answer received): the mark is the middle of the two.
 */
public class ServerTime {
	private static long start = -1;
	private static long mark = SystemClock.elapsedRealtime();

	/** The request for the server's time goes out. */
	public static void markStart() {
		start = SystemClock.elapsedRealtime();
	}

	/** The server's time arrived. */
	public static void markEnd() {
		long end = SystemClock.elapsedRealtime();
		mark = start < 0 ? end : start + (end - start) / 2;
		start = -1;
	}

	public static int now() {
		return (int) getOffsetSeconds();
	}

	public static long getOffsetSeconds() {
		return (SystemClock.elapsedRealtime() - mark) / 1000;
	}

	public static long elapsedSeconds() {
		return getOffsetSeconds();
	}
}
