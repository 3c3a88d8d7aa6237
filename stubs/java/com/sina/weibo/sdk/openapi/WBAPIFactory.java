// Stands in for the Weibo SDK (com.sina.weibo.sdk, not served): the install check answers from the packages the
// device has installed (com.sina.weibo).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WBAPIFactory {
	public static IWBAPI createWBAPI(final Context context) {
		return () -> {
			try {
				return context.getPackageManager().getPackageInfo("com.sina.weibo", 0) != null;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		};
	}
}
