package com.nortetor.ip360.view;

/** A row of a PickerScrollView: the text shown and the value it stands for. */
public class PickerItem {
	private final String text;
	private final String value;

	public PickerItem(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
