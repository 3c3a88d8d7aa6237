package com.nortetor.ip360.utils;

import android.app.Activity;
import android.widget.Toast;

/** The black screen's hint on how to leave it, given once. */
public class ScreenHelper {
	private static final String FILE = "app_key";
	private static final String KEY = "screen_black_prompted";

	public static boolean shouldPrompt(Activity activity) {
		return !(boolean) SpUtils.get(activity, FILE, KEY, 1);
	}

	public static void prompt(Activity activity) {
		Toast.makeText(activity, "左右滑动屏幕可关闭黑屏", Toast.LENGTH_LONG).show();
		SpUtils.put(activity, FILE, KEY, true);
	}
}
