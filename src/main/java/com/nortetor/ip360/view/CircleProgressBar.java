/*
 * Draws a progress ring. A grey full circle forms the track, a blue arc from the top sweeps
 * progress × 3.6 degrees over it, and the percentage is centred inside. setProgress clamps the
 * value and invalidates, so the next onDraw repaints with it.
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress (0-100) and shows it as "n%" in the middle. */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, and the arc rectangle is inset by one stroke;
		// a 200×200 view gets a 20 px stroke and a rect from 20 to 180.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(0xFF1F6FD6);
		// Start angle -90 is twelve o'clock, so progress 25 sweeps 90 degrees, a quarter of the
		// ring.
		canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(stroke * 2);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + stroke * 0.7f, paint);
	}
}
