/*
 * Exercises PhotoListActivity, the evidence home of one business type chosen by the "flag" extra,
 * with its in-progress tab of local records and uploads and its finished tab of paid server
 * records. Records are placed on the server with their stored files, local captures are written to
 * the photo directory with RecordDao rows and optional upload rows, and the tests then tap the
 * title buttons, the row popups and the ConfirmDialogs the screen shows. They check which screen
 * starts next, what ends up downloaded or deleted on the device, what the server records, and how
 * the counts and lists follow refresh events, the network state and requests that fail. Waits go
 * through StandIn.await, since loads and downloads finish off the main thread.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.footer;
import static com.nortetor.ip360.StandIn.pullDown;
import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.activity.Capture.answer;
import static com.nortetor.ip360.activity.Capture.click;
import static com.nortetor.ip360.activity.Capture.evidence;
import static com.nortetor.ip360.activity.Capture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.RefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.config.AppPaths;
import app.db.DatabaseManager;
import app.db.DeleteManager;
import app.db.RecordDao;
import app.model.DownloadInfo;
import app.model.RefreshListEvent;
import app.model.UploadCompleteEvent;
import standin.server.AuthRoutes;
import standin.server.EvidenceRoutes;
import standin.server.FileRoutes;
import standin.server.ObjectStore;
import standin.server.PayRoutes;
import standin.server.UserRoutes;

/** P15: the evidence home of each type (PhotoListActivity), its two lists and what starts from it. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceHubTest {
	private UserRoutes.User user;
	private Application app;

	@Before
	public void setUp() {
		// Capture.setUp leaves the user logged in, signing key stored, storage granted, 1 GiB free
		// and on Wi-Fi; the capture screens also need the location, camera and microphone grants
		// added here.
		user = Capture.setUp();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		// Static fields set by j47 (back to the browser, reload on resume), put back to 0 so each
		// test starts without them whatever ran before.
		AppPaths.sequenceNumber = 0;
		AppPaths.needRefresh = 0;
	}

	/** Waits for a ConfirmDialog showing that message. */
	static ConfirmDialog shown(String message) {
		ConfirmDialog[] shown = new ConfirmDialog[1];
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Any other dialog, or one whose message lacks the text, is ignored and polling goes
			// on.
			if (d instanceof ConfirmDialog && d.isShowing() && ((TextView) d.findViewById(R.id.dialog_message))
					.getText().toString().contains(message)) {
				shown[0] = (ConfirmDialog) d;
			}
			// Set only once a matching dialog is seen, so the wait ends on the first match.
			return shown[0] != null;
		});
		return shown[0];
	}

	private static ActivityController<PhotoListActivity> home(int flag) {
		return Robolectric.buildActivity(PhotoListActivity.class, new Intent().putExtra("flag", flag)).setup();
	}

	private static PhotoListActivity open(int flag) {
		return home(flag).get();
	}

	/** A record of the user on the server, its file stored (so finished once paid). */
	private EvidenceRoutes.Evidence record(int type, String name, boolean paid) {
		byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
		// The hash is taken from a temporary file with the same bytes, so it matches the object
		// stored below.
		String hash = FileUtils.getFileHash(writeTemp(bytes));
		EvidenceRoutes.Evidence e = evidence().addRecord(user, name, hash, bytes.length);
		e.type = type;
		// A fixed creation time, the same for every record the test makes.
		e.createTime = "2026-12-01";
		if (paid) {
			// Only paid records count as finished.
			evidence().pay(e);
		}
		// Stored under the record's objectKey so downloads of the record find its content, which
		// is the file name as UTF-8.
		Capture.server.area(ObjectStore.class).put(e.objectKey, bytes, null, 1);
		return e;
	}

	private static String writeTemp(byte[] bytes) {
		try {
			File f = File.createTempFile("evidence", ".bin");
			Files.write(f.toPath(), bytes);
			return f.getPath();
		} catch (java.io.IOException e) {
			// Turns an I/O failure into a failed test.
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity page, int id) {
		return page.findViewById(id);
	}

	private static int rows(ListView list) {
		// Counts the wrapped adapter, leaving out header and footer views such as the load-more
		// footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Data row i as the list makes it (after its header rows). */
	private static View row(ListView list, int i) {
		// Offsets by the header count so i is a data index.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String name(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.tv_fileName)).getText().toString();
	}

	private void popupClick(int id) {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static Intent started(Activity page) {
		Intent[] next = new Intent[1];
		// Takes the started intent, so a later call waits for the next one.
		await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The finished-list page, with the list loaded. */
	private static ListView finishedPage(PhotoListActivity home, int count) {
		((ViewPager) home.findViewById(R.id.photolist_viewPager)).setCurrentItem(1);
		ListView list = list(home, R.id.fragment_keep_finish_lv);
		// Done when the expected number of rows is there and the loading dialog has closed.
		await(() -> rows(list) == count && !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	@Test
	public void j16StartingACaptureAsksForRealNameThenOpensItsScreenOrTheRechargeScreen() {
		PhotoListActivity home = open(50001);
		click(home, R.id.photolist_ll_takephoto);
		// Without real-name status the first tap asks for it, and confirming opens account
		// management.
		answer(shown("请进行实名认证"), true);
		assertEquals(AccountMagActivity.class.getName(), started(home).getComponent().getClassName());

		// realName value 2 for this account gets past that prompt; the next prompt, confirmed
		// whatever its message, opens the recharge screen since the balance is still empty.
		SpUtils.put(app, "IP360_user_key", "realName" + user.account, 2);
		click(home, R.id.photolist_ll_takephoto);
		answer(shown(""), true);
		assertEquals(AccountPayActivity.class.getName(), started(home).getComponent().getClassName());

		// With a balance and rsaId reset to 0, each type's home starts its own capture screen:
		// photo 50001 and video 50003 open CameraAty.
		Capture.server.area(PayRoutes.class).recharge(user, 1000);
		SpUtils.put(app, "RsaInfo", "rsaId", 0);
		Object[][] screens = {{50001, CameraAty.class}, {50002, LiveRecordImplementationActivity.class},
				{50003, CameraAty.class}, {50005, APPScreenRecordActivity.class}, {30001, WebSearchActivity.class},
				{30002, ScreenRecordActivity.class}};
		for (Object[] s : screens) {
			PhotoListActivity page = open((Integer) s[0]);
			click(page, R.id.photolist_ll_takephoto);
			assertEquals(((Class<?>) s[1]).getName(), started(page).getComponent().getClassName());
		}
		// The default 2 would come back if nothing were stored; getting userId shows starting a
		// capture wrote the key id back.
		assertEquals(user.userId, (int) (Integer) SpUtils.get(app, "RsaInfo", "rsaId", 2));
	}

	@Test
	public void j38j39j40FinishedTabListsItsPagesWithCountsAndRefreshes() {
		for (int i = 1; i <= 11; i++) {
			// Eleven finished photos, one unpaid photo and one video: only the eleven count for
			// type 50001.
			record(50001, "p" + i + ".jpg", true);
		}
		record(50001, "open.jpg", false);
		record(50003, "v.mp4", true);
		PhotoListActivity home = open(50001);
		// The finished count is shown with a closing parenthesis after the number.
		await(() -> text(home, R.id.photolist_finish).equals("11)"));
		// the open record takes a place on the server's first page but is not shown
		ListView list = finishedPage(home, 9);
		// Newest first, so the last record made, p11, leads.
		assertEquals("p11.jpg", name(list, 0));

		footer(list).performClick();
		// The footer loads the second page, ending with the oldest, p1, at index 10.
		await(() -> rows(list) == 11);
		assertEquals("p1.jpg", name(list, 10));
		footer(list).performClick();
		// A further load finds nothing and the footer says there is no more data.
		await(() -> "没有更多数据了".equals(footer(list).getText().toString()));

		record(50001, "p12.jpg", true);
		pullDown(list);
		// Pulling down reloads page one: p12, the unpaid record and p11 to p4 make its ten, nine
		// shown, and the footer goes back to "查看更多".
		await(() -> rows(list) == 9 && name(list, 0).equals("p12.jpg"));
		await(() -> text(home, R.id.photolist_finish).equals("12)"));
		assertEquals("查看更多", footer(list).getText().toString());
	}

	@Test
	public void j41j42j43SelectedEvidenceIsDownloadedOnWifiOnlyWithItsLinkedGroupAndCertificate() throws Exception {
		EvidenceRoutes.Evidence single = record(50001, "a.jpg", true);
		EvidenceRoutes.Evidence head = record(50001, "g1.jpg", true);
		// g2 is linked under g1, so the list shows two rows although three records are finished.
		record(50001, "g2.jpg", true).groupId = head.pkValue;

		Capture.network(ConnectivityManager.TYPE_MOBILE);
		PhotoListActivity onMobile = open(50001);
		finishedPage(onMobile, 2);
		// btn_title_right enters choice mode and opens the action popup; btn_title_left_text
		// selects the listed rows.
		click(onMobile, R.id.btn_title_right);
		click(onMobile, R.id.btn_title_left_text);
		popupClick(R.id.popup_addtobase_down);
		// On mobile data the Wi-Fi-only setting stops the download once confirmed, leaving the log
		// empty.
		answer(shown("您开启了仅在WIFI下保全/下载功能"), true);
		assertTrue(DeleteManager.getInstance().getDownloadLogs().isEmpty());

		Capture.network(ConnectivityManager.TYPE_WIFI);
		PhotoListActivity home = open(50001);
		ListView list = finishedPage(home, 2);
		assertEquals("g1.jpg", name(list, 0));
		click(home, R.id.btn_title_right);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cb_choice).getVisibility());
		click(home, R.id.btn_title_left_text);
		popupClick(R.id.popup_addtobase_down);
		answer(shown("下载中，前往下载列表查看？"), true);
		assertEquals(DownLoadListActivity.class.getName(), started(home).getComponent().getClassName());

		// pk 1 to 3 cover a.jpg, g1 and g2, so the linked record is downloaded with its head.
		for (int pk = 1; pk <= 3; pk++) {
			EvidenceRoutes.Evidence e = evidence().record(pk);
			// A downloaded file is named after its objectKey with each "/" turned to "-".
			File file = new File(AppPaths.downloadDir, e.objectKey.replace("/", "-"));
			int id = pk;
			await(() -> file.exists() && DeleteManager.getInstance().queryByPkValue(id).getStatus() == 0);
			assertEquals(e.fileName, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		// Only the single record's certificate is awaited, named by its pkValue.
		File certificate = new File(AppPaths.certificateDir, "certificate-" + single.pkValue + ".pdf");
		await(certificate::exists);
		// Choice mode ends after the download starts.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.cb_choice).getVisibility());
	}

	@Test
	public void j44SelectedEvidenceGoesToTheEvidenceBaseOnce() {
		EvidenceRoutes.Evidence e = record(50002, "r.wav", true);
		for (int round = 0; round < 2; round++) {
			PhotoListActivity home = open(50002);
			ListView list = finishedPage(home, 1);
			click(home, R.id.btn_title_right);
			popupClick(R.id.popup_addtobase_add);
			// Adding with nothing selected gives the "please select evidence" toast and keeps the
			// popup.
			assertEquals("请选择证据", ShadowToast.getTextOfLatestToast());
			row(list, 0).performClick();
			popupClick(R.id.popup_addtobase_add);
			if (round == 0) {
				answer(shown("已添加1条证据到证据库"), true);
				// The first add is confirmed, the home returns result code 1 and closes, and the
				// server marks the record as in the base.
				assertEquals(1, shadowOf(home).getResultCode());
				assertTrue(home.isFinishing());
				assertTrue(e.inBase);
			} else {
				// The second round selects the same record and is told it is already in the base
				// or cannot be added; the screen stays open.
				shown("所选证据已在证据库中或不可添加");
				assertFalse(home.isFinishing());
			}
		}
	}

	@Test
	public void j50DeletingOneDownloadFromTheListLeavesTheOthers() throws Exception {
		// an identity check downloaded first: a download-log row with no local copy
		AuthRoutes.Auth check = Capture.server.area(AuthRoutes.class).addAuth(user);
		Capture.server.area(ObjectStore.class).put(check.resultKey, new byte[]{1}, "image/png", 1);
		Capture.server.area(FileRoutes.class).put("auth/c.pdf", new byte[]{2});
		String files = Capture.server.baseUrl() + "/files/";
		// Flag 50006 opens the detail screen for an identity check; its image and certificate URLs
		// point at the files route of the server.
		DownloadsTest.downloadCheck(new Intent(app, PhotoDetailNewActivity.class).putExtra("flag", 50006)
				.putExtra("pkValue", check.id).putExtra("url", files + check.resultKey + "?e=1")
				.putExtra("infoPath", files + "auth/c.pdf?e=1"));

		EvidenceRoutes.Evidence[] downloaded = {record(50001, "a.jpg", true), record(50001, "b.jpg", true)};
		PhotoListActivity home = open(50001);
		finishedPage(home, 2);
		click(home, R.id.btn_title_right);
		click(home, R.id.btn_title_left_text);
		popupClick(R.id.popup_addtobase_down);
		answer(shown("下载中，前往下载列表查看？"), true);
		File[] local = new File[2];
		for (int i = 0; i < 2; i++) {
			local[i] = new File(AppPaths.downloadDir, downloaded[i].objectKey.replace("/", "-"));
			int pk = downloaded[i].pkValue;
			// Waits until both downloads have a row in DatabaseManager, which the delete below
			// must clear.
			await(() -> DatabaseManager.getInstance().queryByPkValue(pk) != null);
		}

		DownLoadListActivity list = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.activity_downloadlist_lv);
		// Three rows: the identity check, a.jpg and b.jpg; row 1 is a.jpg.
		assertEquals(3, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		popupClick(R.id.popup_uploadlist_delete);
		assertFalse(local[0].exists());
		// Deleting a.jpg removes its file and its DatabaseManager row while b.jpg's file stays.
		assertNull(DatabaseManager.getInstance().queryByPkValue(downloaded[0].pkValue));
		assertTrue(local[1].exists());
		await(() -> rows.getAdapter().getCount() == 2);

		// the other evidence still counts as downloaded in its list
		PhotoListActivity again = open(50001);
		ListView evidence = finishedPage(again, 2);
		assertEquals("b.jpg", name(evidence, 0));
		click(again, R.id.btn_title_right);
		row(evidence, 0).performClick();
		popupClick(R.id.popup_addtobase_down);
		// b.jpg still has its row, so downloading it again offers the download list instead of
		// fetching it.
		shown("已下载，前往下载列表查看？");
	}

	/** A captured photo kept on the device (an upload of it when uploadStatus is given). */
	private DownloadInfo local(String name, int recordId, int uploadStatus) throws Exception {
		// Kept in the photo directory with text content, so its size and hash are real.
		File file = new File(AppPaths.photoDir, name);
		Files.write(file.toPath(), ("photo " + name).getBytes(StandardCharsets.UTF_8));
		DownloadInfo info = new DownloadInfo();
		info.setFileName(name);
		info.setFilePath(file.getPath());
		info.setFileSize(file.length() + "");
		info.setBusinessType(50001);
		info.setFileHash(FileUtils.getFileHash(file.getPath()));
		info.setCreateTime("2026-12-01 10:00:00");
		info.setDuration("00:00:00");
		info.setLocation("广州市越秀区");
		info.setPkValue(recordId);
		RecordDao.getInstance().insert(info);
		// -1 means no upload row; otherwise an upload with that status is saved under recordId.
		if (uploadStatus >= 0) {
			DeleteManager.getInstance().saveUploadInfo(file.getPath(), "", file.length() + "", name, recordId, name,
					uploadStatus, 0);
		}
		return info;
	}

	@Test
	public void j46j35j36InProgressTabShowsUploadsAndLocalRecordsWithTheirDetailAndPreserve() throws Exception {
		DownloadInfo saved = local("a.jpg", 0, -1);
		// recordId 7 with upload status 3 gives the failed upload that shows the retry button.
		DownloadInfo failed = local("b.jpg", 7, 3);
		DownloadInfo other = local("c.jpg", 0, -1);
		PhotoListActivity home = open(50001);
		ListView list = list(home, R.id.fragment_record_lv);
		await(() -> list.getAdapter().getCount() == 3);
		View failedRow = list.getAdapter().getView(0, null, list);
		assertEquals("b.jpg", ((TextView) failedRow.findViewById(R.id.tv_fileName)).getText().toString());
		// Row 0 is the failed upload b.jpg, with its retry button shown.
		assertEquals(View.VISIBLE, failedRow.findViewById(R.id.btn_upload_download_again).getVisibility());

		// a failed upload whose file is gone asks to drop the row, and uploads nothing
		new File(failed.getFilePath()).delete();
		failedRow.findViewById(R.id.btn_upload_download_again).performClick();
		// Confirming drops the upload row for record 7, and no upload is sent.
		answer(shown("文件不存在！是否删除此条记录？"), true);
		assertEquals(null, DeleteManager.getInstance().getInfo(7));

		View otherRow = list.getAdapter().getView(1, null, list);
		// Row 1 is c.jpg; its detail panel shows the stored location and time.
		otherRow.findViewById(R.id.tv_upload_detail).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.photolist_detail).getVisibility());
		assertEquals("广州市越秀区", text(home, R.id.photolist_detail_tv_loc));
		assertEquals("2026-12-01 10:00:00", text(home, R.id.photolist_detail_tv_date));
		click(home, R.id.photolist_detail_iv_photo);
		Intent viewer = started(home);
		assertEquals(PhotoDetailNewActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the local path as its url.
		assertEquals(other.getFilePath(), viewer.getStringExtra("url"));
		click(home, R.id.photolist_detail_title_right);
		// Confirming the detail's right-button prompt, whatever it says, deletes the file and
		// closes the panel.
		answer(shown(""), true);
		assertEquals(View.GONE, home.findViewById(R.id.photolist_detail).getVisibility());
		assertFalse(new File(other.getFilePath()).exists());
		// c.jpg's row is gone; a.jpg and b.jpg stay, since dropping b's upload row did not touch
		// its RecordDao row.
		assertEquals(2, RecordDao.getInstance().queryByType(50001).size());

		// 保全 from the row's menu: the file is checked against its hash, then the record is sent
		list.getAdapter().getView(2, null, list).findViewById(R.id.ll_item_updownload_line).performClick();
		// Upload from row 2, a.jpg, sends it as the first server record with the same name and
		// hash.
		popupClick(R.id.popup_uploadlist_upload);
		await(() -> evidence().record(1) != null);
		assertEquals("a.jpg", evidence().record(1).fileName);
		assertEquals(saved.getFileHash(), evidence().record(1).fileHash);
	}

	@Test
	public void j33j45StuckUploadIsAskedAgainOnOpenAndTheListsFollowTheEngine() throws Exception {
		EvidenceRoutes.Evidence e = record(50001, "s.jpg", true);
		// Upload status 33 on a record already on the server.
		local("s.jpg", e.pkValue, 33);
		PhotoListActivity home = open(50001);
		ListView list = list(home, R.id.fragment_record_lv);
		// Opening the home asks the server again, and the stuck upload ends with status 0.
		await(() -> DeleteManager.getInstance().getInfo(e.pkValue).getStatus() == 0);
		await(() -> list.getAdapter().getCount() == 1);
		ListView finished = finishedPage(home, 1);
		await(() -> text(home, R.id.photolist_finish).equals("1)"));
		EventBus.getDefault().post(new UploadCompleteEvent());
		// Read at once after the post: the event raises the shown count by one with no server
		// load.
		assertEquals("2)", text(home, R.id.photolist_finish));

		record(50001, "t.jpg", true);
		// After another finished record is added, this event reloads the finished list and the
		// count from the server, now two of each.
		EventBus.getDefault().post(new RefreshListEvent());
		await(() -> rows(finished) == 2 && text(home, R.id.photolist_finish).equals("2)"));
	}

	@Test
	public void j47WebTypesListTheirOpenRecordsRefreshAndGoBackToTheBrowser() {
		record(30001, "site.html", true);
		EvidenceRoutes.Evidence open = record(30001, "busy.html", false);
		// Status 1 marks a record still under way; web types list those on the first page.
		open.status = 1;
		ActivityController<PhotoListActivity> controller = home(30001);
		PhotoListActivity home = controller.get();
		ListView running = list(home, R.id.fragment_keep_finish_lv);
		await(() -> rows(running) == 1 && name(running, 0).equals("busy.html"));

		((ViewPager) home.findViewById(R.id.photolist_viewPager)).setCurrentItem(1);
		ListView finished = null;
		// Both pages use the same list id, so the finished list is taken from the
		// KeepFinishFragment2 view.
		for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof app.keep.finish.KeepFinishFragment2) {
				finished = f.getView().findViewById(R.id.fragment_keep_finish_lv);
			}
		}
		ListView finishedList = finished;
		pullDown(finishedList);
		await(() -> rows(finishedList) == 1 && name(finishedList, 0).equals("site.html"));
		// The record count follows the finished list's load.
		await(() -> text(home, R.id.photolist_record).equals("1)"));

		record(30001, "new.html", false).status = 1;
		// needRefresh 1 makes the next resume reload the running list and set the flag back to 0.
		AppPaths.needRefresh = 1;
		controller.pause().resume();
		await(() -> rows(running) == 2);
		assertEquals(0, AppPaths.needRefresh);

		// sequenceNumber 1 makes back open the browser screen instead of only closing.
		AppPaths.sequenceNumber = 1;
		home.onBackPressed();
		assertEquals(WebActivity.class.getName(), started(home).getComponent().getClassName());
		// WebSearchActivity (registered last) closes the screens between it and the browser
		com.nortetor.ip360.application.AppManager.getInstance().addActivity(
				Robolectric.buildActivity(Activity.class).get());
		// The home is registered with AppManager, so finishing all but WebActivity closes it.
		com.nortetor.ip360.application.AppManager.getInstance().finishAllExcept(WebActivity.class);
		assertTrue(home.isFinishing());
	}

	@Test
	public void j48TheActivityLogIsWrittenEncryptedOnClose() throws Exception {
		File log = new File(AppPaths.appDir, ".app_act.log");
		// Deleted first so the wait below sees only the log this close writes.
		log.delete();
		ActivityController<PhotoListActivity> controller = home(50001);
		// The loading dialog closes before the home is taken down.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().destroy();
		await(() -> log.exists() && log.length() > 0);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] key = "PLACEHOLDER_KEY_".getBytes(StandardCharsets.UTF_8);
		// AES in CBC mode, with the same bytes serving as key and IV, over the Base64 text read
		// from the file.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		String text = new String(cipher.doFinal(Base64.getDecoder().decode(Files.readAllBytes(log.toPath()))),
				StandardCharsets.UTF_8);
		// The decrypted log holds the user's id followed by " == ".
		assertTrue(text, text.contains(user.userId + " == "));
	}

	/** A request that fails on the network: the loading dialog goes, the list stops, the user is told. */
	private static void failsOnTheNetwork(ListView list, String told, Runnable request) {
		StandIn.failsOnTheNetwork(told, request);
		// After the failure the list is neither refreshing nor loading more, so a later request
		// can start.
		assertFalse(((RefreshListView) list).isRefreshing() || ((RefreshListView) list).isLoading());
	}

	@Test
	public void finishedTabSaysWhenTheNetworkFailsAndAsksForTheSamePageAgain() {
		for (int i = 1; i <= 11; i++) {
			record(50001, "p" + i + ".jpg", true);
		}
		PhotoListActivity home = open(50001);
		// Eleven finished records give ten on page one.
		ListView list = finishedPage(home, 10);
		failsOnTheNetwork(list, "获取数据失败", () -> footer(list).performClick());
		footer(list).performClick();
		// Asking again after the failure loads the same page two, reaching eleven rows.
		await(() -> rows(list) == 11);
		click(home, R.id.btn_title_right);
		click(home, R.id.btn_title_left_text);
		// With all rows selected, adding to the base fails on the network with the timeout
		// message.
		failsOnTheNetwork(list, "网络链接超时，请重试！", () -> popupClick(R.id.popup_addtobase_add));

		PhotoListActivity web = open(30001);
		((ViewPager) web.findViewById(R.id.photolist_viewPager)).setCurrentItem(1);
		for (androidx.fragment.app.Fragment f : web.getSupportFragmentManager().getFragments()) {
			if (f instanceof app.keep.finish.KeepFinishFragment2) {
				ListView finished = f.getView().findViewById(R.id.fragment_keep_finish_lv);
				// Pulling down a web type's finished list fails with the same data message.
				failsOnTheNetwork(finished, "获取数据失败", () -> pullDown(finished));
			}
		}
	}

	@Test
	public void linkedEvidenceIsDownloadedOnMobileDataToo() {
		EvidenceRoutes.Evidence head = record(50001, "g1.jpg", true);
		record(50001, "g2.jpg", true).groupId = head.pkValue;
		// Turning the Wi-Fi-only setting off lets the download go on mobile data after a
		// data-usage prompt.
		SpUtils.put(app, "IP360_user_key", "IsWifi", false);
		Capture.network(ConnectivityManager.TYPE_MOBILE);
		PhotoListActivity home = open(50001);
		finishedPage(home, 1);
		click(home, R.id.btn_title_right);
		click(home, R.id.btn_title_left_text);
		popupClick(R.id.popup_addtobase_down);
		answer(shown("此次下载将消耗数据流量"), true);
		// Both the head and its linked record are downloaded though one row was listed.
		for (int pk = 1; pk <= 2; pk++) {
			File file = new File(AppPaths.downloadDir, evidence().record(pk).objectKey.replace("/", "-"));
			await(file::exists);
		}
	}

	@Test
	public void interruptedPermissionRequestsTellWhatIsMissing() {
		PhotoListActivity home = open(50001);
		String[] told = {"您没有开启相机权限！", "您没有开启相机或麦克风权限！", "您没有开启麦克风权限！"};
		for (int code = 1; code <= 3; code++) {
			// Empty arrays stand for a request that ended without an answer; codes 1, 2 and 3 give
			// the camera, camera-or-microphone and microphone messages in that order.
			home.onRequestPermissionsResult(code, new String[0], new int[0]);
			assertEquals(told[code - 1], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message))
					.getText().toString());
		}
	}
}
