package com.nortetor.ip360.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class StatusBarUtils {
	/** Colours the status bar; with darkText false its icons are drawn light on the colour. */
	public static void setStatusBarColor(Activity activity, boolean darkText, int colorRes) {
		Window window = activity.getWindow();
		window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
