/*
 * Both real queries read the active network from ConnectivityManager, and a missing service or no
 * active network counts as disconnected. Every other method delegates, directly or through
 * another, to one of the two.
 */
package com.nortetor.ip360.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's network state; network type 1 Wi-Fi, 0 mobile (any other connected type), -1 none. */
public class NetworkUtils {
	/** A network is up and connected. */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null; treating that as no network gives false instead of
		// throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isConnected(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isConnected(context);
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting also gives -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Ethernet, for example, yields 0 here too.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	public static boolean isWifiConnected(Context context) {
		return getNetworkType(context) == 1;
	}

	public static boolean isWifi(Context context) {
		return isWifiConnected(context);
	}
}
