package com.nortetor.ip360.utils;

import com.nortetor.ip360.activity.PhotoDetailNewActivity.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs of file URLs into local files, each on its own thread. The callback runs on that
 * thread with 1 when the file is in place, 2 when the download failed.
 */
public class DownloadUtils {
	/** Starts the download and returns its thread. */
	public static Thread startDownload(final String url, final String path, final DownloadCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onResult(fetch(url, path) ? 1 : 2);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Downloads in the background; the outcome is not told. */
	public static void download(final String url, final String path) {
		startDownload(url, path, new DownloadCallback() {
			@Override
			public void onResult(int result) {
			}
		});
	}

	public static void downloadFile(String url, String path) {
		download(url, path);
	}

	/** Downloads once the thread after has ended. */
	public static void downloadAfterThread(final String url, final String path, final Thread after,
										   final DownloadCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					after.join();
				} catch (InterruptedException e) {
					return;
				}
				callback.onResult(fetch(url, path) ? 1 : 2);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Writes the body of a 200 answer to path (through a temporary file); false otherwise. */
	private static boolean fetch(String url, String path) {
		File target = new File(path);
		File part = new File(path + ".part");
		target.getParentFile().mkdirs();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(50000);
			if (connection.getResponseCode() != 200) {
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			return part.renameTo(target);
		} catch (Exception e) {
			LogUtils.log("download " + url + ": " + e);
			part.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
