/*
 * Built per activity through from(); jumpPermissionPage then starts the settings screen from that
 * activity.
 */
package com.nortetor.ip360.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the system page where the user grants this app its permissions. */
public class PermissionPageUtils {
	private final Activity activity;

	private PermissionPageUtils(Activity activity) {
		this.activity = activity;
	}

	public static PermissionPageUtils from(Activity activity) {
		return new PermissionPageUtils(activity);
	}

	public void jumpPermissionPage() {
		// The package-scheme URI made from this app's package name selects whose details page
		// opens; the activity is not told what changes.
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null)));
	}
}
