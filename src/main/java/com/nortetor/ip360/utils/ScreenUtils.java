package com.nortetor.ip360.utils;

import android.content.Context;

/** Screen size and dp conversion. */
public class ScreenUtils {
	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
