package com.nortetor.ip360.utils.appclean;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether an app with no SDK of its own to ask (named by key) is installed on the device. */
public class MiniAppChecker {
	public static boolean isInstalled(Context context, String key) {
		String packageName = "kwai_app".equals(key) ? "com.smile.gifmaker"
				: "taobao_app".equals(key) ? "com.taobao.taobao" : key;
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
