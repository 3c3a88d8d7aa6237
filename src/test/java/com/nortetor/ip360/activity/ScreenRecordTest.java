/*
 * Tests the screen-recording evidence screen through its environment checks and the recording
 * lifecycle under Robolectric. setUp tops up a logged-in user through Capture and clears the
 * static AppPaths list and ready flag. It also grants overlay drawing, selects mobile data and
 * builds the screen with service time, place and coordinates. startRecording grants screen capture
 * with a proxy projection and stores the started service intent in recording. Later steps use that
 * intent for the video path and to match the stopped service. checked and pick drive the two
 * dialogs' lists by binding rows through their adapters, and overlay searches the window manager's
 * added views for the floating timer and limit views.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.activity.Capture.click;
import static com.nortetor.ip360.activity.Capture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.projection.IMediaProjection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.service.ScreenRecordService;
import com.nortetor.ip360.utils.appclean.AppCheckDialog;
import com.nortetor.ip360.utils.appclean.CheckResultDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.AppPaths;
import standin.server.PayRoutes;
import standin.server.UserRoutes;

/** J25 environment check, J26 app screen recording. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
	/**
	 * The service starts and stops, and the preview start, are read from this application's shadow
	 * rather than from the screen's.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private APPScreenRecordActivity screen;
	/**
	 * The recording service's intent, set by startRecording; its filePath extra is where the video
	 * is written.
	 */
	private Intent recording;

	@Before
	public void setUp() {
		// Tops the user's balance up by 1000 on the server before any recording.
		UserRoutes.User user = Capture.setUp();
		Capture.server.area(PayRoutes.class).recharge(user, 1000);
		// AppPaths fields are static and outlive a test, so clearing the list and the ready flag
		// keeps one test's state out of the next.
		AppPaths.itemList.clear();
		AppPaths.ready = false;
		// Overlay permission and mobile data are the two conditions the start tap checks; the
		// mobile-data test turns each off to see its refusal.
		ShadowSettings.setCanDrawOverlays(true);
		Capture.network(ConnectivityManager.TYPE_MOBILE);
		// started as PhotoListActivity starts it (flag 50005)
		screen = Robolectric.buildActivity(APPScreenRecordActivity.class, new Intent(app, APPScreenRecordActivity.class)
				.putExtra("serviceTime", System.currentTimeMillis()).putExtra("", "广州市")
				.putExtra("longlat", "23.1,113.2").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
	}

	/** Taps start and answers the system's capture-permission screen with a grant; returns the apps dialog. */
	private AppCheckDialog startRecording() {
		click(screen, R.id.start_screenrecord);
		// The capture-permission request; its intent is reused as the request key in
		// receiveResult.
		Intent asked = shadowOf(screen).getNextStartedActivity();
		// A dynamic proxy implements IMediaProjection: methods returning boolean give true,
		// methods returning int give 0, and all others give null, so projection calls succeed
		// without a system service.
		Object projection = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMediaProjection.class},
				(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null);
		// queryLocalInterface returning the proxy makes the binder resolve in-process to the
		// projection.
		Binder token = new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return (IInterface) projection;
			}
		};
		// The grant carries the binder under the media projection extra, as the system's
		// permission screen would return it.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token));
		// Waits until the button reads "stop recording", which shows that the grant was accepted;
		// only after that are the service start and the apps dialog read.
		await(() -> "停止录屏".equals(text(screen, R.id.start_screenrecord)));
		recording = shadowOf(app).getNextStartedService();
		return (AppCheckDialog) ShadowDialog.getLatestDialog();
	}

	/** Lets the check run its rows and returns them as "title result". */
	private static List<String> checked(CheckResultDialog check) {
		// Advances the main looper four seconds so the timed check rows finish before they are
		// read.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		RecyclerView list = check.findViewById(R.id.mDCheckResultList);
		List<String> rows = new ArrayList<>();
		// Rows are created and bound through the adapter, not read from laid-out children, so the
		// result doesn't depend on the list's layout; each row yields its title and result joined
		// by a space.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
			list.getAdapter().bindViewHolder(row, i);
			rows.add(((TextView) row.itemView.findViewById(R.id.mICResultTitle)).getText() + " "
					+ ((TextView) row.itemView.findViewById(R.id.mICResult)).getText());
		}
		return rows;
	}

	/**
	 * Binds a fresh holder to the adapter position and clicks it, so the selection goes through
	 * the adapter's click handling; position is an adapter index, not a visible row.
	 */
	private static void pick(AppCheckDialog apps, int position) {
		RecyclerView list = apps.findViewById(R.id.mDialogCheckList);
		RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(row, position);
		row.itemView.performClick();
	}

	/**
	 * Installs a package in the shadow package manager with sdkVersion stored as an int in its
	 * application metadata; the app-verification rows differ by what is installed.
	 */
	private void install(String packageName, int sdkVersion) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The view with that id in the windows the app put over the screen, null when none. */
	private <T extends View> T overlay(int id) {
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
				.getViews()) {
			if (window.findViewById(id) != null) {
				return window.findViewById(id);
			}
		}
		return null;
	}

	/**
	 * Returns null for a hidden text, so assertions can tell hidden from empty; it throws if the
	 * dialog has no view with that id.
	 */
	private static String shown(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void environmentCheckShowsTheDeviceAndThePickedAppsAndPassesTheStart() {
		// Of the three apps picked below, the two rows that pass have installed packages and the
		// other cannot be verified, which also brings up the hint about installing apps from the
		// official market.
		install("com.tencent.mm", 0x22000002);
		install("com.ss.android.ugc.aweme", 0);
		AppCheckDialog apps = startRecording();
		// Checking with nothing picked must leave the apps dialog open.
		apps.findViewById(R.id.mDialogCheckNow).performClick();
		assertTrue("no app picked: stays", apps.isShowing());
		pick(apps, 0);
		pick(apps, 1);
		pick(apps, 4);
		apps.findViewById(R.id.mDialogCheckNow).performClick();
		CheckResultDialog check = (CheckResultDialog) ShadowDialog.getLatestDialog();
		// The five device rows come first, then one row for each picked app.
		assertEquals(List.of("ROOT情况 未ROOT", "开发者选项 开发者选项未开启", "越狱 未越狱", "VPN 未开启VPN",
				"代理 未使用代理", "微信验真 已通过", "Q Q验真 无法验真", "抖音验真 已通过"), checked(check));
		assertEquals("* 未安装的手机应用程序请在官方应用市场下载安装后取证", shown(check, R.id.mDCheckResultHintNo));
		// Confirming a passed check closes the dialog without stopping the recording service.
		check.findViewById(R.id.mDCheckResultNow).performClick();
		assertFalse(check.isShowing());
		assertNull("the recording goes on", shadowOf(app).getNextStoppedService());
	}

	@Test
	public void failedStartCheckFromRootDevOptionsVpnAndProxyStopsTheRecordingAndDeletesIt() throws Exception {
		// Recording starts on a clean device; the settings below change only afterwards, so the
		// start check run by the dialog answer is what sees them.
		AppCheckDialog apps = startRecording();
		// Developer options on, a global HTTP proxy, test-keys build tags and a VPN transport on
		// the active network each fail rows; the tags fail both the root row and the jailbreak
		// row.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
		Settings.Global.putString(app.getContentResolver(), Settings.Global.HTTP_PROXY, "10.0.0.8:8080");
		ShadowBuild.setTags("test-keys");
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
		shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
		shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), vpn);
		// Writes three bytes at the service's filePath so that the video's deletion can be
		// observed.
		File video = new File(recording.getStringExtra("filePath"));
		Files.write(video.toPath(), new byte[]{1, 2, 3});
		// Answering without picking apps gives only the five device rows.
		apps.findViewById(R.id.mDialogCheckNo).performClick();
		CheckResultDialog check = (CheckResultDialog) ShadowDialog.getLatestDialog();
		assertEquals(List.of("ROOT情况 手机被ROOT", "开发者选项 开发者选项已开启", "越狱 已越狱", "VPN 开启了VPN",
				"代理 使用了代理"), checked(check));
		assertEquals("取证环境检测未通过", shown(check, R.id.mDCheckResultTitle));
		assertEquals("请按照下面的提示信息更改设置后再返回APP进行取证：", shown(check, R.id.mDCheckResultHintStr));
		// Confirming a failed start check stops the same service intent, deletes the file and
		// resets the button to "start recording".
		check.findViewById(R.id.mDCheckResultNow).performClick();
		assertEquals(recording, shadowOf(app).getNextStoppedService());
		assertFalse(video.exists());
		assertEquals("开始录屏", text(screen, R.id.start_screenrecord));
	}

	@Test
	public void recordingOnMobileDataRunsTheTimerAndEndsInThePreview() {
		// On Wi-Fi the start tap only shows a dialog asking to turn Wi-Fi off, and starts nothing.
		Capture.network(ConnectivityManager.TYPE_WIFI);
		ShadowSettings.setCanDrawOverlays(false);
		click(screen, R.id.start_screenrecord);
		assertEquals("为了进一步确保证据的清洁性，请您先关闭手机WIFI再使用此功能！",
				shown(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// On mobile data but without overlay permission, the tap sends the user to the overlay
		// settings screen.
		Capture.network(ConnectivityManager.TYPE_MOBILE);
		click(screen, R.id.start_screenrecord);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivity().getAction());
		ShadowSettings.setCanDrawOverlays(true);
		AppCheckDialog apps = startRecording();
		apps.findViewById(R.id.mDialogCheckNo).performClick();
		CheckResultDialog check = (CheckResultDialog) ShadowDialog.getLatestDialog();
		checked(check);
		check.findViewById(R.id.mDCheckResultNow).performClick();

		// Building the service from the recorded intent and sending it a start command creates its
		// foreground notification and floating timer.
		ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, recording)
				.create().startCommand(0, 1);
		Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("录屏取证中...", shown.extras.getString(Notification.EXTRA_TEXT));
		// The timer is a TextView in an overlay window; await polls until it shows one second.
		TextView timer = overlay(R.id.imageButton1);
		await(() -> "00:00:01".equals(timer.getText().toString()));

		// Tapping while recording runs the end check; when it passes, the confirm button reads
		// "end evidence collection".
		click(screen, R.id.start_screenrecord);
		check = (CheckResultDialog) ShadowDialog.getLatestDialog();
		checked(check);
		assertEquals("结束取证", shown(check, R.id.mDCheckResultNow));
		check.findViewById(R.id.mDCheckResultNow).performClick();
		// Stopping and destroying the service must remove both overlay windows.
		assertEquals(recording, shadowOf(app).getNextStoppedService());
		service.destroy();
		assertNull(overlay(R.id.imageButton1));
		assertNull(overlay(R.id.ll_limit_time));
		// The one-element array lets the lambda keep the intent it polled, since a lambda can
		// capture only effectively final locals.
		Intent[] preview = new Intent[1];
		await(() -> (preview[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(PhotoPreAct.class.getName(), preview[0].getComponent().getClassName());
		assertEquals("video", preview[0].getStringExtra("type"));
		// The preview gets the video type, evidence type 50005 and the service's path; the key is
		// "filepath" here but "filePath" on the service intent.
		assertEquals(50005, preview[0].getIntExtra("evidenceType", 0));
		assertEquals(recording.getStringExtra("filePath"), preview[0].getStringExtra("filepath"));
	}

	/** The check when the recording ends, failing: the user voids the video, or keeps it (the preview opens). */
	private Dialog stopWithAFailedCheck() throws Exception {
		// Developer options off, so the start check passes and the recording goes on.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
		startRecording().findViewById(R.id.mDialogCheckNo).performClick();
		CheckResultDialog check = (CheckResultDialog) ShadowDialog.getLatestDialog();
		checked(check);
		check.findViewById(R.id.mDCheckResultNow).performClick();
		// Writes the video, then turns developer options on so that the end check fails.
		Files.write(new File(recording.getStringExtra("filePath")).toPath(), new byte[]{1, 2, 3});
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
		click(screen, R.id.start_screenrecord);
		check = (CheckResultDialog) ShadowDialog.getLatestDialog();
		checked(check);
		// A failed end check warns that voided evidence is cleared; after confirming,
		// Capture.dialog returns the dialog reporting that the second environment check failed.
		assertEquals("未通过校验的证据，点击作废证据将被清除", shown(check, R.id.mDCheckResultHintStr));
		check.findViewById(R.id.mDCheckResultNow).performClick();
		assertEquals(recording, shadowOf(app).getNextStoppedService());
		return Capture.dialog("取证环境二次验证未通过");
	}

	@Test
	public void failedEndCheckVoidsOrKeepsTheVideo() throws Exception {
		// Answering false voids the video: the file is deleted and no preview opens.
		Capture.answer(stopWithAFailedCheck(), false);
		assertFalse(new File(recording.getStringExtra("filePath")).exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		// startRecording reassigns recording, so this run checks the second video's path;
		// answering true keeps the file and opens the preview on it.
		Capture.answer(stopWithAFailedCheck(), true);
		Intent[] preview = new Intent[1];
		await(() -> (preview[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(PhotoPreAct.class.getName(), preview[0].getComponent().getClassName());
		assertEquals(recording.getStringExtra("filePath"), preview[0].getStringExtra("filepath"));
		assertTrue(new File(recording.getStringExtra("filePath")).exists());
	}
}
