/*
 * Tests the capture review flow. A file written to the photo directory goes through PhotoPreAct to
 * a review screen, which sends an evidence record to the StandIn server. From there the capture is
 * renamed, paid for and uploaded, refused when tampered, saved for later, or deleted.
 * Capture.setUp prepares the server and user, and the other Capture helpers click views, answer
 * dialogs, settle pending work and read server evidence records. Network timeouts come from
 * pointing HttpUtil at an unreachable address, and TestRows reads the rows saved locally.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.activity.Capture.answer;
import static com.nortetor.ip360.activity.Capture.click;
import static com.nortetor.ip360.activity.Capture.dialog;
import static com.nortetor.ip360.activity.Capture.evidence;
import static com.nortetor.ip360.activity.Capture.settle;
import static com.nortetor.ip360.activity.Capture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.AppPaths;
import app.db.TestRows;
import app.http.HttpUtil;
import standin.server.EvidenceRoutes;
import standin.server.PayRoutes;
import standin.server.UserRoutes;

/** J21 photo and J22 video review, J27 saving for later, J28 interactive preserve, J29 pay and upload, J30 cancel. */
@RunWith(RobolectricTestRunner.class)
public class PreserveTest {
	private UserRoutes.User user;

	@Before
	public void setUp() {
		// Returns the logged-in user whose balance the payment tests seed.
		user = Capture.setUp();
	}

	/** A capture taken at the time given, through its preview to its review screen (the record is sent from there). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> review(String type, String name, String content,
			long date) throws Exception {
		// Every capture gets the same duration of 125000 ms, which is 2 min 5 s.
		File file = new File(AppPaths.photoDir, name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
		PhotoPreAct preview = Robolectric.buildActivity(PhotoPreAct.class, new Intent().putExtra("type", type)
				.putExtra("filepath", file.getPath()).putExtra("date", date).putExtra("loc", "广州市越秀区")).setup().get();
		// The use button is enabled only once the preview is ready.
		await(() -> preview.findViewById(R.id.btn_use).isEnabled());
		click(preview, R.id.btn_use);
		Intent next = shadowOf(preview).getNextStartedActivity();
		// Builds whichever review screen the preview started. The caller's T must match that
		// class, or get() fails with a cast error.
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	@Test
	public void photoRecordIsSentAtOnceRenamedThenPaidAndUploadedOverMobileData() throws Exception {
		PayRoutes pay = Capture.server.area(PayRoutes.class);
		pay.recharge(user, 500);
		// Mobile data makes the review ask about data usage before uploading.
		Capture.network(ConnectivityManager.TYPE_MOBILE);
		PhotoPreserved review = this.<PhotoPreserved>review("photo", "a.jpg", "photo a", 1700000000000L).get();
		settle(() -> evidence().record(1) != null);
		EvidenceRoutes.Evidence e = evidence().record(1);
		assertEquals(50001, e.type);
		// The record carries the hash of the file's bytes at capture time.
		assertEquals(FileUtils.getFileHash(AppPaths.photoDir + "/a.jpg"), e.fileHash);

		((EditText) review.findViewById(R.id.tv_filename)).setText("现场");
		click(review, R.id.btn_preserved);
		// 500 cents is shown as a balance of 5.00, and a photo costs 1.00.
		answer(dialog("本次保全将扣除￥1.00，账户余额￥5.00"), true);
		// 7B is the byte length of the content "photo a".
		answer(dialog("保全当前文件需要消耗数据流量7B"), false);
		await(() -> e.verificationState == 4);
		// The new name keeps the original extension.
		assertEquals("现场.jpg", e.fileName);
		assertEquals(400, pay.balance(user));
		assertTrue(review.isFinishing());
	}

	@Test
	public void aVideoOfTwoMinutesFiveSecondsIsPricedAndChargedForThree() throws Exception {
		PayRoutes pay = Capture.server.area(PayRoutes.class);
		pay.recharge(user, 500);
		VideoPreserved review = this.<VideoPreserved>review("video", "m.mp4", "video m", 1700000000000L).get();
		settle(() -> evidence().record(1) != null);
		click(review, R.id.btn_preserved);
		// 2 min 5 s is charged as 3 units, so 500 - 300 leaves 200.
		answer(dialog("本次保全将扣除￥3.00，账户余额￥5.00"), true);
		await(() -> evidence().record(1).verificationState == 4);
		assertEquals(200, pay.balance(user));
	}

	@Test
	public void aPhotoChangedWhileAwayIsRefusedAsTampered() throws Exception {
		ActivityController<PhotoPreserved> review = review("photo", "b.jpg", "photo b", 1700000000000L);
		settle(() -> evidence().record(1) != null);
		Files.write(new File(AppPaths.photoDir, "b.jpg").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		// Resuming makes the review check the file again, so the changed bytes are caught before
		// the preserve click.
		review.pause().resume();
		settle(() -> true);
		click(review.get(), R.id.btn_preserved);
		assertEquals("文件被非法篡改", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCaptureFirstRecordedWithAnotherHashIsRefusedAndAFailureOffersRetryOrLater() throws Exception {
		review("photo", "c.jpg", "photo c", 1700000000000L);
		settle(() -> evidence().record(1) != null);
		// The same name and time with different content is refused. Confirming the dialog deletes
		// the file.
		review("photo", "c.jpg", "photo c, altered", 1700000000000L);
		answer(dialog("当前文件被篡改，不可保全"), true);
		assertFalse(new File(AppPaths.photoDir, "c.jpg").exists());

		HttpUtil.setBaseUrl("http://127.0.0.1:1");
		PhotoPreserved offline = this.<PhotoPreserved>review("photo", "d.jpg", "photo d", 1700000001000L).get();
		// Declining the retry keeps the record locally for a later upload, and that local row has
		// a signature.
		answer(dialog("网络超时，是否重试？"), false);
		assertEquals("已进入保存记录等待上传", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
		assertTrue(TestRows.evidence("file_name = 'd.jpg'", "signature")[0].length() > 0);
	}

	@Test
	public void videoReviewSavesForLaterOrIsCancelled() throws Exception {
		VideoPreserved review = this.<VideoPreserved>review("video", "v.mp4", "video v", 1700000000000L).get();
		settle(() -> evidence().record(1) != null);
		// A video record has type 50003, and its duration shows as 00:02:05.
		assertEquals(50003, evidence().record(1).type);
		assertEquals("00:02:05", text(review, R.id.tv_time));
		click(review, R.id.btn_title_left_text);
		await(() -> "保存完成".equals(ShadowToast.getTextOfLatestToast()));
		// Saving for later stores the server's record id in the local row.
		assertEquals("1", TestRows.evidence("file_name = 'v.mp4'", "record_id")[0]);
		assertTrue(review.isFinishing());

		VideoPreserved other = this.<VideoPreserved>review("video", "w.mp4", "video w", 1700000002000L).get();
		settle(() -> evidence().record(2) != null);
		click(other, R.id.btn_title_right);
		answer(dialog("确认删除本次保全证据？"), true);
		// Deleting marks the server record with status -1 and removes the file.
		await(() -> evidence().record(2).status == -1 && !new File(AppPaths.photoDir, "w.mp4").exists());
		assertTrue(other.isFinishing());
	}

	@Test
	public void withoutASigningKeyARecordSavedForLaterIsStillKept() throws Exception {
		// The stored private key is overwritten before the capture.
		com.nortetor.ip360.utils.SpUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "RsaInfo", "priKey", "");
		HttpUtil.setBaseUrl("http://127.0.0.1:1");
		this.<PhotoPreserved>review("photo", "k.jpg", "photo k", 1700000000000L);
		answer(dialog("网络超时，是否重试？"), false);
		assertEquals("已进入保存记录等待上传", ShadowToast.getTextOfLatestToast());
		assertEquals("k.jpg", TestRows.evidence("file_name = 'k.jpg'", "file_name")[0]);
	}

	@Test
	public void aRefusedOrFailedChargeTakesTheLoadingDialogDown() throws Exception {
		PayRoutes pay = Capture.server.area(PayRoutes.class);
		pay.recharge(user, 100);
		PhotoPreserved review = this.<PhotoPreserved>review("photo", "e.jpg", "photo e", 1700000000000L).get();
		settle(() -> evidence().record(1) != null);
		click(review, R.id.btn_preserved);
		android.app.Dialog confirm = dialog("本次保全将扣除￥1.00");
		// The balance of 100 pays for exactly one photo. This charge drains it after the price is
		// shown but before it is confirmed, so the server refuses the charge.
		pay.charge(user, "50002", 1, "spent elsewhere meanwhile");
		answer(confirm, true);
		settle(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));

		pay.recharge(user, 100);
		click(review, R.id.btn_preserved);
		confirm = dialog("本次保全将扣除￥1.00");
		// The server is made unreachable only after the price dialog is up, so it is the charge
		// request that times out.
		HttpUtil.setBaseUrl("http://127.0.0.1:1");
		answer(confirm, true);
		dialog("网络超时，是否重试？");
		// Only the timeout dialog is still showing, so the loading dialog was dismissed.
		assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.filter(android.app.Dialog::isShowing).count());
	}

	@Test
	public void aCaptureDeletedWhileAwayDoesNotLeaveTheReviewLoading() throws Exception {
		ActivityController<PhotoPreserved> photo = review("photo", "e.jpg", "photo e", 1700000000000L);
		settle(() -> evidence().record(1) != null);
		// Deleting the file while the screen is away, then resuming, must let settle finish for
		// both the photo and the video review.
		new File(AppPaths.photoDir, "e.jpg").delete();
		photo.pause().resume();
		settle(() -> true);
		ActivityController<VideoPreserved> video = review("video", "f.mp4", "video f", 1700000002000L);
		settle(() -> evidence().record(2) != null);
		new File(AppPaths.photoDir, "f.mp4").delete();
		video.pause().resume();
		settle(() -> true);
	}
}
