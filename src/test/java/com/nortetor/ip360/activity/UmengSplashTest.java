/*
 * Robolectric tests check how the splash screen handles the phone-state permission.
 * askedForPhoneState denies the permission, launches the splash, checks the reminder dialog and
 * confirms it so the request is made, then clears started activities. Each test continues by
 * passing a grant or a denial to onRequestPermissionsResult. A grant leads to the home screen
 * after a delay on the main looper. A denial shows a second dialog that leads to the app's system
 * settings page.
 */
package com.nortetor.ip360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.config.AppPaths;

/** J2 Umeng splash variant: phone-state reminder, request, home after the grant, settings dialog after a denial. */
@RunWith(RobolectricTestRunner.class)
public class UmengSplashTest {
	private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Opens the splash without the permission; confirms the reminder, which asks for it. */
	private SplashActivityUmeng askedForPhoneState() {
		// Denied first, so setup shows the reminder instead of moving on.
		shadowOf(app).denyPermissions(PHONE);
		SplashActivityUmeng splash = Robolectric.buildActivity(SplashActivityUmeng.class).setup().get();
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertTrue(reminder instanceof ConfirmDialog && reminder.isShowing());
		assertEquals("温馨提示", text(reminder, R.id.dialog_title));
		// The message is the app name followed by AppPaths.promptText5.
		assertEquals(app.getString(R.string.app_name) + AppPaths.promptText5, text(reminder, R.id.dialog_message));
		reminder.findViewById(R.id.dialog_c_c_confirm).performClick();
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		// Clears whatever setup started, so the next started activity seen is one that follows the
		// permission result.
		shadowOf(splash).clearNextStartedActivities();
		return splash;
	}

	@Test
	public void grantedGoesHomeAfterTwoSeconds() {
		SplashActivityUmeng splash = askedForPhoneState();
		shadowOf(app).grantPermissions(PHONE);
		// Request code 1, with the granted result.
		splash.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
		// Home starts between 1900 and 2100 ms of looper time: nothing has started after 1900 ms,
		// home has after 200 ms more, and the splash is finishing.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second launch, with the permission now held, starts home without any clock advance.
		SplashActivityUmeng again = Robolectric.buildActivity(SplashActivityUmeng.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deniedShowsTheSettingsDialog() {
		SplashActivityUmeng splash = askedForPhoneState();
		// Denial, with no grant in the shadow.
		splash.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_DENIED});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
		assertEquals(app.getString(R.string.app_name) + "需要读取电话状态权限，请允许", text(dialog, R.id.dialog_message));
		// The cancel-side button reads 设置.
		assertEquals("设置", text(dialog, R.id.dialog_c_c_cancle));
		// Confirm opens the app details settings page for a result with request code 1.
		dialog.findViewById(R.id.dialog_c_c_confirm).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals(1, settings.requestCode);
	}
}
