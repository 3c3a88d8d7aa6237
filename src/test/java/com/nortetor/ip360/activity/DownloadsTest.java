package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.AppPaths;
import app.db.DeleteManager;
import app.model.DownloadInfo;
import standin.server.FileRoutes;
import standin.server.StandInServer;

/** J49 download list, J50 record actions, J52 identity-check record download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
	}

	/** A finished download as the evidence lists write it (TuominListActivity's order). */
	private static void record(int pk, String path, String cert, String format) {
		DeleteManager.getInstance().insertDownload("f" + pk, cert, path, "1KB", 50001, 50001, 50001, "1024",
				"t", 50001, 0, pk, "广州", format);
	}

	private static String file(String name) throws Exception {
		File f = new File(AppPaths.downloadDir, name);
		Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private static ListView list(DownLoadListActivity page) {
		return page.findViewById(R.id.activity_downloadlist_lv);
	}

	/** Taps row i (opens the popup) then the popup's button. */
	private static void tap(DownLoadListActivity page, int i, int button) {
		ListView lv = list(page);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void listShowsRecordsUpdatesLiveAndShowsEmptyView() throws Exception {
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.kong_view).getVisibility());
		assertEquals(0, list(page).getAdapter().getCount());

		record(5, file("a.jpg"), "", "jpg");
		page.getContentResolver().notifyChange(Uri.parse("content://" + AppPaths.packageName
				+ ".MyContentProvider/updownloadlog/down"), null);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, page.findViewById(R.id.kong_view).getVisibility());
		View row = list(page).getAdapter().getView(0, null, list(page));
		assertEquals("f5", ((TextView) row.findViewById(R.id.tv_fileName)).getText().toString());
		assertEquals("已下载", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void previewOpensTheViewerOfEachFormatAndDocumentsOpenNothing() throws Exception {
		String[] formats = {"jpg", "mp4", "mp3", "pdf"};
		for (int i = 0; i < formats.length; i++) {
			record(i + 1, file("x" + i + "." + formats[i]), "", formats[i]);
		}
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		Class<?>[] viewers = {PhotoDetailNewActivity.class, VideoDetailActivity.class, RecordDetailActivity.class};
		for (int i = 0; i < viewers.length; i++) {
			tap(page, i, R.id.popup_uploadlist_title);
			Intent next = shadowOf(page).getNextStartedActivity();
			assertEquals(viewers[i].getName(), next.getComponent().getClassName());
			assertTrue(next.getStringExtra("url").endsWith("x" + i + "." + formats[i]));
			assertEquals("广州", next.getStringExtra("fileLocation"));
		}
		tap(page, 3, R.id.popup_uploadlist_title);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void certificateOpensThePdfOrSaysItIsNotDownloaded() throws Exception {
		String cert = file("c.pdf");
		record(1, file("a.jpg"), cert, "jpg");
		record(2, file("b.jpg"), null, "jpg");
		DownLoadListActivity page = Robolectric.buildActivity(DownLoadListActivity.class).setup().get();
		tap(page, 0, R.id.popup_uploadlist_upload);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(cert, next.getStringExtra("pdfPath"));
		tap(page, 1, R.id.popup_uploadlist_upload);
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
		assertFalse(new File(cert).exists());
		tap(page, 1, R.id.popup_uploadlist_delete);
		assertTrue(DeleteManager.getInstance().getDownloadLogs().isEmpty());
	}

	@Test
	public void identityRecordDownloadsImageAndCertificateOnceThenOffersTheList() throws Exception {
		server.area(FileRoutes.class).put("auth/7/result.png", new byte[]{1, 2, 3});
		server.area(FileRoutes.class).put("auth/7/cert.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
		Intent intent = new Intent(MyApplication.getInstance(), PhotoDetailNewActivity.class)
				.putExtra("flag", 50006).putExtra("pkValue", 7).putExtra("authName", "张三")
				.putExtra("url", server.baseUrl() + "/files/auth/7/result.png?e=1")
				.putExtra("infoPath", server.baseUrl() + "/files/auth/7/cert.pdf?e=1");
		PhotoDetailNewActivity page = Robolectric.buildActivity(PhotoDetailNewActivity.class, intent).setup().get();
		TextView download = page.findViewById(R.id.btn_title_right);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("下载完成，前往下载列表查看？", ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(3, new File(AppPaths.identityDir, "result.png").length());
		assertTrue(new File(AppPaths.certificateDir, "cert.pdf").exists());
		DownloadInfo info = DeleteManager.getInstance().queryByPkValue(7);
		assertEquals(AppPaths.identityDir + "/result.png", info.getUrl());
		assertEquals(AppPaths.certificateDir + "/cert.pdf", info.getPdfPath());
		assertEquals(0, info.getStatus());

		// the screen shows this dialog from the download thread's own looper: end that thread here, or it dies in
		// Robolectric's reset after the test and the reset waits on its looper for good
		android.os.Looper worker = org.robolectric.util.ReflectionHelpers.<android.os.Handler>getField(done, "mHandler").getLooper();
		done.findViewById(R.id.dialog_c_c_confirm).performClick();
		assertEquals(DownLoadListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		download.performClick();
		assertEquals("文件已下载", ShadowToast.getTextOfLatestToast());
		worker.quitSafely();
		worker.getThread().join(5000);
	}
}
