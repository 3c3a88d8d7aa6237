package com.nortetor.ip360.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app may record audio (devices before runtime permissions). */
public class AudioPermissionUtils {
	public static boolean hasPermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED;
	}
}
