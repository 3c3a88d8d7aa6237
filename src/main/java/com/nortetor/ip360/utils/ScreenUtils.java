/*
 * Reads the context's display metrics for pixel width, height and density, and sets the fullscreen
 * window flag on an activity.
 */
package com.nortetor.ip360.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/** Screen size in pixels and dp conversion. */
public class ScreenUtils {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** The screen without the status bar. */
	public static void setFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
