/*
 * Holds two option lists, each entry a ConfigKv pairing display text with a value string. Both
 * classes are Serializable, so the whole object can go into an Intent or Bundle.
 */
package com.nortetor.ip360.modle;

import java.io.Serializable;
import java.util.List;

/** The choices of a web screen-video evidence: recording types and durations (minutes), each a text and a value. */
public class ScreenRecordConfigData implements Serializable {
	/**
	 * The declared List type is not Serializable, so serializing works only when the list set here
	 * is, as ArrayList is.
	 */
	private List<ConfigKv> appRecordType;
	private List<ConfigKv> appLiveTime;

	/**
	 * Returns the stored list itself, not a copy, and null until it is set.
	 */
	public List<ConfigKv> getAppRecordType() {
		return appRecordType;
	}

	public void setAppRecordType(List<ConfigKv> appRecordType) {
		this.appRecordType = appRecordType;
	}

	public List<ConfigKv> getAppLiveTime() {
		return appLiveTime;
	}

	public void setAppLiveTime(List<ConfigKv> appLiveTime) {
		this.appLiveTime = appLiveTime;
	}

	/**
	 * Must itself be Serializable, or serializing the outer object fails on the list entries.
	 */
	public static class ConfigKv implements Serializable {
		private String text;
		/**
		 * Text even for durations, so readers parse it themselves.
		 */
		private String value;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
