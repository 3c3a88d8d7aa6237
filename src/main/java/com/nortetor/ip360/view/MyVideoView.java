/*
 * Once setVideoSize has stored two positive values, measuring uses them as they are and ignores
 * the parent's specs. Until then VideoView measures as usual. setVideoSize does not itself request
 * a layout, so the size applies at the next measure pass.
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView whose size the screen sets (fitted to the video's aspect ratio). */
public class MyVideoView extends VideoView {
	private int width;
	private int height;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (width > 0 && height > 0) {
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
