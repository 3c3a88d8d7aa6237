// Stands in for the Umeng in-app message SDK's InAppMessageManager (the Umeng service can't be had): keeps the
// screen the splash opens after its message.
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {
	private static InAppMessageManager instance;
	private String mainActivityPath;

	public static synchronized InAppMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new InAppMessageManager();
		}
		return instance;
	}

	/** The screen (class name) to open once the splash message is over. */
	public void setMainActivityPath(String path) {
		mainActivityPath = path;
	}

	String getMainActivityPath() {
		return mainActivityPath;
	}
}
