package com.nortetor.ip360.utils.startup;

import android.content.Context;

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
}
