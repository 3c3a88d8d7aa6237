/*
 * Tests the list of de-identification records: paging, search, refresh, selection, adding to the
 * evidence base, certificate download and network failures. setUp gets the server, grants storage
 * read, tops up a logged-in user and writes a small temp file. Every submission names that file as
 * its source. submit posts records straight to the server's HTTP API with the app's token, so data
 * exists before the page opens. The helpers count data rows behind the list's header and footer
 * wrapper, fire searches, pull to refresh, wait for a confirm dialog with a given message and
 * enter selection mode.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.footer;
import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.kotlin.activity.StartTuominActivity;
import com.nortetor.ip360.kotlin.activity.TuominListActivity;
import com.nortetor.ip360.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.config.AppPaths;
import app.db.DeleteManager;
import standin.server.EvidenceRoutes;
import standin.server.PayRoutes;
import standin.server.StandInServer;

/** J101 list (search, refresh, paging), J102 select, add to the evidence base, download certificates. */
@RunWith(RobolectricTestRunner.class)
public class TuominListTest {
	private StandInServer server;
	/**
	 * The temp file each record names as its clientFilePath; download results are compared against
	 * it, and one test deletes the file.
	 */
	private String path;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		server.area(PayRoutes.class).recharge(StandIn.login("13800000011", "abc123"), 10000);
		// The file holds the five bytes of "photo", which matches the fileSize sent in submit.
		File f = Files.createTempFile("tuomin", ".jpg").toFile();
		Files.write(f.toPath(), "photo".getBytes(StandardCharsets.UTF_8));
		path = f.getPath();
	}

	/** One de-identification submission of one file, as TuominActivity sends it. */
	private void submit(String name) throws Exception {
		// Sends the session token from MyApplication, so the record belongs to the logged-in user.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/evidence/tuomin").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("token", MyApplication.getInstance().getToken());
		try (OutputStream out = c.getOutputStream()) {
			// The hashes are fixed values, and fileSize 5 matches the file's length.
			out.write(JSON.toJSONString(Map.of("rightName", name, "remark", "", "files", List.of(Map.of(
					"clientFilePath", path, "fileName", name + ".jpg", "fileHash256", "ab", "fileHash512", "cd",
					"fileSize", 5)))).getBytes(StandardCharsets.UTF_8));
		}
		// Fails the test unless the response's JSON code is 200.
		assertEquals(200, JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getIntValue("code"));
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so only the wrapped adapter's rows
	 * are counted and the header and paging footer are left out.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void search(TuominListActivity page, String text) {
		EditText find = page.findViewById(R.id.et_find_service);
		find.setText(text);
		// Fires the search IME action directly, as the keyboard's search key would.
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * DOWN at y 10, then MOVE and UP at y 900, all at x 100 and with one timestamp, drag the list
	 * down far enough to refresh.
	 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 900},
				{MotionEvent.ACTION_UP, 900}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
		}
	}

	@Test
	public void listSearchesRefreshesAndPages() throws Exception {
		// Eleven records with pages of 10: the first load shows 10, a footer click loads the 11th,
		// and a further click shows "no more data" while the count stays 11.
		for (int i = 1; i <= 11; i++) {
			submit("合同" + i);
		}
		TuominListActivity page = Robolectric.buildActivity(TuominListActivity.class).setup().get();
		assertEquals("脱敏确权", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		ListView list = page.findViewById(R.id.tuomin_listview);
		await(() -> rows(list) == 10);
		footer(list).performClick();
		await(() -> rows(list) == 11);
		footer(list).performClick();
		await(() -> "没有更多数据了".equals(footer(list).getText().toString()));
		assertEquals(11, rows(list));

		// Searching 合同1 matches three titles: 合同1, 合同10 and 合同11.
		search(page, "合同1");
		await(() -> rows(list) == 3);
		// A search with no match empties the list and shows the empty view with its "no results"
		// hint.
		search(page, "照片");
		await(() -> rows(list) == 0 && page.findViewById(R.id.kong_view).getVisibility() == View.VISIBLE);
		assertEquals("没有搜索到相关内容", ((TextView) page.findViewById(R.id.kong_view_hint)).getText().toString());
		// After a matching record is submitted, pulling to refresh reruns the current search: one
		// row, and the empty view is hidden.
		submit("照片");
		pull(list);
		await(() -> rows(list) == 1);
		assertEquals(View.GONE, page.findViewById(R.id.kong_view).getVisibility());

		page.findViewById(R.id.start_tuomin).performClick();
		assertEquals(StartTuominActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Waits until the latest dialog is a ConfirmDialog that is showing with exactly this message,
	 * since it appears only after a server round trip.
	 */
	private static ConfirmDialog dialog(String message) {
		await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog()
				.isShowing() && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(
						R.id.dialog_message)).getText().toString()));
		return (ConfirmDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Waits for count rows and enters selection mode, where the right button turns into cancel and
	 * the bottom bar appears; the left text tap then selects all rows, as the add test below
	 * relies on.
	 */
	private static TuominListActivity selectAll(int count) {
		TuominListActivity page = Robolectric.buildActivity(TuominListActivity.class).setup().get();
		await(() -> rows(page.findViewById(R.id.tuomin_listview)) == count);
		page.findViewById(R.id.btn_title_right).performClick();
		assertEquals("取消", ((TextView) page.findViewById(R.id.btn_title_right)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_view_download).getVisibility());
		page.findViewById(R.id.btn_title_left_text).performClick();
		return page;
	}

	@Test
	public void selectAddToEvidenceBaseAndDownloadCertificates() throws Exception {
		submit("合同");
		submit("照片");
		TuominListActivity page = Robolectric.buildActivity(TuominListActivity.class).setup().get();
		await(() -> rows(page.findViewById(R.id.tuomin_listview)) == 2);
		// Adding with nothing selected only shows a toast.
		page.findViewById(R.id.btn_title_right).performClick();
		page.findViewById(R.id.popup_addtobase_add).performClick();
		assertEquals("请选择证据", ShadowToast.getTextOfLatestToast());

		TuominListActivity adding = selectAll(2);
		adding.findViewById(R.id.popup_addtobase_add).performClick();
		// After confirming, the page finishes, and records 1 and 2, the two submissions, are
		// marked as in the base on the server.
		dialog("已添加2条证据到证据库").findViewById(R.id.dialog_c_c_confirm).performClick();
		assertTrue(adding.isFinishing());
		assertTrue(server.area(EvidenceRoutes.class).record(1).inBase && server.area(EvidenceRoutes.class).record(2).inBase);

		TuominListActivity downloading = selectAll(2);
		downloading.findViewById(R.id.popup_addtobase_down).performClick();
		dialog("下载中，前往下载列表查看？").findViewById(R.id.dialog_c_c_confirm).performClick();
		assertEquals(DownLoadListActivity.class.getName(),
				shadowOf(downloading).getNextStartedActivity().getComponent().getClassName());
		// Downloading stores both records in DeleteManager with the source path and writes
		// certificate-2.pdf, whose bytes must start with the PDF signature.
		assertNotNull(DeleteManager.getInstance().queryByPkValue(1));
		assertEquals(path, DeleteManager.getInstance().queryByPkValue(2).getFilePath());
		File certificate = new File(AppPaths.certificateDir, "certificate-2.pdf");
		await(() -> certificate.length() > 0);
		assertTrue(new String(Files.readAllBytes(certificate.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		// Downloading the same records again reports them as already downloaded and hides the
		// bottom bar as INVISIBLE.
		TuominListActivity again = selectAll(2);
		again.findViewById(R.id.popup_addtobase_down).performClick();
		dialog("已下载，前往下载列表查看？");
		assertEquals(View.INVISIBLE, again.findViewById(R.id.bottom_view_download).getVisibility());
	}

	@Test
	public void fileNoLongerOnThePhoneIsNotDownloaded() throws Exception {
		submit("合同");
		// With the source file deleted, the page refuses to download and stores nothing for record
		// 1.
		new File(path).delete();
		selectAll(1).findViewById(R.id.popup_addtobase_down).performClick();
		dialog("您所“下载”证据路径发生变化，或者源文件已经不存在，暂时无法进行下载。");
		assertNull(DeleteManager.getInstance().queryByPkValue(1));
	}

	@Test
	public void unreachableServerIsToldAndNoPageIsSkipped() throws Exception {
		for (int i = 1; i <= 11; i++) {
			submit("合同" + i);
		}
		TuominListActivity page = Robolectric.buildActivity(TuominListActivity.class).setup().get();
		ListView list = page.findViewById(R.id.tuomin_listview);
		await(() -> rows(list) == 10);
		// A failed page request shows the timeout toast; the next footer click still loads record
		// 11, so the failed page was not counted as loaded.
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", () -> footer(list).performClick());
		footer(list).performClick();
		await(() -> rows(list) == 11);

		// Adding to the base in selection mode reports the same timeout when the network fails.
		page.findViewById(R.id.btn_title_right).performClick();
		page.findViewById(R.id.btn_title_left_text).performClick();
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", () -> page.findViewById(R.id.popup_addtobase_add).performClick());
	}
}
