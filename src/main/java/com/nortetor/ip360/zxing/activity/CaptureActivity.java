/*
 * Opens the camera in onResume and releases it in onPause, so it is held only while the activity
 * is in front. The preview surface and the camera can become ready in either order. For that
 * reason both onResume and surfaceCreated call showPreview, which attaches them once both exist.
 * Each preview frame is decoded in the callback; the first success sets the result and finishes,
 * and frames that arrive while finishing are ignored.
 */
package com.nortetor.ip360.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import app.util.ToastUtil;

/**
 * QR scanner: reads the camera's preview frames with zxing until one holds a QR code, then returns its text as
 * result code 1 with the extra "result".
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private final QRCodeReader reader = new QRCodeReader();
	private SurfaceHolder holder;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		layout.addView(preview);
		TextView hint = new TextView(this);
		hint.setText("将二维码放入框内，即可自动扫描");
		layout.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// The callback is set before the preview starts, so the first frames are already
			// delivered to onPreviewFrame.
			camera.setPreviewCallback(this);
			showPreview();
			camera.startPreview();
		} catch (RuntimeException e) {
			ToastUtil.show(this, "无法打开相机");
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The luminance source covers the whole frame, from left 0 and top 0 over the full
			// width and height. It reads the leading luminance bytes of the preview data as
			// greyscale, without mirroring.
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			setResult(1, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// no readable code in this frame: the next one is tried
		} finally {
			// reset runs in finally, so the reader's state is cleared between frames whether the
			// decode failed or succeeded.
			reader.reset();
		}
	}

	private void showPreview() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				ToastUtil.show(this, "无法打开相机");
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		showPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the holder gone, a later showPreview does not attach the camera to a destroyed
		// surface.
		this.holder = null;
	}
}
