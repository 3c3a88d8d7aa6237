package com.nortetor.ip360.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tells listeners when the app goes to the background (its last started screen stops) and when its screens are all
 * closed (the last one it has seen is destroyed). A listener added for a screen is dropped when that screen is
 * destroyed; one registered for another part (a service) stays until that part unregisters it.
 */
public class ForegroundHelper implements Application.ActivityLifecycleCallbacks {
	public interface Listener {
		default void onBackground() {
		}

		/** The app's screens are all closed: a recording running apart from them must end. */
		default void onStopRecord() {
		}
	}

	private static ForegroundHelper instance;
	private final Map<Object, Listener> listeners = new LinkedHashMap<>();
	/** Screens started since the first listener came, not yet stopped. */
	private final Set<Activity> started = new HashSet<>();
	/** Screens seen since the first listener came, not yet destroyed. */
	private final Set<Activity> alive = new HashSet<>();
	private Application application;

	public static synchronized ForegroundHelper getInstance() {
		if (instance == null) {
			instance = new ForegroundHelper();
		}
		return instance;
	}

	public void addListener(Activity activity, Listener listener) {
		register(activity, listener);
	}

	public void register(Context context, Listener listener) {
		Application app = (Application) context.getApplicationContext();
		if (app != application) {
			// another application is another run of the app: its listeners start afresh
			listeners.clear();
			started.clear();
			alive.clear();
			application = app;
			application.registerActivityLifecycleCallbacks(this);
		}
		if (context instanceof Activity) {
			alive.add((Activity) context);
		}
		listeners.put(context, listener);
	}

	public void unregister(Context context) {
		listeners.remove(context);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started.add(activity);
		alive.add(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		alive.add(activity);
		if (started.remove(activity) && started.isEmpty()) {
			for (Listener listener : listeners.values().toArray(new Listener[0])) {
				listener.onBackground();
			}
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		listeners.remove(activity);
		if (alive.remove(activity) && alive.isEmpty() && !activity.isChangingConfigurations()) {
			for (Listener listener : listeners.values().toArray(new Listener[0])) {
				listener.onStopRecord();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		alive.add(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		alive.add(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		alive.add(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
