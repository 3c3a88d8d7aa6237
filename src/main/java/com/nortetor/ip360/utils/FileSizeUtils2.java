package com.nortetor.ip360.utils;

import java.io.File;

/**
 * Display size of the file at a path.
 */
public class FileSizeUtils2 {
	public static String formatSize(String path) {
		return FileSizeUtils.formatSize(new File(path).length());
	}

	public static String getFileSize(String path) {
		return formatSize(path);
	}
}
