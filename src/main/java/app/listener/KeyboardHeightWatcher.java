/*
 * Reports when the soft keyboard rises or falls by measuring, on every global layout of the decor
 * view, how far the visible frame ends above the view's bottom; a listener fires only when that
 * state flips.
 */
package app.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible frame for the soft keyboard: onKeyboardShown(height) when the keyboard rises,
 * onKeyboardHidden(0) when it goes down again.
 */
public class KeyboardHeightWatcher {
	public interface KeyboardListener {
		void onKeyboardShown(int height);

		void onKeyboardHidden(int height);
	}

	public static void attach(Activity activity, final KeyboardListener listener) {
		final View root = activity.getWindow().getDecorView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Starts false, so a layout with the keyboard already down reports nothing.
			private boolean up;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				// Example: view height 2000 and visible bottom 1200 give 800, which is above 2000
				// / 4 = 500, so onKeyboardShown(800) fires once.
				int height = root.getHeight() - r.bottom;
				boolean nowUp = height > root.getHeight() / 4;
				if (nowUp != up) {
					up = nowUp;
					if (up) {
						listener.onKeyboardShown(height);
					} else {
						listener.onKeyboardHidden(0);
					}
				}
			}
		});
	}
}
