package com.nortetor.ip360.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessActivity;

/**
 * Face liveness through the SenseTime detection screen, started for request 10003. Its answer reaches the caller's
 * onActivityResult: RESULT_OK with the face picture (getBitmap reads it), or 1003 when no live face was seen.
 */
public class CameraHelper {
	public static final int REQUEST_LIVENESS = 10003;
	private static CameraHelper instance;

	public static synchronized CameraHelper getInstance() {
		if (instance == null) {
			instance = new CameraHelper();
		}
		return instance;
	}

	/** Set-up before a check: the SDK stand-in needs no licence or model files, so there is nothing to load. */
	public void init(Activity activity) {
	}

	public void register(Activity activity) {
		init(activity);
	}

	public void registerCamera(Activity activity) {
		init(activity);
	}

	/** Opens the detection screen for request 10003. */
	public void startLiveness(Activity activity) {
		activity.startActivityForResult(new Intent(activity, SilentLivenessActivity.class), REQUEST_LIVENESS);
	}

	public void startLiveCheck(Activity activity) {
		startLiveness(activity);
	}

	public void startDetect(Activity activity) {
		startLiveness(activity);
	}

	public void openCamera(Activity activity) {
		startLiveness(activity);
	}

	/** The face picture of a RESULT_OK answer, or null. */
	public Bitmap getBitmap(Intent data) {
		byte[] image = data == null ? null : data.getByteArrayExtra(SilentLivenessActivity.RESULT_IMAGE);
		return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	public Bitmap getResultBitmap(Intent data) {
		return getBitmap(data);
	}

	public Bitmap getBitmapFromIntent(Intent data) {
		return getBitmap(data);
	}

	public Bitmap parseResultBitmap(Intent data) {
		return getBitmap(data);
	}
}
