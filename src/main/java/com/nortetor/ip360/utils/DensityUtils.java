/*
 * Density conversion from the application context, needing no activity.
 */
package com.nortetor.ip360.utils;

import android.content.res.Resources;

import com.nortetor.ip360.application.MyApplication;

/** dp to pixels with the app's display density. */
public class DensityUtils {
	public static Resources getResources() {
		return MyApplication.getContext().getResources();
	}

	public static int dp2px(int dp) {
		float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5,
		// which is 5 px.
		return (int) (dp * density + 0.5f);
	}
}
