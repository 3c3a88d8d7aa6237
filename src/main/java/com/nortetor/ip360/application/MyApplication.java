package com.nortetor.ip360.application;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.blankj.utilcode.util.Utils;

import app.config.AppPaths;
import com.nortetor.ip360.utils.SpUtils;

/**
 * The application: one instance, reachable from everywhere. SDKs that need the user's consent
 * start only after onPrivacyAgreed.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	/** App start is reported to push only once this is set (after consent). */
	public boolean pushEnabled;
	public boolean hasLaunchedBefore;
	/** Keeps the device awake: the black screen and the screen recording share it. */
	public PowerManager.WakeLock wakeLock;

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static AppManager getAppManager() {
		return AppManager.getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Utils.init(this);
		AppPaths.init(this);
	}

	/** Makes the app's folders (again, should they have been removed). */
	public void init() {
		AppPaths.init(this);
	}

	/** The login token, "" when logged out. */
	public String getToken() {
		return (String) SpUtils.get(this, "IP360_user_key", "token", 0);
	}

	/** The logged-in account, "" when logged out. */
	public String getAccount() {
		return (String) SpUtils.get(this, "IP360_user_key", "userAccount", 0);
	}

	public void onPrivacyAgreed() {
		pushEnabled = true;
	}

	/** The app's name as shown to the user. */
	public String getAppName() {
		return getString(com.umeng.umzid.R.string.app_name);
	}

	/** Whether the app may record audio. */
	public boolean isRecordAudioAllowed() {
		return checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO)
				== android.content.pm.PackageManager.PERMISSION_GRANTED;
	}

	/** Screen width in pixels. */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** The same instance as getInstance(). */
	public static MyApplication inst() {
		return instance;
	}

	/** Asks that no app update be offered; the app has no update check, so there is nothing to turn off. */
	public void notUpdate() {
	}
}
