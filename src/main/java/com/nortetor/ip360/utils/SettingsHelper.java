/*
 * Each getInstance call wraps the context in a new helper, and openSettings starts this package's
 * system details screen through it.
 */
package com.nortetor.ip360.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens this app's page in the system settings (where permissions are granted). */
public class SettingsHelper {
	private final Context context;

	private SettingsHelper(Context context) {
		this.context = context;
	}

	public static SettingsHelper getInstance(Context context) {
		return new SettingsHelper(context);
	}

	public void openSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + context.getPackageName()));
		// Starting an activity from a non-Activity context needs a new task, so the flag is added
		// only then.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
