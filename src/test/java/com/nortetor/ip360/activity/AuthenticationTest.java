package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.footer;
import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.activity.RealNameTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.bean.AuthListItemBean;
import com.nortetor.ip360.utils.SpUtils;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import app.http.HttpUtil;
import standin.server.AuthRoutes;
import standin.server.ObjectStore;
import standin.server.PayRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J68-J74: identity-check records, starting a check, face check, detail, certificate, remark, chain. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthenticationTest {
	/**
	 * Short content stored as a result image; only the bytes and their hash matter.
	 */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10};
	private StandInServer server;
	private AuthRoutes auths;
	private UserRoutes.User user;

	@Before
	public void setUp() {
		server = StandIn.server();
		auths = server.area(AuthRoutes.class);
		user = StandIn.login("13900000008", "pass1234");
	}

	@After
	public void tearDown() {
		// The flag is static, so it is reset after each test to keep a later test from seeing a
		// live face.
		SilentLivenessActivity.liveFace = false;
	}

	/** A check on the server; stored = its result image is stored with the submitted hash (not yet on the chain). */
	private AuthRoutes.Auth check(String name, int authCode, boolean stored, boolean onChain) throws Exception {
		AuthRoutes.Auth a = auths.addAuth(user);
		a.authName = name;
		a.authCode = authCode;
		if (stored) {
			server.area(ObjectStore.class).put(a.resultKey, PNG, "image/png", 1);
			// Lowercase hex SHA-256 of the stored bytes, zero-padded to 64 digits because
			// BigInteger drops leading zeros.
			a.resultHash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(PNG)));
		}
		// The tests below read 3 as on the chain and 1 as pending.
		a.bcStatus = onChain ? 3 : 1;
		return a;
	}

	private static AuthenticationActivity records() {
		return Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
	}

	private static ListView list(Activity page) {
		return page.findViewById(R.id.listView);
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer views, so they are subtracted: with one
		// header and one footer, 12 adapter items are 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// i counts data rows; adding the header count turns it into the adapter position.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	/** Runs the liveness screen the page started and hands its answer back. */
	private static void liveness(Activity page, boolean liveFace) {
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// 10003 is the request code the page uses for the liveness screen.
		assertEquals(10003, started.requestCode);
		SilentLivenessActivity.liveFace = liveFace;
		Activity screen = open(SilentLivenessActivity.class, started.intent);
		ShadowLooper.idleMainLooper();
		// The result is replayed onto the page with the started intent, as Android would do on
		// return.
		shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** What the page started next (for a result or not). */
	private static ShadowActivity.IntentForResult started(Activity page) {
		// The page may start its next screen only after a server answer, so this waits for it.
		await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		return shadowOf(page).getNextStartedActivityForResult();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void homeOpensTheRecordsWithMaskedNamesStatusAndPages() throws Exception {
		AuthRoutes.Auth first = check("张三丰", 3, true, true);
		check("李四", 2, true, true);
		// Nine more records after the first two make eleven. The first page shows ten, newest
		// first, so the first record appears only after loading more.
		for (int i = 0; i < 9; i++) {
			check("王五", 3, false, false);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup entries = home.findViewById(R.id.home_entries);
		for (int i = 0; i < entries.getChildCount(); i++) {
			// The entry is found by its label, not by position.
			if ("身份核验".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
				entries.getChildAt(i).performClick();
			}
		}
		AuthenticationActivity page = open(AuthenticationActivity.class, shadowOf(home).getNextStartedActivity());
		ListView list = list(page);
		await(() -> rows(list) == 10);
		// Names are masked: a two-character name shows a star and its last character, a
		// three-character name keeps the first and last.
		assertEquals("*五", text(row(list, 0), R.id.tv_filename));
		// A record neither stored nor on the chain shows the pending text and a retry icon.
		assertEquals("保全中，点击刷新完成", text(row(list, 0), R.id.tv_status));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_retry).getVisibility());
		assertEquals("*四", text(row(list, 9), R.id.tv_filename));
		// authCode 2 shows the failure text, while authCode 3 on the chain shows success.
		assertEquals("核验失败", text(row(list, 9), R.id.tv_status));

		footer(list).performClick();
		await(() -> rows(list) == 11);
		assertEquals("张*丰", text(row(list, 10), R.id.tv_filename));
		assertEquals(first.createTime, text(row(list, 10), R.id.tv_filedate));
		assertEquals("核验成功", text(row(list, 10), R.id.tv_status));
		footer(list).performClick();
		// A further load returns nothing, and the footer switches to its end text.
		await(() -> "没有更多数据了".equals(footer(list).getText().toString()));
	}

	@Test
	public void startAsksForRealNameThenRechargeThenOpensTheForm() {
		// The real-name flag is stored per account, under realName followed by the account.
		String flag = "realName" + user.account;
		// Value 1 makes start ask for real-name verification; value 2 lets it go on to the balance
		// check.
		SpUtils.put(RuntimeEnvironment.getApplication(), "IP360_user_key", flag, 1);
		AuthenticationActivity page = records();
		page.findViewById(R.id.start_check).performClick();
		assertEquals("为了保障您的合法权益，界定权利归属，请进行实名认证。", text(dialog().getWindow().getDecorView(), R.id.dialog_message));
		dialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		assertEquals(RealNameCertification.class.getName(), started(page).intent.getComponent().getClassName());

		SpUtils.put(RuntimeEnvironment.getApplication(), "IP360_user_key", flag, 2);
		AuthenticationActivity poor = records();
		poor.findViewById(R.id.start_check).performClick();
		await(() -> dialog().findViewById(R.id.dialog_message) != null
				&& "余额不足，请充值！".equals(text(dialog().getWindow().getDecorView(), R.id.dialog_message)));
		dialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		Intent pay = started(poor).intent;
		assertEquals(AccountPayActivity.class.getName(), pay.getComponent().getClassName());
		// A new account's balance is zero, shown as ¥0.00.
		assertEquals("¥0.00", pay.getStringExtra("accountBalance"));

		server.area(PayRoutes.class).recharge(user, 500);
		AuthenticationActivity paid = records();
		paid.findViewById(R.id.start_check).performClick();
		ShadowActivity.IntentForResult form = started(paid);
		assertEquals(AuthenticationInfoInputActivity.class.getName(), form.intent.getComponent().getClassName());
		// The form is started for a result with request code 100.
		assertEquals(100, form.requestCode);
	}

	@Test
	public void faceCheckPassesOrFailsAndUploadsTheResultImage() {
		server.area(PayRoutes.class).recharge(user, 1000);
		// Camera and storage are granted up front so the page does not stop to ask for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AuthenticationInfoInputActivity page = Robolectric.buildActivity(AuthenticationInfoInputActivity.class).setup().get();
		((EditText) page.findViewById(R.id.et_realname)).setText("张三丰");
		((EditText) page.findViewById(R.id.et_cardid)).setText("11010519491231002X");
		page.findViewById(R.id.button_next).performClick();
		assertEquals("身份核验支付费用：￥2.00", text(dialog().getWindow().getDecorView(), R.id.dialog_message));
		dialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		// A face judged not live fails the check: the page toasts and stays on the form.
		liveness(page, false);
		assertEquals("未检测到活体", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.button_next).performClick();
		liveness(page, true);
		await(() -> "核验通过".equals(text(page, R.id.check_shot_result_msg)));
		assertEquals(View.GONE, page.findViewById(R.id.input_form).getVisibility());
		assertEquals("张*丰", text(page, R.id.tv_result_name));
		// The ID keeps its first four and last four characters: 18 characters become 4 + 10 stars
		// + 4.
		assertEquals("1101**********002X", text(page, R.id.tv_result_idcard));
		AuthRoutes.Auth done = auths.auth(1);
		// The result image upload and hash submission finish after the page shows success, so the
		// chain status is waited for.
		await(() -> done.bcStatus == 3);
		// The ¥2.00 fee takes 1000 down to 800, so the server counts balances in hundredths of a
		// yuan.
		assertEquals(800, server.area(PayRoutes.class).balance(user));

		// a 15-digit ID passes the form but not the server's check
		page.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.input_form).getVisibility());
		((EditText) page.findViewById(R.id.et_cardid)).setText("110105491231002");
		page.findViewById(R.id.button_next).performClick();
		liveness(page, true);
		await(() -> "核验失败".equals(text(page, R.id.check_shot_result_msg)));
		assertEquals(View.GONE, page.findViewById(R.id.result_success).getVisibility());
		// The server's mismatch message is shown as a toast.
		assertEquals("姓名与身份证号核验不一致", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.input_form).getVisibility());
	}

	@Test
	public void recordOpensItsImageAndCertificate() throws Exception {
		check("张三丰", 3, true, true);
		AuthenticationActivity page = records();
		ListView list = list(page);
		await(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.tv_file_preview).performClick();
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(50006, detail.getIntExtra("flag", 0));
		// Both URLs point at the server's files route with a query string after the path; only the
		// part before it is checked.
		assertTrue(detail.getStringExtra("url").startsWith(server.baseUrl() + "/files/auth/1/result-1.png?"));
		assertTrue(detail.getStringExtra("infoPath").contains("/files/auth/1/certificate-1.pdf?"));

		row(list, 0).findViewById(R.id.tv_certificate_preview).performClick();
		Intent certificate = shadowOf(page).getNextStartedActivity();
		CertificationActivity shown = open(CertificationActivity.class, certificate);
		WebView web = shown.findViewById(R.id.webview);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String html;
		// The page's HTML is fetched from the server directly, because the WebView shadow loads
		// nothing.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("android.toActivity('1')") && html.contains("张*丰"));
		// Robolectric runs no page scripts: the bridge is called as the page's onload does
		((CertificationActivity) shadowOf(web).getJavascriptInterface("android")).toActivity("1");
		// After the bridge call, the web view is visible within 15 s of app clock.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, web.getVisibility());

		// A second page built from the same intent, with no bridge call, keeps the web view
		// invisible after the same 15 s.
		CertificationActivity silent = open(CertificationActivity.class, certificate);
		await(() -> shadowOf((WebView) silent.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, silent.findViewById(R.id.webview).getVisibility());
		assertEquals("", ShadowToast.getTextOfLatestToast()); // hidden string, CertificationActivity:43
	}

	@Test
	public void remarkIsSavedAndTheListReloaded() throws Exception {
		AuthRoutes.Auth a = check("张三丰", 3, true, true);
		AuthenticationActivity page = records();
		ListView list = list(page);
		await(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.tv_remark).performClick();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// The remark page is started for a result with request code 200.
		assertEquals(200, started.requestCode);
		RemarkActivity remark = open(RemarkActivity.class, started.intent);
		((EditText) remark.findViewById(R.id.et_remark)).setText("合同甲方");
		remark.findViewById(R.id.btn_commit).performClick();
		await(remark::isFinishing);
		assertEquals("合同甲方", a.remarks);
		// The remark page's result is replayed with no data, and the list reloads from the server.
		shadowOf(page).receiveResult(started.intent, shadowOf(remark).getResultCode(), null);
		// Position 1 is the first data row, after the header.
		await(() -> rows(list) == 1 && "合同甲方".equals(((AuthListItemBean) list.getItemAtPosition(1)).getRemarks()));
	}

	@Test
	public void pendingRecordGoesOnTheChainOrTellsWhyNot() throws Exception {
		check("李四", 3, false, false);
		// Two pending records: one without a stored image and a newer one whose image is stored
		// with its hash, so the newer one is row 0.
		check("张三丰", 3, true, false);
		AuthenticationActivity page = records();
		ListView list = list(page);
		await(() -> rows(list) == 2);
		// Clicking the status of the stored record puts it on the chain, and the list redraws it
		// as a success.
		row(list, 0).findViewById(R.id.tv_status).performClick();
		await(() -> rows(list) == 2 && "核验成功".equals(text(row(list, 0), R.id.tv_status)));
		row(list, 1).findViewById(R.id.iv_retry).performClick();
		await(() -> "核验结果文件未上传或校验不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("保全中，点击刷新完成", text(row(list, 1), R.id.tv_status));
	}

	@Test
	public void failedLoadMoreTellsTheUserAndTheNextTryGetsThatPage() throws Exception {
		for (int i = 0; i < 11; i++) {
			check("王五", 3, false, false);
		}
		AuthenticationActivity page = records();
		ListView list = list(page);
		await(() -> rows(list) == 10);
		// Nothing listens on this port, so the next page request fails.
		HttpUtil.setBaseUrl("http://127.0.0.1:1");
		footer(list).performClick();
		await(() -> "网络链接超时，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// The footer returns to its load-more text, and the retry below loads the eleventh record.
		assertEquals("查看更多", footer(list).getText().toString());
		HttpUtil.setBaseUrl(server.baseUrl());
		footer(list).performClick();
		await(() -> rows(list) == 11);
	}

	@Test
	public void certificatePageLoadsNoInsecureContent() {
		CertificationActivity page = open(CertificationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class));
		WebView web = page.findViewById(R.id.webview);
		// The certificate WebView never loads HTTP content into an HTTPS page.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
	}
}
