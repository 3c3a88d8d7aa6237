/*
 * Drives the login, password-reset and registration screens against the StandIn server that is set
 * up before each test. Each test types into fields and clicks buttons, then waits on a toast, a
 * server-side user record or the activity finishing. Most tests seed the user store through
 * users() first. Some follow the flow by opening the next screen from the intent the previous one
 * started. Checks cover the send-code countdown timed on the main looper, wrong-code and
 * wrong-password refusals, the credentials stored after login, and that recreating the reset
 * screen sends no second reset.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.StandIn.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** J6 reset code, J7 reset submit, J8 login; register then log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The one account every test uses; adding it to users() decides whether the server treats it
	 * as registered.
	 */
	private static final String PHONE = "13800138000";

	@Before
	public void setUp() {
		// Runs before every test, and each test then adds only the users it needs.
		StandIn.server();
	}

	/**
	 * The cast is unchecked, so id must name an EditText in that page's layout or the test ends
	 * with a ClassCastException.
	 */
	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * Server replies arrive asynchronously, so this polls until the latest toast equals text
	 * exactly; an earlier toast with other text never satisfies it.
	 */
	private static void toast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Asserting the intent's target first turns navigation to the wrong screen into a readable
	 * mismatch rather than a cast error; setup() drives the activity through create, start and
	 * resume.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Does not wait for the reply, so callers follow it with toast or await.
	 */
	private static void logIn(LoginActivity page, String password) {
		type(page, R.id.et_account, PHONE);
		type(page, R.id.et_password, password);
		page.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void resetCodeRefusesABadPhoneAndSendsTheServersCodeWithA60sCountdown() {
		// The stored password is the MD5 of the plain text, the same form Md5Utils gives on the
		// client.
		users().addUser(PHONE, Md5Utils.toMd5("old12345"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		findPwdActivity page = open(findPwdActivity.class, shadowOf(login).getNextStartedActivity());
		TextView send = page.findViewById(R.id.btn_send_code);
		// The page rejects this number itself, so the button keeps its idle label and no countdown
		// starts.
		type(page, R.id.et_account, "12800138000");
		send.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", send.getText().toString());

		type(page, R.id.et_account, PHONE);
		send.performClick();
		// The server having recorded an SMS shows the request reached it before the countdown is
		// checked.
		await(() -> users().lastSms(PHONE) != null);
		assertEquals("60 S", send.getText().toString());
		assertFalse(send.isEnabled());
		// The countdown ticks on the main looper's clock: 30 s moves the label from 60 S to 30 S,
		// and another 30 s restores the idle label and re-enables the button.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("30 S", send.getText().toString());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals("获取验证码", send.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void resetSendsEncryptedAccountAndPasswordChecksTheCodeAndLandsOnLogin() {
		users().addUser(PHONE, Md5Utils.toMd5("old12345"));
		findPwdActivity page = Robolectric.buildActivity(findPwdActivity.class).setup().get();
		type(page, R.id.et_account, PHONE);
		page.findViewById(R.id.btn_send_code).performClick();
		await(() -> users().lastSms(PHONE) != null);
		String code = users().lastSms(PHONE);
		// Picks a code that surely differs from the real one: 111111 if the server sent 000000,
		// otherwise 000000.
		type(page, R.id.et_cercode, code.equals("000000") ? "111111" : "000000");
		type(page, R.id.et_newpwd, "new12345");
		page.findViewById(R.id.btn_next).performClick();
		toast("验证码错误");
		// A wrong code must leave the page open so the user can retry.
		assertFalse(page.isFinishing());

		type(page, R.id.et_cercode, code);
		page.findViewById(R.id.btn_next).performClick();
		await(page::isFinishing);
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The server now holds the MD5 of the new password, which proves the reset carried the new
		// value.
		assertEquals(Md5Utils.toMd5("new12345"), users().user(PHONE).passwordMd5);
	}

	@Test
	public void loginStoresTokenUserIdAndAccount() {
		// The account already holds the new password, so the first attempt with the old one must
		// fail.
		users().addUser(PHONE, Md5Utils.toMd5("new12345"));
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(page, "old12345");
		toast("账号或密码错误");
		// A failed login leaves the application token as the empty string.
		assertEquals("", MyApplication.getInstance().getToken());

		logIn(page, "new12345");
		await(page::isFinishing);
		// Mode 0 is MODE_PRIVATE; this is the preferences file in which the login screen keeps
		// userId and userAccount.
		SharedPreferences sp = page.getSharedPreferences("IP360_user_key", 0);
		assertEquals(users().user(PHONE).token, MyApplication.getInstance().getToken());
		assertEquals(users().user(PHONE).userId, sp.getInt("userId", 0));
		assertEquals(PHONE, sp.getString("userAccount", ""));
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(page, R.id.et_account, PHONE);
		page.findViewById(R.id.btn_send_code).performClick();
		// Waiting for the sent toast guarantees lastSms has a value before the next line reads it.
		toast("验证码已发送");
		type(page, R.id.et_cercode, users().lastSms(PHONE));
		type(page, R.id.et_password, "abc12345");
		page.findViewById(R.id.btn_register).performClick();
		await(page::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Opening login from the intent registration started checks that registration hands off to
		// the login screen.
		LoginActivity login = open(LoginActivity.class, shadowOf(page).getNextStartedActivity());
		logIn(login, "abc12345");
		await(login::isFinishing);
		assertEquals(users().user(PHONE).token, MyApplication.getInstance().getToken());
	}

	@Test
	public void serverRefusalsShowItsMessageAndStopTheCountdown() {
		// No user is added, so the server refuses the code request; the button must keep its idle
		// label and stay enabled.
		findPwdActivity page = Robolectric.buildActivity(findPwdActivity.class).setup().get();
		TextView send = page.findViewById(R.id.btn_send_code);
		type(page, R.id.et_account, PHONE);
		send.performClick();
		toast("该手机号未注册");
		assertEquals("获取验证码", send.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void turningTheScreenAfterAResetTryStartsNoSecondReset() {
		users().addUser(PHONE, Md5Utils.toMd5("old12345"));
		ActivityController<findPwdActivity> screen = Robolectric.buildActivity(findPwdActivity.class).setup();
		findPwdActivity page = screen.get();
		type(page, R.id.et_account, PHONE);
		page.findViewById(R.id.btn_send_code).performClick();
		await(() -> users().lastSms(PHONE) != null);
		type(page, R.id.et_cercode, users().lastSms(PHONE).equals("000000") ? "111111" : "000000");
		type(page, R.id.et_newpwd, "new12345");
		page.findViewById(R.id.btn_next).performClick();
		toast("验证码错误");
		// After the reset, any toast seen later can only come from the recreated page.
		ShadowToast.reset();
		// recreate() acts like a screen rotation; idling the looper for a second lets any replayed
		// request finish, so no new toast and no finishing mean no second reset went out.
		screen.recreate();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.get().isFinishing());
	}
}
