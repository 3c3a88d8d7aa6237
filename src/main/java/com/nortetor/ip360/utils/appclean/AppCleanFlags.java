package com.nortetor.ip360.utils.appclean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/** The device state the capture-environment check reads, and flags the screen recording shares. */
public class AppCleanFlags {
	/** The recording's environment check is under way (written by the recording screen). */
	public static boolean checking;
	/** The recording service opens the preview when it ends. */
	public static boolean showPreview = true;

	public static boolean isRooted() {
		return RootChecker.isRooted();
	}

	public static boolean isDeveloperOptionsEnabled(Context context) {
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
	}

	/** A VPN tunnel interface is up. */
	public static boolean isVpnInterfaceActive() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName()))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** The active network goes through a VPN. */
	public static boolean isVpnConnected(ConnectivityManager manager) {
		Network network = manager == null ? null : manager.getActiveNetwork();
		NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
		return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
	}

	/** A global HTTP proxy is set on the device. */
	public static boolean isProxyEnabled(Context context) {
		String proxy = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);
		return proxy != null && !proxy.isEmpty() && !":0".equals(proxy);
	}
}
