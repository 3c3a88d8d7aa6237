// Stands in for the Douyin open SDK (com.bytedance.sdk.open.douyin, not served): sharing is supported when Douyin
// (com.ss.android.ugc.aweme) is among the packages the device has installed.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
	private static DouYinOpenConfig config;

	public static boolean init(DouYinOpenConfig openConfig) {
		config = openConfig;
		return config != null;
	}

	/** The API for the activity; null before init, as the SDK answers. */
	public static DouYinOpenApi create(final Activity activity) {
		if (config == null) {
			return null;
		}
		return () -> {
			try {
				return activity.getPackageManager().getPackageInfo("com.ss.android.ugc.aweme", 0) != null;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		};
	}
}
