package com.nortetor.ip360.kotlin.entity.impl;

/** A local picture or video in the picker: its path, the path its thumbnail is drawn from, whether it is picked. */
public class ImageMediaEntity {
	private final String path;
	private final String thumbnailPath;
	private boolean selected;

	public ImageMediaEntity(String path, String thumbnailPath) {
		this.path = path;
		this.thumbnailPath = thumbnailPath;
	}

	public String getPath() {
		return path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
