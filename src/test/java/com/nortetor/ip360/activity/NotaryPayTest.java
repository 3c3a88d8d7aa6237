package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.utils.MmkvStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.event.CitySelectEvent;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import cz.msebera.android.httpclient.Header;
import standin.server.EvidenceRoutes;
import standin.server.FileRoutes;
import standin.server.NotaryRoutes;
import standin.server.PayRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J86-J90: notarization detail, notarized files, acceptance sheet, paying the fee, city picker. */
@RunWith(RobolectricTestRunner.class)
public class NotaryPayTest {
	private StandInServer server;
	private NotaryRoutes notary;
	private UserRoutes.User user;
	/**
	 * The last CitySelectEvent that onCity received while the test was registered on EventBus.
	 */
	private CitySelectEvent city;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		notary = server.area(NotaryRoutes.class);
		user = StandIn.login("13900000031", "pass1234");
		// Stores isChild as "0" so each test starts as a main account. The child-account test
		// waits for the stored value to become "1".
		MmkvStore.INSTANCE.putString("isChild", "0", "userInfo");
	}

	@Test
	public void j86DetailShowsTheFieldsAndTheNotarizedFiles() throws Exception {
		// The status is set directly on the server object, so the detail page shows the paid state
		// and an evidence file that is not yet downloaded.
		NotaryRoutes.Notary n = accepted();
		n.status = NotaryRoutes.PAID;
		NotarizationDetailActivity page = open(NotarizationDetailActivity.class, nextStep("查看详情"));
		ListView files = page.findViewById(R.id.lv_sign_file);
		// Both the file list and the status are filled after server replies, so the test waits for
		// both.
		await(() -> files.getAdapter() != null && !text(page, R.id.notarization_status).isEmpty());
		assertEquals("现场照片保全", text(page, R.id.notarization_name));
		assertEquals(n.evidenceCode, text(page, R.id.notarization_code));
		assertEquals(NotaryRoutes.OFFICE, text(page, R.id.notarization_office));
		assertEquals("张三丰", text(page, R.id.notarization_applicant));
		assertEquals("本人领取", text(page, R.id.notarization_receive_method));
		assertEquals("下载电子件", text(page, R.id.notarization_requirement));
		assertEquals("诉讼使用", text(page, R.id.notarization_purpose));
		assertEquals("王芳", text(page, R.id.notarization_notary));
		assertEquals("已缴费", text(page, R.id.notarization_status));
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("现场照片.jpg", row(files, R.id.tv_file_name));
		assertEquals("未下载", row(files, R.id.tv_file_status));
	}

	/**
	 * Picking a file opens SignNotaryFileActivity showing that file's PDF, and the popup list then
	 * switches it to the certificate. FileRoutes.lastKey shows which stored object was fetched
	 * each time.
	 */
	@Test
	public void j87NotarizedFilePdfSwitchesToItsCertificateAndIsMarkedDownloaded() throws Exception {
		accepted().status = NotaryRoutes.CERTIFICATE;
		NotarizationDetailActivity detail = open(NotarizationDetailActivity.class, nextStep("查看详情"));
		ListView files = detail.findViewById(R.id.lv_sign_file);
		await(() -> files.getAdapter() != null);
		shadowOf(files).performItemClick(0);
		SignNotaryFileActivity page = open(SignNotaryFileActivity.class, next(detail));
		FileRoutes stored = server.area(FileRoutes.class);
		PDFView pdf = page.findViewById(R.id.pdf_view);
		await(() -> pdf.getPageCount() == 1);
		assertTrue(stored.lastKey.endsWith("-file.pdf"));
		assertEquals("现场照片.jpg", text(page, R.id.tv_title));

		click(page, R.id.tv_title);
		assertTrue(((CheckBox) page.findViewById(R.id.cb_form)).isChecked());
		ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		pdf.fromBytes(new byte[0]).load(); // emptied, to see the certificate load
		shadowOf(choices).performItemClick(1);
		assertEquals("电子证据保全证书", text(page, R.id.tv_title));
		assertFalse(((CheckBox) page.findViewById(R.id.cb_form)).isChecked());
		await(() -> pdf.getPageCount() == 1);
		assertTrue(stored.lastKey.endsWith("-cert.pdf"));

		// Downloading shows a toast and updates the row status in the detail list that is still
		// open. row() reads that status from a freshly built view.
		click(page, R.id.iv_download);
		assertEquals("已下载", ShadowToast.getTextOfLatestToast());
		assertEquals("已下载", row(files, R.id.tv_file_status));
	}

	/**
	 * In the accepted state the sheet shows a fee of 200.00 and hides rl_lq. It lists two
	 * documents to sign and one evidence file.
	 */
	@Test
	public void j88AcceptanceSheetShowsDetailsOpensDocumentsAndTakesTheSignature() throws Exception {
		NotaryRoutes.Notary n = accepted();
		NotarPayActivity page = open(NotarPayActivity.class, nextStep("去缴费"));
		ListView toSign = page.findViewById(R.id.lv_sign_file2);
		await(() -> toSign.getAdapter() != null);
		assertEquals("现场照片保全", text(page, R.id.tv_name));
		assertEquals(n.evidenceCode, text(page, R.id.tv_numm));
		assertEquals("张三丰", text(page, R.id.tv_shenqing));
		assertEquals("您正在将1个证据统一申请公证", text(page, R.id.tv_zhengju));
		assertEquals("王芳", text(page, R.id.tv_gongzhengyuan));
		assertEquals("去支付 (待付费用：¥200.00)", text(page, R.id.btn_pay));
		assertEquals(View.GONE, page.findViewById(R.id.rl_lq).getVisibility());
		assertEquals(2, toSign.getAdapter().getCount());
		assertEquals(1, ((ListView) page.findViewById(R.id.lv_sign_file)).getAdapter().getCount());

		// Tapping row 1 of the documents to sign opens that document in PdfViewActivity.
		shadowOf(toSign).performItemClick(1);
		PdfViewActivity doc = open(PdfViewActivity.class, next(page));
		assertEquals("公证申请书", text(doc, R.id.tv_title));
		await(() -> ((PDFView) doc.findViewById(R.id.pdfView)).getPageCount() == 1);

		// No request code is checked for the pay page's pad; this file's paint takes the next
		// started intent as the pad's.
		click(page, R.id.iv_sign);
		paint(page);
		assertEquals(View.GONE, page.findViewById(R.id.click_to_sign).getVisibility());
	}

	@Test
	public void j89FeeIsPaidInTheMiniProgramAndOnlyThePaidResultOpensCertificateProduction() throws Exception {
		NotaryRoutes.Notary n = accepted();
		NotarPayActivity page = open(NotarPayActivity.class, nextStep("去缴费"));
		await(() -> ((ListView) page.findViewById(R.id.lv_sign_file2)).getAdapter() != null);
		// Each step sets one field, presses pay and expects the toast for the next missing item:
		// first the notary name, then the agreement, then the signature.
		String[][] steps = {{"tv_gongzhengyuan:", "请输入我指定的公证员"}, {"tv_gongzhengyuan:王芳", "请勾选并同意"},
				{"cb_agreement", "请点击签名确认"}};
		for (String[] step : steps) {
			// The limit -1 keeps trailing empty parts. "tv_gongzhengyuan:" therefore splits into
			// two parts and types an empty name instead of clicking.
			String[] action = step[0].split(":", -1);
			int id = page.getResources().getIdentifier(action[0], "id", page.getPackageName());
			if (action.length > 1) {
				((EditText) page.findViewById(id)).setText(action[1]);
			} else {
				click(page, id);
			}
			click(page, R.id.btn_pay);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		click(page, R.id.iv_sign);
		paint(page);
		click(page, R.id.btn_pay);
		// With every check met, pay marks the pending document as signed on the server and starts
		// the pay selection screen.
		Intent started = next(page);
		assertTrue(n.docs.get(0).signed);

		ActivityController<NotarPaySelectActivity> controller = Robolectric.buildActivity(NotarPaySelectActivity.class,
				started).setup();
		NotarPaySelectActivity select = controller.get();
		assertEquals("¥ 200.00", text(select, R.id.tv_money));
		click(select, R.id.btn_sure);
		PayRoutes pay = server.area(PayRoutes.class);
		await(() -> pay.lastOrder(user) != null);
		ShadowLooper.idleMainLooper();
		// Confirming creates an unpaid order but leaves the selection open, and the status stays
		// TO_PAY.
		assertFalse(pay.lastOrder(user).paid);
		assertFalse(select.isFinishing());
		assertEquals(NotaryRoutes.TO_PAY, n.status);

		// markPaid on the server moves the record to PAID. The selection finishes only when it
		// receives payResult "true" as a new intent.
		pay.markPaid(pay.lastOrder(user).orderNo);
		assertEquals(NotaryRoutes.PAID, n.status);
		controller.newIntent(new Intent().putExtra("payResult", "true"));
		assertTrue(select.isFinishing());
		// The selection's result code is passed back to the sheet, which then opens
		// MackCardActivity and finishes.
		shadowOf(page).receiveResult(started, shadowOf(select).getResultCode(), null);
		MackCardActivity card = open(MackCardActivity.class, next(page));
		assertEquals("等待制证", text(card, R.id.tv_card_status));
		assertEquals("公证书要求：下载电子件", text(card, R.id.tv_card_type));
		assertTrue(page.isFinishing());
	}

	/**
	 * A child account: an empty amount is refused. With the amount "2x", only the balance option
	 * shows, and it is pre-checked. WeChat payment is refused, and the malformed amount gets the
	 * invalid-amount toast.
	 */
	@Test
	public void paySelectionChecksTheAmountAndAChildAccountPaysFromBalanceOnly() {
		user.isChild = "1";
		NotarPaySelectActivity empty = open(NotarPaySelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NotarPaySelectActivity.class));
		// Waits until the stored isChild reads "1" before pressing confirm.
		await(() -> "1".equals(MmkvStore.INSTANCE.getString("isChild", "userInfo")));
		click(empty, R.id.btn_sure);
		assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());

		NotarPaySelectActivity page = open(NotarPaySelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NotarPaySelectActivity.class).putExtra("money", "2x"));
		await(() -> page.findViewById(R.id.relative_yu_e).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.relative_zfb).getVisibility());
		assertTrue(((CheckBox) page.findViewById(R.id.cb_checkbox_yu_e)).isChecked());
		click(page, R.id.relative_wx);
		assertEquals("子账户不支持微信支付", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) page.findViewById(R.id.cb_checkbox_weixin)).isChecked());
		click(page, R.id.btn_sure);
		assertEquals("请输入正确的充值金额！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j90TappingACityPostsItAndCloses() {
		// The home entries are scanned for the city-picker label, and the matching entry is
		// clicked.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup entries = home.findViewById(R.id.home_entries);
		for (int i = 0; i < entries.getChildCount(); i++) {
			if ("选择城市".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
				entries.getChildAt(i).performClick();
			}
		}
		// The started intent gets source "commit", and that value comes back in the posted event.
		NotarLocActivity page = open(NotarLocActivity.class, next(home).putExtra("source", "commit"));
		ListView cities = page.findViewById(R.id.lv_city);
		// The test is registered only around the tap, so onCity catches the event that the row's
		// click posts.
		EventBus.getDefault().register(this);
		// Row 1 is built through the adapter and clicked directly, without relying on list layout.
		cities.getAdapter().getView(1, null, cities).performClick();
		EventBus.getDefault().unregister(this);
		assertEquals("深圳市", city.getCityName());
		assertEquals("440300", city.getCityCode());
		assertEquals("440000", city.getProvinceCode());
		assertEquals("commit", city.getSource());
		assertTrue(page.isFinishing());
	}

	/**
	 * EventBus subscriber that keeps the event for j90's assertions.
	 */
	@Subscribe
	public void onCity(CitySelectEvent event) {
		city = event;
	}

	/** An application for one evidence file, signed with its submission and accepted by the office (fee ¥200). */
	private NotaryRoutes.Notary accepted() throws Exception {
		EvidenceRoutes.Evidence e = server.area(EvidenceRoutes.class).addRecord(user, "现场照片.jpg", "ab12", 1024);
		File sign = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.png");
		Files.write(sign.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		// A one-element array lets the anonymous handler flag completion to the waiting test.
		boolean[] done = {false};
		// Submits the application directly through ApiClient, without going through the form
		// screens.
		ApiClient.getInstance().commitSign(null, 0, 1, 1, "现场照片保全", 2, "1", "", "广州市天河区", "13900000031", "张三丰",
				"11010519491231002X", "13900000031", "a@b.cn", sign, null, null, null, 1, "", null, 1, null, null,
				null, null, 2, new ResponseHandler() {
					@Override
					public void onSuccess(int status, String content, ApiResponse response) {
						done[0] = true;
					}

					@Override
					public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
					}
				}, null);
		await(() -> done[0]);
		// The application created here is the server's record with key 1.
		NotaryRoutes.Notary n = notary.notary("1");
		// Links the evidence file to the application as a JSON list of its id and filePath before
		// the office accepts it.
		n.fields.put("files", "[{\"id\":" + e.pkValue + ",\"filePath\":\"" + e.objectKey + "\"}]");
		notary.accept(n);
		return n;
	}

	/** My notarizations -> the application's progress -> its next step (labelled so): the screen it starts. */
	private static Intent nextStep(String label) {
		MyNotarFile list = open(MyNotarFile.class, new Intent(RuntimeEnvironment.getApplication(), MyNotarFile.class));
		ListView rows = list.findViewById(R.id.lv_notar);
		await(() -> rows.getAdapter() != null);
		shadowOf(rows).performItemClick(0);
		MsgCheckActivity check = open(MsgCheckActivity.class, next(list));
		// Checks the progress button's label, so a wrong state fails here rather than on the wrong
		// screen.
		assertEquals(label, text(check, R.id.btn_check_next));
		click(check, R.id.btn_check_next);
		return next(check);
	}

	/** Draws a stroke on the signature pad the page started and hands the signature back. */
	private static void paint(Activity page) {
		// Unlike the version in NotarizationTest, no request code is checked; the next started
		// intent is taken to be the pad's.
		Intent started = next(page);
		PaintActivity pad = open(PaintActivity.class, started);
		View view = pad.findViewById(R.id.paintView);
		float[] xs = {40, 100, 160};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[i], 80, 0));
		}
		pad.findViewById(R.id.btn_title_right).performClick();
		shadowOf(page).receiveResult(started, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected screen before building it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity page) {
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		return shadowOf(page).getNextStartedActivity();
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** A view's text in the list's first row as drawn now. */
	private static String row(ListView list, int id) {
		// getView with a null convertView builds a new row from the adapter's current data, even
		// if the list has not redrawn.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}
}
