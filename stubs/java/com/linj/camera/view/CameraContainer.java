// Stands in for the LinJ camera library's CameraContainer (the device camera; no artifact is served): a taken picture
// is a small generated image, a recording a small file that grows while it runs, both under the root path.
package com.linj.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files are named by the capture time: the server time given with setServerTime plus the time since then, else the
 * device clock. Pictures go to root/photo, videos to root/video. A recording writes 1 KiB per started second.
 */
public class CameraContainer extends RelativeLayout {
	public interface TakePictureListener {
		void onTakePictureEnd(String path);
	}

	private static final int PICTURE_WIDTH = 64;
	private static final int PICTURE_HEIGHT = 48;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long serverTime;
	private long serverTimeSetAt;
	private String rootPath;
	private boolean frontCamera;
	private CameraView.FlashMode flashMode = CameraView.FlashMode.OFF;
	private String recordPath;
	private FileOutputStream recording;
	private long recordStartedAt;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
		serverTimeSetAt = SystemClock.elapsedRealtime();
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/** "video" or "camera": the preview's shape; the files are the same. */
	public void setFlag(String flag) {
	}

	/** Video mode with the zoom given: the files are the same. */
	public void switchMode(int zoom) {
	}

	public void switchCamera() {
		frontCamera = !frontCamera;
	}

	public boolean getIsFrontCamera() {
		return frontCamera;
	}

	public void setFlashMode(CameraView.FlashMode flashMode) {
		this.flashMode = flashMode;
	}

	public CameraView.FlashMode getFlashMode() {
		return flashMode;
	}

	/** Whether the focus mark shows where a tap focuses; the stand-in draws no preview, so nothing shows. */
	public void setFocusImageVisibility(boolean visible) {
	}

	/** The preview runs at the size of the pictures taken: the listener is told it once posted. */
	public void setPreviewSizeListener(final CameraView.PreviewSizeListener listener) {
		handler.post(() -> listener.onPreviewSize(PICTURE_WIDTH, PICTURE_HEIGHT));
	}

	/** Takes a picture; the listener gets its path once it is saved (or null when it could not be). */
	public void takePicture(final TakePictureListener listener) {
		final File file = new File(dir("photo"), name() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb((int) (file.getName().hashCode() & 0xff), 128, frontCamera ? 255 : 0));
		boolean saved;
		try (FileOutputStream out = new FileOutputStream(file)) {
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.write(file.getName().getBytes());
		} catch (IOException e) {
			saved = false;
		}
		final String path = saved ? file.getPath() : null;
		handler.post(() -> listener.onTakePictureEnd(path));
	}

	/** Starts recording a video; false when the file cannot be written. */
	public boolean startRecord() {
		File file = new File(dir("video"), name() + ".mp4");
		try {
			recording = new FileOutputStream(file);
			recording.write(new byte[1024]);
		} catch (IOException e) {
			recording = null;
			return false;
		}
		recordPath = file.getPath();
		recordStartedAt = SystemClock.elapsedRealtime();
		return true;
	}

	/** The file of the current (or last) recording. */
	public String getRecordPath() {
		return recordPath;
	}

	/** Starts the preview: the camera runs (the stand-in shows nothing). */
	public void startPreview() {
	}

	/** Ends the recording and returns its file. */
	public String stopRecord() {
		return stopRecord(null);
	}

	/** Ends the recording and returns its file (the listener is told of pictures only). */
	public String stopRecord(TakePictureListener listener) {
		if (recording != null) {
			try {
				long seconds = (SystemClock.elapsedRealtime() - recordStartedAt) / 1000;
				recording.write(new byte[(int) Math.min(seconds, 4096) * 1024]);
				recording.close();
			} catch (IOException e) {
				// the part written so far stays
			}
			recording = null;
		}
		return recordPath;
	}

	private String name() {
		long now = serverTime > 0 ? serverTime + SystemClock.elapsedRealtime() - serverTimeSetAt
				: System.currentTimeMillis();
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(now));
	}

	private File dir(String name) {
		File dir = new File(rootPath, name);
		dir.mkdirs();
		return dir;
	}
}
