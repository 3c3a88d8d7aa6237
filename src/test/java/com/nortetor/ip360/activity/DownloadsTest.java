/*
 * Checks the download list screen and the detail-screen downloads of identity checks. Rows reach
 * the download log either through DeleteManager.insertDownload, as the evidence lists write them,
 * or through DownloadManager fetching a file from the server, and the list is driven by tapping a
 * row to open its popup and pressing one of the popup's buttons. The identity-check tests create
 * checks on the server with stored images and known MD5 hashes, open each one from
 * AuthenticationActivity through downloadCheck, then compare the saved image and certificate with
 * what the server holds. The last test shows that a destroyed list no longer updates when the log
 * changes.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.application.MyApplication;

import org.junit.Before;
import com.nortetor.ip360.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import app.config.AppPaths;
import app.db.DeleteManager;
import app.download.DownloadManager;
import app.model.DownloadInfo;
import standin.server.AuthRoutes;
import standin.server.FileRoutes;
import standin.server.ObjectStore;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J49 download list, J50 record actions, J52 identity-check record downloads, J56 no-viewer notice. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private StandInServer server;

	@Before
	public void setUp() {
		// A new server each test; only the identity-check tests log in, since the list screens
		// work from the local log.
		server = StandIn.server();
	}

	/** A finished download as the evidence lists write it (TuominListActivity's order). */
	private static void record(int pk, String path, String cert, String format) {
		// pk is both the log's pkValue and the "f" suffix of the name; the location "广州" is what
		// the viewers later receive as fileLocation.
		DeleteManager.getInstance().insertDownload("f" + pk, cert, path, "1KB", 50001, 50001, 50001, "1024",
				"t", 50001, 0, pk, "广州", format);
	}

	private static String file(String name) throws Exception {
		File f = new File(AppPaths.downloadDir, name);
		// Each file holds its own name as UTF-8, so "a.jpg" becomes five bytes and every file is
		// non-empty.
		Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private static ListView list(DownLoadListActivity page) {
		return page.findViewById(R.id.activity_downloadlist_lv);
	}

	/** Taps row i (opens the popup) then the popup's button. */
	private static void tap(DownLoadListActivity page, int i, int button) {
		ListView lv = list(page);
		// The row view comes from the adapter so the click carries the same view, position and id
		// the list would pass.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// The popup is looked up from the application, as the most recent popup window shown
		// anywhere.
		shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void openListFollowsADownloadAndADeletion() throws Exception {
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		// With no log rows the empty-state view shows.
		assertEquals(View.VISIBLE, page.findViewById(R.id.kong_view).getVisibility());
		DownloadInfo info = new DownloadInfo();
		info.setPkValue(5);
		info.setFileName("f5");
		info.setFilePath(AppPaths.downloadDir + "/a.jpg");
		info.setFileUrl("evidence/5/a.jpg");
		info.setFileFormat("jpg");
		// the server has no such file yet: the download stays unfinished
		DownloadManager.getInstance(page).startDownload(info);
		// A download the server cannot serve still adds a row, shown with the in-progress status.
		await(() -> list(page).getAdapter().getCount() == 1 && "下载中".equals(status(page)));
		assertEquals(View.GONE, page.findViewById(R.id.kong_view).getVisibility());

		server.area(FileRoutes.class).put("evidence/5/a.jpg", new byte[]{1, 2});
		// Restarted from the stored log row once the server has the file, so the same row moves to
		// the downloaded status.
		DownloadManager.getInstance(page).startDownloadWithNotice(DeleteManager.getInstance().queryByPkValue(5));
		await(() -> "已下载".equals(status(page)));
		tap(page, 0, R.id.popup_uploadlist_delete);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list(page).getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.kong_view).getVisibility());
		// Deleting from the popup removes the local file as well as the row.
		assertFalse(new File(AppPaths.downloadDir, "a.jpg").exists());
	}

	private static String status(DownLoadListActivity page) {
		ListView lv = list(page);
		// Always reads row 0, so it suits lists with one row.
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void previewOpensTheViewerOfEachFormatOrTheNoViewerNotice() throws Exception {
		String[] formats = {"jpg", "mp4", "mp3", "pdf"};
		for (int i = 0; i < formats.length; i++) {
			// pk i+1 and index i line up: row 0 is the jpg, row 1 the mp4, row 2 the mp3, row 3
			// the pdf.
			record(i + 1, file("x" + i + "." + formats[i]), "", formats[i]);
		}
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		Class<?>[] viewers = {PhotoDetailNewActivity.class, VideoDetailActivity.class, RecordDetailActivity.class};
		// Only the first three formats have a viewer inside the app; each gets the file path as
		// "url" and the row's location.
		for (int i = 0; i < viewers.length; i++) {
			tap(page, i, R.id.popup_uploadlist_title);
			Intent next = shadowOf(page).getNextStartedActivity();
			assertEquals(viewers[i].getName(), next.getComponent().getClassName());
			assertTrue(next.getStringExtra("url").endsWith("x" + i + "." + formats[i]));
			assertEquals("广州", next.getStringExtra("fileLocation"));
		}
		tap(page, 3, R.id.popup_uploadlist_title);
		Intent view = shadowOf(page).getNextStartedActivity();
		// A PDF is handed to another app with a view intent and the application/pdf type.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(view.getData().toString().endsWith("x3.pdf"));
		// no app on the device views a PDF
		shadowOf(MyApplication.getInstance()).checkActivities(true);
		tap(page, 3, R.id.popup_uploadlist_title);
		assertEquals(EvidenceViewNoneActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void certificateOpensThePdfOrSaysItIsNotDownloaded() throws Exception {
		String cert = file("c.pdf");
		record(1, file("a.jpg"), cert, "jpg");
		record(2, file("b.jpg"), null, "jpg");
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		// Row 0 has a certificate path, so the popup's upload button opens it in PdfViewActivity.
		tap(page, 0, R.id.popup_uploadlist_upload);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(cert, next.getStringExtra("pdfPath"));
		tap(page, 1, R.id.popup_uploadlist_upload);
		// Row 1's certificate is null: only the "certificate not downloaded" toast, and no screen
		// starts.
		assertEquals("证书未下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheRecordAndItsCertificateAlsoWithoutOne() throws Exception {
		String cert = file("c.pdf");
		record(1, file("a.jpg"), cert, "jpg");
		record(2, file("b.jpg"), null, "jpg");
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		tap(page, 0, R.id.popup_uploadlist_delete);
		// Deleting a row also deletes its certificate file.
		assertFalse(new File(cert).exists());
		tap(page, 1, R.id.popup_uploadlist_delete);
		// The row with a null certificate is deleted too, leaving the log empty.
		assertTrue(DeleteManager.getInstance().getDownloadLogs().isEmpty());
	}

	/**
	 * Opens an identity check's detail screen (J52), downloads its image and certificate and confirms the prompt
	 * to go to the download list.
	 */
	static PhotoDetailNewActivity downloadCheck(Intent intent) throws Exception {
		PhotoDetailNewActivity page = Robolectric.buildActivity(PhotoDetailNewActivity.class, intent).setup().get();
		TextView download = page.findViewById(R.id.btn_title_right);
		assertEquals("下载", download.getText().toString());
		// Kept so the wait below only accepts a dialog shown after this tap, not one left over
		// from an earlier call.
		Dialog before = ShadowDialog.getLatestDialog();
		download.performClick();
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ConfirmDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		// The prompt offers to go to the download list once image and certificate are both saved.
		assertEquals("下载完成，前往下载列表查看？", ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
		done.findViewById(R.id.dialog_c_c_confirm).performClick();
		// Confirming starts the download list, and the intent is consumed so the next call starts
		// from an empty queue.
		assertEquals(DownLoadListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		return page;
	}

	@Test
	public void identityChecksDownloadedOneAfterTheOtherKeepTheirOwnImageAndCertificate() throws Exception {
		UserRoutes.User user = StandIn.login("13900000009", "pass1234");
		AuthRoutes auths = server.area(AuthRoutes.class);
		for (String name : new String[]{"张三", "李四"}) {
			AuthRoutes.Auth a = auths.addAuth(user);
			a.authName = name;
			// authCode 3 is set on both checks before they are checked.
			a.authCode = 3;
			// Each image is its own UTF-8 bytes, so the two files differ and a mix-up between them
			// would show.
			byte[] image = name.getBytes(StandardCharsets.UTF_8);
			server.area(ObjectStore.class).put(a.resultKey, image, "image/png", 1);
			// Lowercase hex MD5 of the image; %032x pads with leading zeros, which BigInteger's
			// digits would otherwise drop.
			a.resultHash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
			// Puts the check on the chain, which is what gives it a certificate.
			auths.check(a);
		}
		AuthenticationActivity records = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		ListView lv = records.findViewById(R.id.listView);
		// The adapter count includes header and footer views, so they are subtracted to count the
		// two checks.
		await(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		PhotoDetailNewActivity page = null;
		for (int i = 0; i < 2; i++) {
			lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_file_preview).performClick();
			// peek waits without taking the intent, which downloadCheck then takes with
			// getNextStartedActivity.
			await(() -> shadowOf(records).peekNextStartedActivity() != null);
			page = downloadCheck(shadowOf(records).getNextStartedActivity());
		}
		for (int id = 1; id <= 2; id++) {
			// The checks get ids 1 and 2, which are also the pkValues of their download-log rows.
			DownloadInfo info = DeleteManager.getInstance().queryByPkValue(id);
			// Status 0 marks a finished download.
			assertEquals(0, info.getStatus());
			assertArrayEquals(server.area(ObjectStore.class).get(auths.auth(id).resultKey).bytes,
					Files.readAllBytes(new File(info.getUrl()).toPath()));
			assertTrue(new String(Files.readAllBytes(new File(info.getPdfPath()).toPath()), StandardCharsets.UTF_8)
					.contains("Identity check " + id + " "));
		}
		page.findViewById(R.id.btn_title_right).performClick();
		// The same check downloaded again gives the "file already downloaded" toast instead of a
		// second download.
		assertEquals("文件已下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void identityCheckWithoutCertificateOrWithoutItsImageStillEndsItsDownload() throws Exception {
		UserRoutes.User user = StandIn.login("13900000009", "pass1234");
		AuthRoutes auths = server.area(AuthRoutes.class);
		ObjectStore store = server.area(ObjectStore.class);
		AuthRoutes.Auth[] checks = {auths.addAuth(user), auths.addAuth(user)};
		for (AuthRoutes.Auth a : checks) {
			a.authName = "张三";
			// Both images are the same two bytes, so both checks carry the same hash.
			store.put(a.resultKey, new byte[]{1, 2}, "image/png", 1);
			a.resultHash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(new byte[]{1, 2})));
		}
		// the first is not on the chain (no certificate); the second is, but its image is gone
		auths.check(checks[1]);
		// The image is removed after the check was recorded, and photoKey points elsewhere, so its
		// image download fails while its certificate exists.
		store.remove(checks[1].resultKey);
		checks[1].photoKey = "auth/photo.png";
		AuthenticationActivity records = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		ListView lv = records.findViewById(R.id.listView);
		await(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		for (int i = 0; i < 2; i++) {
			lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_file_preview).performClick();
			await(() -> shadowOf(records).peekNextStartedActivity() != null);
			downloadCheck(shadowOf(records).getNextStartedActivity());
		}
		// The check without a certificate still has its image saved.
		assertTrue(new File(DeleteManager.getInstance().queryByPkValue(checks[0].id).getUrl()).exists());
		assertTrue(ShadowToast.showedToast("文件下载失败"));
		// The failing image does not stop the certificate being saved.
		assertTrue(new File(DeleteManager.getInstance().queryByPkValue(checks[1].id).getPdfPath()).exists());
	}

	@Test
	public void aLeftListNoLongerFollowsTheDownloadLog() throws Exception {
		// Destroyed before the row is inserted, so the list must not pick up the log change.
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().destroy().get();
		record(1, file("a.jpg"), null, "jpg");
		// Runs anything the insert posted; the adapter still has no rows.
		ShadowLooper.idleMainLooper();
		assertEquals(0, list(page).getAdapter().getCount());
	}
}
