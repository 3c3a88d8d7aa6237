// Stands in for the LinJ camera library's CameraView (a device camera preview; no artifact is served): its flash modes.
package com.linj.camera.view;

/** The camera preview; the container holds its state. */
public class CameraView {
	public enum FlashMode {
		ON, OFF, AUTO, TORCH
	}

	/** Told the preview's size (w x h, landscape as cameras give it) once the preview runs. */
	public interface PreviewSizeListener {
		void onPreviewSize(int w, int h);
	}
}
