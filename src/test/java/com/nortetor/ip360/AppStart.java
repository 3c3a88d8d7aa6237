/*
 * Runs the app once as a user would and reports the screen it reaches, under Robolectric with
 * native graphics so the drawn bitmap holds real pixels. The splash activity is built first and
 * its consent dialog confirmed if shown. The activity it started is then built from that intent,
 * printed and drawn. The server is stopped only after the screenshot has been written.
 */
package com.nortetor.ip360;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.SplashActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import app.http.HttpUtil;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server on the port of the base URL (setting
 * ip360.baseUrl, default 8360), launches the app as a first launch would, agrees to the privacy
 * terms, lets the 2 s pass, then prints the screen now shown and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// getPort() gives -1 when the base URL names no port, so the port comes from the URL as
		// HttpUtil holds it.
		StandInServer server = StandInServer.start(URI.create(HttpUtil.getBaseUrl()).getPort());
		System.out.println("Stand-in server: " + server.baseUrl());
		Activity splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
		Dialog consent = ShadowDialog.getLatestDialog();
		// A launch may show no dialog, and getLatestDialog can return one already dismissed, so
		// both are checked before the click.
		if (consent != null && consent.isShowing()) {
			consent.findViewById(R.id.mDLoginConfirm).performClick();
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Robolectric does not start activities itself: the next intent is read from the shadow,
		// and its class is built by name.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("Shown: " + shown.getClass().getName());
		printTexts(shown.getWindow().getDecorView());
		View root = shown.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap size, 1080 by 1920, so the
		// drawing fills the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
		server.stop();
	}

	/**
	 * Walks the tree depth first and prints each shown TextView that has text. Buttons and
	 * EditTexts are TextViews, so they print too, and their children are not visited.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
