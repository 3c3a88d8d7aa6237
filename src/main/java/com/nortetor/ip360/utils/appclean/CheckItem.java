package com.nortetor.ip360.utils.appclean;

/** One row of the environment check: what was checked, the result text, passed or not; app rows name the app's package. */
public class CheckItem {
	private final String title;
	private final String result;
	private final boolean passed;
	private final String packageName;

	public CheckItem(String title, String result, boolean passed) {
		this(title, result, passed, null);
	}

	public CheckItem(String title, String result, boolean passed, String packageName) {
		this.title = title;
		this.result = result;
		this.passed = passed;
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getResult() {
		return result;
	}

	public boolean isPassed() {
		return passed;
	}

	public String getPackageName() {
		return packageName;
	}
}
