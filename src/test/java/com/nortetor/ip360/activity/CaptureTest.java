/*
 * Drives CameraAty under Robolectric from the logged-in, Wi-Fi, 1 GiB-free device that
 * Capture.setUp prepares. Each test builds the screen with a "flag" of "camera" or "video" and a
 * fixed serviceTime, taps its controls, then checks the started intent, the latest toast or
 * dialog, the server record or the local evidence row. The location comes from the system property
 * ip360.location, set before each test and cleared after it, so clearing it before a screen is
 * built leaves that screen without an address. ShadowLooper moves main-looper time on to cross the
 * timed rules: the five-second address retry, the three-second minimum recording and the
 * clock-drift check.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.activity.Capture.answer;
import static com.nortetor.ip360.activity.Capture.click;
import static com.nortetor.ip360.activity.Capture.dialog;
import static com.nortetor.ip360.activity.Capture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.CheckBox;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.linj.camera.view.CameraContainer;
import com.linj.camera.view.CameraView;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.utils.DateUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.appclean.CleanDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.config.AppPaths;
import app.db.TestRows;
import standin.server.EvidenceRoutes;
import standin.server.UserRoutes;

/** J17 location, J18 photo, J19 video, J20 camera controls and settings, J27 background save. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
	/**
	 * Given as latitude, longitude, address; the preview intent carries "113.264,23.129" as
	 * longlat, so the screen swaps the first two fields into longitude-first order.
	 */
	private static final String HERE = "23.129,113.264,广州市越秀区府前路1号";
	private UserRoutes.User user;

	@Before
	public void setUp() {
		// Must run before any camera is built: the property is read when the screen sets itself
		// up, as the test without it shows.
		user = Capture.setUp();
		System.setProperty("ip360.location", HERE);
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so clearing here keeps the location from
		// reaching tests that expect none.
		System.clearProperty("ip360.location");
	}

	private static ActivityController<CameraAty> camera(String flag) {
		// 1700000000000L is the server time the screen stamps captures with; the preview's "date"
		// and the saved record's createTime are both checked against it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraAty.class).putExtra("flag", flag)
				.putExtra("serviceTime", 1700000000000L);
		ActivityController<CameraAty> controller = Robolectric.buildActivity(CameraAty.class, intent).setup();
		// setup() runs create, start and resume; idling afterwards runs what those posted to the
		// main looper, so the address views are filled before a test reads them.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	@Test
	public void locationShowsOrTheNoAddressBannerRetriesEveryFiveSeconds() {
		CameraAty located = camera("camera").get();
		assertEquals(" 取证地点：广州市越秀区府前路1号", text(located, R.id.camera_address_tv));
		assertEquals(View.GONE, located.findViewById(R.id.camera_no_address).getVisibility());

		// Cleared before the second screen is built, so it starts with no location and shows the
		// no-address banner.
		System.clearProperty("ip360.location");
		CameraAty lost = camera("camera").get();
		assertEquals(View.VISIBLE, lost.findViewById(R.id.camera_no_address).getVisibility());
		System.setProperty("ip360.location", HERE);
		// Restoring the property and moving five seconds on lets exactly one retry run, which
		// swaps the banner for the address row.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, lost.findViewById(R.id.camera_address).getVisibility());
		assertEquals(View.GONE, lost.findViewById(R.id.camera_no_address).getVisibility());
	}

	@Test
	public void photoOpensThePreviewWithItsExtras() {
		CameraAty camera = camera("camera").get();
		click(camera, R.id.btn_shutter_camera);
		// The shutter result reaches the screen through the main looper; without idling no preview
		// would have started yet.
		ShadowLooper.idleMainLooper();
		Intent preview = shadowOf(camera).getNextStartedActivity();
		assertEquals(PhotoPreAct.class.getName(), preview.getComponent().getClassName());
		assertEquals("photo", preview.getStringExtra("type"));
		assertEquals("广州市越秀区府前路1号", preview.getStringExtra("loc"));
		assertEquals("113.264,23.129", preview.getStringExtra("longlat"));
		assertTrue(new File(preview.getStringExtra("filepath")).length() > 0);
		// Equal to the serviceTime put in the intent, not to the device clock.
		assertEquals(1700000000000L, preview.getLongExtra("date", 0));
	}

	@Test
	public void autoSavedPhotoIsRecordedOnTheServerOrSignedLocallyOffline() throws Exception {
		// With this preference on, the shutter tap ends in the "save complete" toast and a server
		// record rather than a preview the test would have to answer.
		SpUtils.put(RuntimeEnvironment.getApplication(), "IP360_user_key", "is_photo_auto_save", true);
		click(camera("camera").get(), R.id.btn_shutter_camera);
		await(() -> "保存完成".equals(ShadowToast.getTextOfLatestToast()));
		EvidenceRoutes.Evidence saved = Capture.evidence().record(1);
		// 50001 is the same business type the evidence home opens CameraAty for.
		assertEquals(50001, saved.type);
		assertEquals(DateUtils.format(new Date(1700000000000L), "yyyy-MM-dd HH:mm:ss"), saved.createTime);

		// -1 leaves no active network, so the next save cannot reach the server and is kept as a
		// local row with record_id 0.
		Capture.network(-1);
		click(camera("camera").get(), R.id.btn_shutter_camera);
		String[][] row = new String[1][];
		// Polls until that row appears, reading its file name, hash, path and signature columns in
		// this order.
		await(() -> (row[0] = TestRows.evidence("record_id = 0", "file_name", "file_hash", "file_path",
				"signature")) != null);
		Signature check = Signature.getInstance("SHA256withRSA");
		check.initVerify(StandIn.users().signingKey(user).getPublic());
		// The signed text is name, then hash, then the literal "null", then the file's content, as
		// UTF-8; it is verified with the public half of the key setUp stored as priKey.
		check.update((row[0][0] + row[0][1] + "null" + FileUtils.readFile(row[0][2])).getBytes("UTF-8"));
		assertTrue(check.verify(Base64.getDecoder().decode(row[0][3])));
	}

	@Test
	public void videoNeedsSpaceAndThreeSecondsThenStopOpensThePreview() {
		// 25000 blocks of 4 KiB is about 100 MB, too little to start a recording, so the tap only
		// gives the "not enough memory" toast; 262144 blocks, 1 GiB, lets the next tap start.
		Capture.freeSpace(25000);
		CameraAty camera = camera("video").get();
		click(camera, R.id.btn_shutter_record);
		assertEquals("内存不足", ShadowToast.getTextOfLatestToast());

		Capture.freeSpace(262144);
		click(camera, R.id.btn_shutter_record);
		// Read right after the start, while the container holds the path of the recording under
		// way.
		String path = ((CameraContainer) camera.findViewById(R.id.container)).getRecordPath();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		click(camera, R.id.btn_shutter_record);
		// Stopped after two seconds the recording is refused as too short and keeps running, so
		// one more second brings it to three.
		assertEquals("录像时间过短", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Registers a 3000 ms duration for the file so the screen reads three seconds when it
		// checks the stopped recording.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		click(camera, R.id.btn_shutter_record);
		Intent[] preview = new Intent[1];
		// The preview starts only after the stopped file is handled, so the test waits for the
		// intent instead of reading it at once.
		await(() -> (preview[0] = shadowOf(camera).getNextStartedActivity()) != null);
		assertEquals(PhotoPreAct.class.getName(), preview[0].getComponent().getClassName());
		assertEquals("video", preview[0].getStringExtra("type"));
		assertEquals(path, preview[0].getStringExtra("filepath"));
		// stamped with the server's time
		assertTrue(Math.abs(System.currentTimeMillis() - preview[0].getLongExtra("date", 0)) < 10000);
	}

	@Test
	public void backDiscardsTheVideoAndClockDriftClosesTheCamera() {
		CameraAty camera = camera("video").get();
		click(camera, R.id.btn_shutter_record);
		String path = ((CameraContainer) camera.findViewById(R.id.container)).getRecordPath();
		camera.onBackPressed();
		// Back during a recording asks before discarding; confirming must delete the partial file
		// and close the screen.
		answer(dialog("是否确定放弃录像？"), true);
		await(() -> !new File(path).exists());
		assertTrue(camera.isFinishing());

		ActivityController<CameraAty> drifting = camera("camera");
		// the evidence clock runs 8 s on while the device clock stands
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		// Time passing alone does not close the screen.
		assertFalse(drifting.get().isFinishing());
		// Resuming is when the screen compares the two clocks; the eight-second gap then makes it
		// finish.
		drifting.pause().resume();
		assertTrue(drifting.get().isFinishing());
	}

	@Test
	public void flashCyclesCameraSwitchesAutoSaveIsSetAndTheScreenLocks() {
		CameraAty camera = camera("camera").get();
		CameraContainer container = camera.findViewById(R.id.container);
		click(camera, R.id.btn_flash_mode);
		// The first tap gives AUTO and two more reach ON, so the mode moves through a fixed cycle.
		assertEquals(CameraView.FlashMode.AUTO, container.getFlashMode());
		click(camera, R.id.btn_flash_mode);
		click(camera, R.id.btn_flash_mode);
		assertEquals(CameraView.FlashMode.ON, container.getFlashMode());
		click(camera, R.id.btn_switch_camera);
		assertTrue(container.getIsFrontCamera());
		// On the front camera the flash button is hidden.
		assertEquals(View.GONE, camera.findViewById(R.id.btn_flash_mode).getVisibility());

		click(camera, R.id.btn_setting);
		// The settings screen is built from the intent the camera started, so it reads the same
		// preferences the camera uses.
		PhotoSettingActivity settings = Robolectric.buildActivity(PhotoSettingActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		CheckBox auto = settings.findViewById(R.id.cb_auto);
		assertTrue(auto.isChecked());
		auto.performClick();
		// The default passed is the Integer 1, so getting false back shows the tap stored a
		// boolean false under this key.
		assertEquals(false, SpUtils.get(settings, "IP360_user_key", "is_photo_auto_save", 1));

		click(camera("video").get(), R.id.mScreenLockParent);
		answer(dialog("锁屏后录像继续进行"), true);
		// Confirming the lock prompt opens a CleanDialog over the video screen while the recording
		// goes on.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CleanDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRecordingThatCannotStartIsNotCheckedForSize() throws Exception {
		// a file where the container keeps its videos: the recording cannot start
		File videos = new File(AppPaths.ip360Dir, "video");
		// Empties and removes the directory so createNewFile can put a plain file at its path.
		File[] old = videos.listFiles();
		for (File f : old == null ? new File[0] : old) {
			f.delete();
		}
		videos.delete();
		assertTrue(videos.createNewFile());
		CameraAty camera = camera("video").get();
		click(camera, R.id.btn_shutter_record);
		// Twenty-five seconds gives any check tied to the failed recording time to run; the screen
		// must stay open.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		assertFalse(camera.isFinishing());
	}

	@Test
	public void aRecordingStoppedOnRequestIsSavedOnceThoughTheCameraPausesAndResumes() {
		ActivityController<CameraAty> controller = camera("video");
		click(controller.get(), R.id.btn_shutter_record);
		String path = ((CameraContainer) controller.get().findViewById(R.id.container)).getRecordPath();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// A three-second duration for the path, so the stop that follows counts as long enough.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// Emptied so only log lines written from here on are counted.
		AppPaths.logBuffer.setLength(0);
		// Message 0 on this handler is the stop request this test is about.
		AppPaths.handler.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		// split with limit -1 keeps trailing empty parts, so the part count minus one equals the
		// number of occurrences; for example "x p-size:9" splits in two, giving 1, and a second
		// save of the same path would give 2.
		assertEquals(1, AppPaths.logBuffer.toString().split(path + "-size:", -1).length - 1);
	}
}
