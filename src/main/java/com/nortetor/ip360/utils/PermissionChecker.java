/*
 * Wraps a context and tells, for a list of permission names, whether a runtime request is still
 * needed. Four more methods are other names for the same check.
 */
package com.nortetor.ip360.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Whether runtime permissions are still to be granted. */
public class PermissionChecker {
	private final Context context;

	public PermissionChecker(Context context) {
		this.context = context;
	}

	/** True when any of the permissions is not granted. */
	public boolean lacksPermissions(String... permissions) {
		// Stops at the first missing permission. When no permission is passed, the loop is skipped
		// and the answer is false.
		for (String permission : permissions) {
			// The context is the one given at construction, so all checks run against it.
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	public boolean hasMissingPermissions(String... permissions) {
		return lacksPermissions(permissions);
	}

	public boolean needsPermissions(String... permissions) {
		return lacksPermissions(permissions);
	}

	public boolean needsPermission(String... permissions) {
		return lacksPermissions(permissions);
	}

	public boolean needsRequest(String... permissions) {
		return lacksPermissions(permissions);
	}
}
