package com.nortetor.ip360.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tells listeners when the app goes to the background (its last started screen stops). A listener added for a screen
 * is dropped when that screen is destroyed.
 */
public class ForegroundHelper implements Application.ActivityLifecycleCallbacks {
	public interface Listener {
		default void onBackground() {
		}
	}

	private static ForegroundHelper instance;
	private final Map<Activity, Listener> listeners = new LinkedHashMap<>();
	/** Screens started since the first listener came, not yet stopped. */
	private final Set<Activity> started = new HashSet<>();
	private Application application;

	public static synchronized ForegroundHelper getInstance() {
		if (instance == null) {
			instance = new ForegroundHelper();
		}
		return instance;
	}

	public void addListener(Activity activity, Listener listener) {
		if (activity.getApplication() != application) {
			application = activity.getApplication();
			application.registerActivityLifecycleCallbacks(this);
		}
		listeners.put(activity, listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started.add(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (started.remove(activity) && started.isEmpty()) {
			for (Listener listener : listeners.values().toArray(new Listener[0])) {
				listener.onBackground();
			}
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		listeners.remove(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
