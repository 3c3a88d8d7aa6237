package com.nortetor.ip360.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File operations on paths.
 */
public class FileUtils2 {
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void delete(String path) {
		deleteFile(path);
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	/** Copies source to target (making its folder); false when the copy fails. */
	public static Boolean copyFile(File source, File target) {
		target.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes content as UTF-8 text over the file; a null content writes nothing. */
	public static void writeFile(Context context, String path, String content) {
		if (content == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LogUtils2.log("writeFile " + path + ": " + e);
		}
	}
}
