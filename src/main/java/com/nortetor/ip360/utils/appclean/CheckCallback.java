package com.nortetor.ip360.utils.appclean;

/** The verdict of the environment check, given when the user closes its result. */
public interface CheckCallback {
	/** Check before a capture: envFailed is true when a device check failed. */
	void onStartResult(boolean envFailed);

	/** Check when a capture ends: allPassed is true when every device check passed. */
	void onEndResult(boolean allPassed);
}
