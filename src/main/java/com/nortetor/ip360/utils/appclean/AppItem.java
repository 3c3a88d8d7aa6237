package com.nortetor.ip360.utils.appclean;

/** An app the user may pick for the environment check: icon, name, picked or not. */
public class AppItem {
	private final int iconRes;
	private final String name;
	private boolean checked;

	public AppItem(int iconRes, String name, boolean checked) {
		this.iconRes = iconRes;
		this.name = name;
		this.checked = checked;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
