package com.nortetor.ip360.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Bitmap composition. */
public class BitmapUtils {
	/**
	 * A new bitmap with the first drawn at the origin and the second over it, its corner at (left, top) dp;
	 * large enough for both.
	 */
	public static Bitmap mergeBitmaps(Context context, Bitmap first, Bitmap second, int left, int top) {
		float density = context.getResources().getDisplayMetrics().density;
		int x = (int) (left * density + 0.5f);
		int y = (int) (top * density + 0.5f);
		Bitmap merged = Bitmap.createBitmap(Math.max(first.getWidth(), x + second.getWidth()),
				Math.max(first.getHeight(), y + second.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, x, y, null);
		return merged;
	}
}
