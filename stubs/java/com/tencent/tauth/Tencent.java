// Stands in for the Tencent QQ open SDK (com.tencent.tauth, not served): only its install check, answered from the
// packages the device has installed.
package com.tencent.tauth;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** QQ (com.tencent.mobileqq) is installed. */
	public boolean isQQInstalled(Context context) {
		try {
			return context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
