/*
 * Tests launch and the shared page frame: the consent dialog on first start, the delay before
 * home, the stored first-launch flags and a second launch without the dialog. It also covers
 * refusal, the privacy link that opens the agreement page on its URL, and the frame's status bar
 * colour, back button and loading timeout. Activities are built directly, and started intents are
 * read from the shadows of the activity or the application.
 */
package com.nortetor.ip360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.dapp.guangzhou.internetnotaryoffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialog.PrivacyDialog;

import static org.robolectric.Shadows.shadowOf;

/** J1 launch and consent, J3 agreement page, J4 page frame and loading timeout, J5 home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Used to read the preference files the splash writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Pops the next activity started from this activity, or null when none.
	 */
	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstLaunchAgreeGoesHomeAndLaterLaunchSkipsTheDialog() {
		SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
		dialog.findViewById(R.id.mDLoginConfirm).performClick();
		// After agreeing, home starts between 1.9 and 2.1 seconds later: nothing has started at
		// 1900 ms, and home has started after another 200 ms.
		ShadowLooper.idleMainLooper(1900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNull(next(splash));
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
		// Agreeing writes a Wi-Fi flag and the first-in flag, in two separate preference files.
		assertTrue(app.getSharedPreferences("IP360_user_key", 0).getBoolean("IsWifi", false));
		assertTrue(app.getSharedPreferences("app_key", 0).getBoolean("app_isFirst_in", false));

		// Resetting the recorded dialogs makes getLatestDialog null again, so the second launch
		// must prove that it shows no consent dialog.
		ShadowDialog.reset();
		SplashActivty again = Robolectric.buildActivity(SplashActivty.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		// The second launch goes home after two seconds without asking.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent home = next(again);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertEquals("首页", ((TextView) homeActivity.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void disagreeClosesTheAppAndStoresNothing() {
		SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
		// Cancelling finishes the splash and never writes the first-in key, so the next launch
		// asks again.
		ShadowDialog.getLatestDialog().findViewById(R.id.mDLoginCancel).performClick();
		assertTrue(splash.isFinishing());
		assertFalse(app.getSharedPreferences("app_key", 0).contains("app_isFirst_in"));
	}

	@Test
	public void privacyLinkOpensTheAgreementPageOnItsUrl() {
		SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.mDLoginContent);
		// The consent text must hold exactly two clickable spans, and the second must cover the
		// words "privacy policy".
		ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		Spanned text = (Spanned) content.getText();
		assertEquals("隐私政策", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
		links[1].onClick(content);
		// The link starts the page from the application context, so the intent is read from the
		// application's shadow.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
		UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
		assertEquals("隐私保护政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The WebView's last loaded URL shows which document the intent selected.
		assertEquals("https://app.example/mobile/activities/privacyPolicy.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void loadingDialogStillUpAfter61SecondsIsDismissedWithTheTimeoutToast() throws Exception {
		UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		// The frame colours the status bar with the theme colour.
		assertEquals(ContextCompat.getColor(app, R.color.zhuticolor), page.getWindow().getStatusBarColor());
		page.findViewById(R.id.btn_title_left).performClick();
		assertTrue(page.isFinishing());

		// A fresh page, since the first one is finishing after the back tap.
		page = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		page.showLoading("加载中");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("加载中", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
		// The loading timeout follows real time, so the test sleeps 62 seconds of wall clock
		// before idling the looper, which delivers the dismissal and the timeout toast.
		Thread.sleep(Duration.ofSeconds(62).toMillis());
		ShadowLooper.idleMainLooper();
		assertFalse(loading.isShowing());
		assertEquals("网络请求超时，请检查网络后重试", ShadowToast.getTextOfLatestToast());
	}
}
