// Stands in for the SenseTime silent-liveness detection screen (front camera + face liveness, a device service).
package com.sensetime.senseid.sdk.liveness.silent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linj.camera.view.CameraContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Takes a front-camera picture with the camera stand-in. When a live face is seen (the liveFace setting, which a test
 * sets; none by default) it finishes RESULT_OK with the picture's JPEG bytes as extra RESULT_IMAGE, else with
 * RESULT_NO_FACE.
 */
public class SilentLivenessActivity extends Activity {
	public static final String RESULT_IMAGE = "result_image";
	public static final int RESULT_NO_FACE = 1003;
	/** Whether the next checks see a live face. */
	public static boolean liveFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraContainer camera = new CameraContainer(this, null);
		camera.setRootPath(new File(getCacheDir(), "liveness").getPath());
		camera.switchCamera();
		camera.takePicture(path -> {
			byte[] image = null;
			try {
				image = path == null ? null : Files.readAllBytes(new File(path).toPath());
			} catch (IOException e) {
				// no picture: no face
			}
			if (liveFace && image != null) {
				setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE, image));
			} else {
				setResult(RESULT_NO_FACE);
			}
			finish();
		});
	}
}
