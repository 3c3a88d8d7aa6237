package com.nortetor.ip360.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens that other screens close by class (a capture flow closes its earlier steps).
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<>();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** A fresh start (the splash): no screens are kept from before. */
	public void init() {
		activities.clear();
	}

	public void addActivity(Activity activity) {
		activities.removeIf(Activity::isFinishing);
		activities.add(activity);
	}

	public void register(Activity activity) {
		addActivity(activity);
	}

	/** Finishes every open screen of that class. */
	public void finishActivity(Class<?> type) {
		for (Activity activity : new ArrayList<>(activities)) {
			if (activity.getClass() == type) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	/** Finishes every open screen but those of that class and the one added last (the caller, just added). */
	public void finishAllExcept(Class<?> type) {
		activities.removeIf(Activity::isFinishing);
		for (Activity activity : new ArrayList<>(activities.subList(0, Math.max(0, activities.size() - 1)))) {
			if (activity.getClass() != type) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	/** Closes the open screens of that class. */
	public void removeActivity(Class<?> type) {
		finishActivity(type);
	}

	/** Finishes every open screen (a submission done, back to the start). */
	public void finishAll() {
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void finishAllActivity() {
		finishAll();
	}
}
