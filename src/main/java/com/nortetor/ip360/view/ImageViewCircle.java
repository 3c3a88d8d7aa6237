/*
 * Takes its colour from the paintColor attribute, with black when the attribute is unset. onDraw
 * paints only a circle and does not call the ImageView drawing, so any image set on the view is
 * not shown.
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dapp.guangzhou.internetnotaryoffice.R;

/** A round colour swatch: a filled circle in its paint colour (attribute paintColor). */
public class ImageViewCircle extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewCircle);
		paint.setColor(a.getColor(R.styleable.ImageViewCircle_paintColor, Color.BLACK));
		// The TypedArray goes back to the shared pool here and must not be read afterwards.
		a.recycle();
	}

	public int getPaintColor() {
		return paint.getColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so a 40×30 view gets a circle of radius 15 centred
		// at (20, 15).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
