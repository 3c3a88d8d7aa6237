/*
 * Drives the web-evidence screens end to end under Robolectric against a local StandIn server.
 * Each test logs in, stores a fixed HTML page in the server's file area and opens screens through
 * intents built the way the app launches them. Helpers type into fields, read text, pop started
 * intents, wait for and confirm dialogs, show a QR code to the scanner's camera and drag popup
 * wheels. Tests then check intents, toasts, history lists, WebView shadow calls, and the server's
 * evidence records, object store and balances. setUp's login, page upload and camera grant run
 * before every test.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.bean.ScreenRecordBean;
import com.nortetor.ip360.modle.ScreenRecordConfigData;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.view.WheelView;
import com.nortetor.ip360.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import cz.msebera.android.httpclient.Header;
import standin.server.EvidenceRoutes;
import standin.server.FileRoutes;
import standin.server.ObjectStore;
import standin.server.PayRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J63 web evidence entry, J64 QR scan, J65 in-app browser, J66 web evidence, J67 web screen-video evidence. */
@RunWith(RobolectricTestRunner.class)
public class WebEvidenceTest {
	/**
	 * UTF-8 bytes of the page the server serves; the evidence test compares the stored object byte
	 * for byte with this array.
	 */
	private static final byte[] PAGE = "<html><head><title>新闻</title></head><body>公证</body></html>"
			.getBytes(StandardCharsets.UTF_8);
	/**
	 * A fresh server per test, so evidence record numbers and balances start from nothing in each
	 * test.
	 */
	private StandInServer server;
	/**
	 * The logged-in account whose balance the payment tests recharge and check.
	 */
	private UserRoutes.User user;
	private String pageUrl;

	@Before
	public void setUp() {
		server = StandIn.server();
		user = StandIn.login("13900000012", "pass1234");
		// The key stored here and the path built on the next line must agree: the file route
		// serves a key under the /files/ prefix.
		server.area(FileRoutes.class).put("pages/news.html", PAGE);
		pageUrl = server.baseUrl() + "/files/pages/news.html";
		// The scan tests open the camera scanner, and this grant comes before any of them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** WebSearchActivity as PhotoListActivity starts it (flag 30001). */
	private static ActivityController<WebSearchActivity> search() {
		// Same extras the launching screen passes; setup() runs the whole create, start and resume
		// sequence so the views are ready.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSearchActivity.class)
				.putExtra("serviceTime", 1_700_000_000_000L).putExtra("isSecond", 0);
		return Robolectric.buildActivity(WebSearchActivity.class, intent).setup();
	}

	/** ScreenRecordActivity as PhotoListActivity starts it (flag 30002): with the server's choices. */
	private static ScreenRecordActivity screenRecord() {
		// A one-element array lets the anonymous callback hand the parsed config out; await polls
		// until the callback has filled it.
		ScreenRecordConfigData[] config = new ScreenRecordConfigData[1];
		ApiClient.getInstance().getScreenRecordConfig(new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content, ApiResponse response) {
				String data = ((ScreenRecordBean) response).getData();
				// The response data is JSON whose "datas" member is taken as text and parsed a
				// second time into the config bean.
				config[0] = JSON.parseObject(JSON.parseObject(data).getString("datas"), ScreenRecordConfigData.class);
			}

			// A failed request leaves config[0] null, so the await below does not pass.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		await(() -> config[0] != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenRecordActivity.class)
				.putExtra("configData", config[0]).putExtra("serviceTime", 1_700_000_000_000L);
		return Robolectric.buildActivity(ScreenRecordActivity.class, intent).setup().get();
	}

	private static WebActivity browser(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url)
				.putExtra("serviceTime", 1_700_000_000_000L);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Uses the decor view so lookups reach every view of the window, not just the content layout.
	 */
	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The next screen the activity started; checks its class. */
	private static Intent next(Activity activity, Class<?> type) {
		// Robolectric hands back the most recently started intent and removes it, so repeated
		// calls walk back from the newest. A null here fails at getComponent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for a dialog with that message and taps its confirm button. */
	private static void confirm(String message) {
		Dialog[] shown = new Dialog[1];
		// The assignment inside the lambda keeps the dialog for the click. Checking that
		// dialog_message exists before reading it skips a showing dialog that uses another layout.
		await(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
				&& shown[0].findViewById(R.id.dialog_message) != null
				&& message.equals(text(shown[0].getWindow().getDecorView(), R.id.dialog_message)));
		shown[0].findViewById(R.id.dialog_c_c_confirm).performClick();
	}

	/** Taps the scan icon and shows the scanner's camera a frame with that QR code; the result goes back. */
	private static void scan(Activity from, String text) throws Exception {
		from.findViewById(R.id.iv_scan).performClick();
		Intent request = next(from, CaptureActivity.class);
		// Builds the scanner from the exact intent the tapped icon sent, so its result can be fed
		// back against that request.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// The scanner keeps its camera in a private field; reflection reaches it so frames can be
		// pushed through the shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Sized as an NV21 preview frame: width*height luminance bytes plus half as many chroma
		// bytes. For a 640x480 preview that is 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// An all-white frame must not finish the scanner. The clone keeps the later edits out of
		// the frame already delivered.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		assertFalse(capture.isFinishing());
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Writes the 240x240 code into the luminance plane with its corner at (100,100):
				// index (y+100)*width + x+100, black for set modules and white otherwise. The
				// preview must be at least 340 pixels each way.
				frame[(y + 100) * size.width + x + 100] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		// Delivers the scanner's result code and intent to the starting activity as its
		// onActivityResult.
		shadowOf(from).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Drags the wheel of the open popup by rows (up = later rows). */
	private static void drag(int wheelId, int rows) {
		WheelView wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(wheelId);
		// One wheel row is 40 dp in pixels; at density 1.5 that is 60 px.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Presses at y=500, moves up one row per step and lifts at 500 - rows*row. All events
		// share one timestamp.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		for (int i = 1; i <= rows; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - i * row, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
	}

	private static void tapPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	@Test
	public void presetSitesSearchAndHistoryOfFourPerAccount() {
		WebSearchActivity first = search().get();
		ActivityController<WebSearchActivity> screen = search();
		WebSearchActivity page = screen.get();
		// Creating a second search screen finishes the first.
		assertTrue(first.isFinishing());
		assertFalse(page.isFinishing());
		GridView sites = page.findViewById(R.id.gv_websit);
		assertEquals(8, sites.getAdapter().getCount());
		// Tapping preset position 1 opens the browser with that site's address as the url extra.
		sites.performItemClick(sites.getAdapter().getView(1, null, sites), 1, 1);
		assertEquals("https://www.jd.com/", next(page, WebActivity.class).getStringExtra("url"));
		page.findViewById(R.id.web_search_button).performClick();
		assertEquals("请输入关键词或有效网址", ShadowToast.getTextOfLatestToast());
		// Searches in order: word, URL, word, a repeat of the first word, word. The repeat moves
		// to the front instead of adding a fifth entry, giving the four items asserted below,
		// newest first.
		for (String word : new String[]{"公证处", "http://127.0.0.1/a", "网页取证", "公证处", "存证"}) {
			type(root(page), R.id.web_search_url, word);
			page.findViewById(R.id.web_search_button).performClick();
		}
		// The last search was a keyword, so it travels as keyword rather than url, together with
		// the passed-through serviceTime.
		Intent last = next(page, WebActivity.class);
		assertEquals("存证", last.getStringExtra("keyword"));
		assertEquals(1_700_000_000_000L, last.getLongExtra("serviceTime", 0));
		next(page, WebActivity.class);
		next(page, WebActivity.class);
		// The fourth pop is the second search; a URL goes out as the url extra.
		assertEquals("http://127.0.0.1/a", next(page, WebActivity.class).getStringExtra("url"));
		ListView history = page.findViewById(R.id.web_history_list);
		assertEquals(4, history.getAdapter().getCount());
		assertEquals(Arrays.asList("存证", "公证处", "网页取证", "http://127.0.0.1/a"),
				Arrays.asList(history.getAdapter().getItem(0), history.getAdapter().getItem(1),
						history.getAdapter().getItem(2), history.getAdapter().getItem(3)));
		// After the screen is destroyed, a new instance still lists four entries, so history
		// outlives the screen. Logging in as another account shows an empty list.
		screen.pause().stop().destroy();
		assertEquals(4, ((ListView) search().get().findViewById(R.id.web_history_list)).getAdapter().getCount());
		StandIn.login("13900000013", "pass1234");
		assertEquals(0, ((ListView) search().get().findViewById(R.id.web_history_list)).getAdapter().getCount());
	}

	@Test
	public void scannedUrlOpensTheBrowserOrFillsTheUrlField() throws Exception {
		WebSearchActivity page = search().get();
		// A scanned URL on the search screen opens the browser and becomes the top history entry;
		// on the screen-video form it only fills the url field.
		scan(page, pageUrl);
		assertEquals(pageUrl, next(page, WebActivity.class).getStringExtra("url"));
		assertEquals(pageUrl, ((ListView) page.findViewById(R.id.web_history_list)).getAdapter().getItem(0));
		ScreenRecordActivity form = screenRecord();
		scan(form, pageUrl);
		assertEquals(pageUrl, text(root(form), R.id.activity_screenrecord_url));
	}

	@Test
	public void browserShowsThePageAndNavigates() throws Exception {
		WebSearchActivity search = search().get();
		WebActivity web = browser(pageUrl);
		// The WebView is the first child of the ll_webView container.
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.ll_webView)).getChildAt(0);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(pageUrl, shadow.getLastLoadedUrl());
		assertEquals(pageUrl, text(root(web), R.id.web_tv_url));
		// Pushing a history entry makes back and forward state reflect the load, and the client
		// callbacks let the screen react to a finished page.
		shadow.pushEntryToHistory(pageUrl);
		shadow.performSuccessfulPageLoadClientCallbacks();
		Thread.sleep(500);
		String other = server.baseUrl() + "/files/pages/other.html";
		TextView address = web.findViewById(R.id.web_tv_url);
		address.setText(other);
		// The search IME action loads whatever address is typed in the field.
		address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(other, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(other);
		// Runs posted UI work so the address bar and the back button reflect the second page.
		ShadowLooper.idleMainLooper();
		assertEquals(other, text(root(web), R.id.web_tv_url));
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_back).getVisibility());
		web.findViewById(R.id.web_back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// After one goBack the shadow is on its first entry, so back hides.
		assertEquals(View.INVISIBLE, web.findViewById(R.id.web_back).getVisibility());
		web.findViewById(R.id.web_front).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		web.findViewById(R.id.web_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// The list button finishes the search screen and moves the task back, while the browser
		// itself stays open until close.
		web.findViewById(R.id.web_list).performClick();
		assertTrue(search.isFinishing());
		assertTrue(shadowOf(web).isTaskMovedToBack());
		assertEquals(1, AppPaths.sequenceNumber);
		assertFalse(web.isFinishing());
		web.findViewById(R.id.web_close).performClick();
		assertTrue(web.isFinishing());
	}

	/** The evidence form of the browser's page (quzheng). */
	private WebDetailActivity detail() {
		WebActivity web = browser(pageUrl);
		// The quzheng button starts the evidence form; the form is built from that exact intent.
		web.findViewById(R.id.web_quzheng).performClick();
		return Robolectric.buildActivity(WebDetailActivity.class, next(web, WebDetailActivity.class)).setup().get();
	}

	@Test
	public void webEvidenceAsksForCreditThenRecordsThePage() {
		WebDetailActivity form = detail();
		assertEquals(pageUrl, text(root(form), R.id.third_edit_text));
		type(root(form), R.id.first_edit_text, "");
		form.findViewById(R.id.button).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		// This toast is read from its view's message text, not from the shadow's toast text.
		assertEquals("请输入证据名称", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(android.R.id.message)).getText().toString());
		type(root(form), R.id.first_edit_text, "新闻页面");
		form.findViewById(R.id.button).performClick();
		// At zero balance submission stops at a top-up dialog, and confirming it opens the pay
		// screen.
		confirm("余额不足，请充值！");
		next(form, AccountPayActivity.class);
		server.area(PayRoutes.class).recharge(user, 1000);
		form.findViewById(R.id.button).performClick();
		confirm("当前文件保全须支付账户额度，是否确定？");
		await(() -> "新建取证成功,请到取证列表中查看".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		// record(1) is the first evidence this fresh server stored: type 30001, with the browser's
		// URL.
		EvidenceRoutes.Evidence e = server.area(EvidenceRoutes.class).record(1);
		assertEquals(30001, e.type);
		assertEquals(pageUrl, e.url);
		await(() -> e.status == 0);
		assertArrayEquals(PAGE, server.area(ObjectStore.class).get(e.objectKey).bytes);
		// 1000 recharged minus 900 left means this web evidence charged 100.
		assertEquals(900, server.area(PayRoutes.class).balance(user));
	}

	@Test
	public void pageOfAnotherHostIsNotFetchedAndTheChargeIsRefunded() {
		server.area(PayRoutes.class).recharge(user, 1000);
		WebDetailActivity form = detail();
		type(root(form), R.id.first_edit_text, "外部网页");
		// A URL on another host; the record ends in status 3, nothing is stored, and the full 1000
		// is back.
		type(root(form), R.id.third_edit_text, "http://198.51.100.7/page.html");
		form.findViewById(R.id.button).performClick();
		confirm("当前文件保全须支付账户额度，是否确定？");
		await(form::isFinishing);
		EvidenceRoutes.Evidence e = server.area(EvidenceRoutes.class).record(1);
		await(() -> e.status == 3);
		assertEquals(null, server.area(ObjectStore.class).get(e.objectKey));
		assertEquals(1000, server.area(PayRoutes.class).balance(user));
	}

	@Test
	public void screenVideoFormPickersValidationAndPayment() {
		ScreenRecordActivity form = screenRecord();
		View page = root(form);
		// The record type starts at the first choice; dragging one row selects the next, sent as
		// recordType "2".
		assertEquals("整页录屏", text(page, R.id.activity_screentype_check_tv));
		form.findViewById(R.id.activity_screenrecord_checktype_linear).performClick();
		drag(R.id.recordtype_wheelview, 1);
		tapPopup(R.id.recordtype_confirm);
		assertEquals("滚动录屏", text(page, R.id.activity_screentype_check_tv));
		type(page, R.id.activity_screentype_evidence_name_input, "网页视频");
		type(page, R.id.activity_screenrecord_url, "localhost:8360/x");
		// Confirm stays disabled until a live time is picked; one row down gives 3 minutes, sent
		// as liveTime "3".
		assertFalse(form.findViewById(R.id.activity_screenrecord_confirm).isEnabled());
		form.findViewById(R.id.activity_screenrecord_livetime_linear).performClick();
		drag(R.id.livetime_wheelview, 1);
		tapPopup(R.id.livetime_confirm);
		assertEquals("3分钟", text(page, R.id.activity_screenrecord_livetime));
		assertTrue(form.findViewById(R.id.activity_screenrecord_confirm).isEnabled());
		form.findViewById(R.id.activity_screenrecord_confirm).performClick();
		// An address without a scheme is rejected before any payment step.
		assertEquals("请输入合法的URL地址！", ShadowToast.getTextOfLatestToast());
		type(page, R.id.activity_screenrecord_url, pageUrl);
		form.findViewById(R.id.activity_screenrecord_confirm).performClick();
		confirm("余额不足，请充值！");
		next(form, AccountPayActivity.class);
		server.area(PayRoutes.class).recharge(user, 1000);
		form.findViewById(R.id.activity_screenrecord_confirm).performClick();
		confirm("当前文件保全须支付账户额度，是否确定？");
		await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		EvidenceRoutes.Evidence e = server.area(EvidenceRoutes.class).record(1);
		assertEquals(30002, e.type);
		assertEquals("2", e.recordType);
		assertEquals("3", e.liveTime);
		// 1000 minus 700 left: these choices charged 300.
		assertEquals(700, server.area(PayRoutes.class).balance(user));
		await(() -> e.status == 0);
	}

	@Test
	public void screenVideoFormEndsItsLoadingWhenTheCheckOrTheSubmissionFails() {
		ScreenRecordActivity form = screenRecord();
		type(root(form), R.id.activity_screentype_evidence_name_input, "网页视频");
		type(root(form), R.id.activity_screenrecord_url, pageUrl);
		form.findViewById(R.id.activity_screenrecord_livetime_linear).performClick();
		// Confirming the live-time popup without dragging takes its current choice, which is
		// enough to enable confirm.
		tapPopup(R.id.livetime_confirm);
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", () -> form.findViewById(R.id.activity_screenrecord_confirm).performClick());

		// logged out: the check is refused
		SpUtils.put(form, "IP360_user_key", "token", "");
		form.findViewById(R.id.activity_screenrecord_confirm).performClick();
		// With an empty token the check is refused, and the form's dialog must close instead of
		// staying up.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());

		SpUtils.put(form, "IP360_user_key", "token", StandIn.users().login(user));
		server.area(PayRoutes.class).recharge(user, 1000);
		form.findViewById(R.id.activity_screenrecord_confirm).performClick();
		Dialog pay = Capture.dialog("当前文件保全须支付账户额度，是否确定？");
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", () -> Capture.answer(pay, true));
		// A failed submission after confirming payment leaves the form open.
		assertFalse(form.isFinishing());
	}

	@Test
	public void anInterruptedCameraRequestOffersTheSettings() {
		// Request code 1 with empty permission and result arrays, as an interrupted request
		// delivers, makes both screens offer the settings dialog.
		search().get().onRequestPermissionsResult(1, new String[0], new int[0]);
		Capture.dialog("扫描二维码需要开启相机权限，去开启？");
		screenRecord().onRequestPermissionsResult(1, new String[0], new int[0]);
		Capture.dialog("扫描二维码需要开启相机权限，去开启？");
	}
}
