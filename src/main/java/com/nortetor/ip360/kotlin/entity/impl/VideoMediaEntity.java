package com.nortetor.ip360.kotlin.entity.impl;

/** A local video in the single-select video grid. */
public class VideoMediaEntity {
	private final String path;
	private boolean selected;

	public VideoMediaEntity(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return selected;
	}
}
