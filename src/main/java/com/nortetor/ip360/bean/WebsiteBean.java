package com.nortetor.ip360.bean;

/** A preset site of the web-evidence screen: its icon and address. */
public class WebsiteBean {
	private final int icon;
	private final String url;

	public WebsiteBean(int icon, String url) {
		this.icon = icon;
		this.url = url;
	}

	public int getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}
}
