package com.nortetor.ip360.kotlin.entity;

/** A folder of local media: its path, the first picture in it and how many items it holds. */
public class FolderEntity {
	private final String dirPath;
	private final String firstImagePath;
	private final int size;

	public FolderEntity(String dirPath, String firstImagePath, int size) {
		this.dirPath = dirPath;
		this.firstImagePath = firstImagePath;
		this.size = size;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public int getSize() {
		return size;
	}
}
