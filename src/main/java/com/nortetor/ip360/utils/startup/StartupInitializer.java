package com.nortetor.ip360.utils.startup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.SpUtils;

/**
 * Start-up initialisation run by the splash: the core first, then the SDKs, which only start once
 * the user has agreed to the privacy terms (stored as app_key/app_isFirst_in).
 */
public class StartupInitializer {
	public static void initCore(Context context) {
		// nothing the app needs is prepared before the SDKs yet
	}

	public static void initSdks(Context context) {
		if ((boolean) SpUtils.get(context, "app_key", "app_isFirst_in", 1)) {
			MyApplication.getInstance().onPrivacyAgreed();
		}
	}

	/** A screen drawn black from edge to edge (the keep-awake black screen). */
	public static void prepare(Activity activity) {
		activity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
	}

	/** Hides the status and navigation bars; a swipe from an edge shows them for a moment. */
	public static void apply(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
