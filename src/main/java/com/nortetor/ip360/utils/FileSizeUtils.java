package com.nortetor.ip360.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * File sizes: reading, converting (unit 1 B, 2 KB, 3 MB, 4 GB) and formatting for display (also of the file at a path).
 */
public class FileSizeUtils {
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	public static String formatFileSize(long size) {
		return formatSize(size);
	}

	/** Size in bytes of an existing file. */
	public static long getFileSize(File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file.length();
	}

	/** Size of the file at path in the unit, 0 when there is none. */
	public static double getFileSize(String path, int unit) {
		return convert(new File(path).length(), unit);
	}

	public static double convert(long bytes, int unit) {
		switch (unit) {
			case 2:
				return bytes / 1024.0;
			case 3:
				return bytes / (1024.0 * 1024);
			case 4:
				return bytes / (1024.0 * 1024 * 1024);
			default:
				return bytes;
		}
	}

	/** Free bytes where the app keeps its files. */
	public static long getAvailableSize(Context context) {
		return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
	}

	/** Display size of the file at a path. */
	public static String formatSize(String path) {
		return formatSize(new File(path).length());
	}

	public static String getFileSize(String path) {
		return formatSize(path);
	}
}
