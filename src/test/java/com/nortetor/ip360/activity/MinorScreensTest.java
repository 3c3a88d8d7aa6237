/*
 * Opens smaller screens through their Home entries and checks what each one shows or does. The
 * screens covered are the H5 page's JavaScript bridge, the rate page online and offline, the
 * share-picture PNG files, the document viewer, blank page, torch and permission screens, and the
 * black screen. fromHome builds a new Home each time and returns the intent that the entry with
 * the given label started. open then checks that intent's target and builds the screen.
 * Robolectric shadows report loaded WebView URLs, permission requests, dialogs, log lines, wake
 * locks and toasts.
 */
package com.nortetor.ip360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.utils.appclean.ScreenBlackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.AppPaths;
import app.http.HttpUtil;

/** J108 H5 page, J109 rate page, J110 share picture, J111 document/blank/torch/permission screens, J113 black screen. */
@RunWith(RobolectricTestRunner.class)
public class MinorScreensTest {
	/**
	 * The Robolectric application, used to reach the connectivity and permission shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandIn.server();
	}

	/** What the Home entry with that label starts. */
	static Intent fromHome(String label) {
		// If no entry carries the label, nothing starts and the returned intent is null, so the
		// caller's open fails.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup entries = home.findViewById(R.id.home_entries);
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (label.equals(((TextView) entries.getChildAt(i)).getText().toString())) {
				entries.getChildAt(i).performClick();
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Checking the target first makes a wrong Home entry fail as a clear mismatch.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
	}

	private static String loaded(Activity page, int id) {
		// Reports the last URL the WebView with that id loaded.
		return shadowOf((WebView) page.findViewById(id)).getLastLoadedUrl();
	}

	/** Runs the page's button (JS `android.toActivity(url, type)` of default.html) through the H5 screen's bridge. */
	private ActivityH5Activity tapPageButton(String url) throws Exception {
		// Reads default.html from the assets and finds the toActivity call whose first argument
		// matches url. It then calls the object registered as "android" directly with both
		// captured arguments, as the page's script would.
		ActivityH5Activity page = open(ActivityH5Activity.class, fromHome("活动"));
		assertEquals("活动", title(page));
		String html;
		try (InputStream in = page.getAssets().open("default.html")) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertEquals("file:///android_asset/default.html", loaded(page, R.id.activityh5_webview));
		// url is placed into the regex unescaped; group 2 captures the second argument, which may
		// be empty.
		Matcher call = Pattern.compile("android\\.toActivity\\('(" + url + ")','(\\w*)'\\)").matcher(html);
		assertTrue(call.find());
		Object bridge = shadowOf((WebView) page.findViewById(R.id.activityh5_webview)).getJavascriptInterface("android");
		((ActivityH5Activity) bridge).toActivity(call.group(1), call.group(2));
		return page;
	}

	@Test
	public void j108PageButtonsOpenLoginOrRegisterOrSayAlreadyLoggedIn() throws Exception {
		// Without a login, the package button opens the login screen and finishes the H5 page.
		ActivityH5Activity page = tapPageButton("active_package");
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
		page = tapPageButton("active_register");
		assertEquals(RegisterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// After logging in, the register button only shows a toast and the page stays open.
		StandIn.login("13900000001", "pass1234");
		page = tapPageButton("active_register");
		assertEquals("您已登录无需注册", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void j109RatePageOnlineOrNoNetworkBackground() {
		SetScoreActivity page = open(SetScoreActivity.class, fromHome("评分"));
		assertEquals("评分", title(page));
		assertEquals("http://www.pc6.com/az/416354.html", loaded(page, R.id.webview));

		// Clearing the active network makes the next rate page hide the WebView and use the
		// no-network drawable as background.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SetScoreActivity offline = open(SetScoreActivity.class, fromHome("评分"));
		assertEquals(View.GONE, offline.findViewById(R.id.webview).getVisibility());
		assertEquals(R.drawable.nonet,
				shadowOf(offline.findViewById(R.id.ll_background).getBackground()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j110TapWritesTheThreeSharePngs() throws Exception {
		SharePicActivity page = open(SharePicActivity.class, fromHome("分享图片"));
		assertEquals("分享图片", title(page));
		// One tap on the parent view writes all three PNG files into AppPaths.sharePicDir.
		page.findViewById(R.id.pic_parent).performClick();
		int[] widths = new int[3];
		String[] names = {"bbbbbbbb.png", "ssssssss.png", "sbsbsbsb.png"};
		for (int i = 0; i < 3; i++) {
			byte[] png = Files.readAllBytes(new File(AppPaths.sharePicDir, names[i]).toPath());
			// Bytes 1 to 3 of any PNG file are the ASCII letters PNG, following the first
			// signature byte.
			assertEquals(names[i], "PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
			widths[i] = BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
		}
		View picture = page.findViewById(R.id.pic_share);
		View parent = page.findViewById(R.id.pic_parent);
		// The first file is as wide as the picture view and the second as wide as the parent,
		// while the third is wider than the parent.
		assertEquals(picture.getWidth(), widths[0]);
		assertEquals(parent.getWidth(), widths[1]);
		assertTrue(widths[2] > widths[1]);
		// Polls until the creation log line names the third file's full path.
		StandIn.await(() -> ShadowLog.getLogsForTag("创建").stream()
				.anyMatch(l -> l.msg.equals("创建分享图片" + AppPaths.sharePicDir + "/sbsbsbsb.png")));
	}

	@Test
	public void j111DocumentViewerBlankPageTorchAndPermissionScreen() throws Exception {
		DocumentDetailActivity document = open(DocumentDetailActivity.class, fromHome("文档查看"));
		String src = HttpUtil.getBaseUrl() + "/files/docs/guide.pdf";
		assertEquals("https://view.officeapps.live.com/op/view.aspx?src=" + src, loaded(document, R.id.webview));
		try (InputStream in = new java.net.URL(src).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("%PDF"));
		}
		assertEquals("空白页", title(open(EmptyActivity.class, fromHome("空白页"))));

		DemoTest torch = open(DemoTest.class, fromHome("手电筒"));
		CheckBox light = torch.findViewById(R.id.capture_light);
		assertFalse(light.isChecked());
		// Checking the torch box logs true under the "=======" tag.
		light.performClick();
		assertTrue(ShadowLog.getLogsForTag("=======").stream().anyMatch(l -> l.msg.equals("======true")));

		Intent ask = fromHome("权限检查");
		PermissionsActivity granted = open(PermissionsActivity.class, ask);
		// The screen asks for permissions as it starts, with READ_PHONE_STATE first.
		String[] asked = shadowOf(granted).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
		// Granting in the shadow and reporting PERMISSION_GRANTED makes the page finish with
		// result 0.
		shadowOf(app).grantPermissions(asked);
		granted.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(granted.isFinishing());
		assertEquals(0, shadowOf(granted).getResultCode());

		// Denial shows a dialog: its positive button opens the app details settings, and its
		// negative button finishes with result 1.
		shadowOf(app).denyPermissions(asked);
		PermissionsActivity denied = open(PermissionsActivity.class, ask);
		denied.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前应用缺少必要权限，取消可能导致应用无法正常运行", shadowOf(dialog).getMessage().toString());
		// Clears earlier starts, so the next started intent can only come from the dialog's
		// button.
		shadowOf(denied).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog click posted to the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).getNextStartedActivity().getAction());
		denied.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(denied.isFinishing());
		assertEquals(1, shadowOf(denied).getResultCode());
	}

	private static void swipe(Activity page, float fromX, float toX) {
		// A down and an up event 100 ms apart at y 300, with no move events between them.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void j113BlackScreenKeepsAwakeFullScreenAndASwipeClosesIt() {
		ScreenBlackActivity page = open(ScreenBlackActivity.class, fromHome("黑屏"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("左右滑动屏幕可关闭黑屏", ShadowToast.getTextOfLatestToast());
		// A left-to-right swipe from 100 to 400 leaves the screen open, while a right-to-left
		// swipe from 600 to 100 closes it.
		swipe(page, 100, 400);
		assertFalse(page.isFinishing());
		swipe(page, 600, 100);
		assertTrue(page.isFinishing());
	}
}
