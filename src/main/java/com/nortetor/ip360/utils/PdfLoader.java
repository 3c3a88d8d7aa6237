package com.nortetor.ip360.utils;

import android.os.Handler;
import android.os.Looper;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shows PDF documents (local files, or fetched from a URL) in a PDFView. */
public class PdfLoader {
	private static PdfLoader instance;

	public static synchronized PdfLoader getInstance() {
		if (instance == null) {
			instance = new PdfLoader();
		}
		return instance;
	}

	public void loadFile(PDFView pdfView, File file) {
		pdfView.fromFile(file).load();
	}

	/** A document at a URL (http/https) or a local path; the flag is not read. */
	public void loadPdfFile(PDFView pdfView, String pathOrUrl, boolean flag) {
		if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
			loadUrl(pdfView, pathOrUrl);
		} else {
			loadFile(pdfView, new File(pathOrUrl));
		}
	}

	public void loadPdf(PDFView pdfView, String pathOrUrl) {
		loadPdfFile(pdfView, pathOrUrl, false);
	}

	/** Fetches the document on a worker thread, then shows it on the main thread. */
	public void loadUrl(final PDFView pdfView, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] bytes = fetch(url);
				if (bytes == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						pdfView.fromBytes(bytes).load();
					}
				});
			}
		}).start();
	}

	private static byte[] fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		} catch (Exception e) {
			LogUtils.log("pdf " + url + ": " + e);
			return null;
		}
	}
}
