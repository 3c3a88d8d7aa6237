/*
 * Drives the payment screens under Robolectric against the StandIn server and checks them: the
 * balance, the paged recharge and consumption record lists, recharging, package and contract
 * payments, services held, billing rules and network failures. setUp takes the server's payment
 * area and logs a user in before each test. Tests then seed that user's account directly through
 * the server and read back balances and orders, which are in cents while screens show yuan.
 * fromHome and open walk from a Home entry to the screen it starts. choose, result and endsUnpaid
 * drive a payment and check how it ends. Requests finish asynchronously, so most checks poll with
 * await.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.footer;
import static com.nortetor.ip360.StandIn.pullDown;
import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.view.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayRoutes;
import standin.server.UserRoutes;

/** J91-J98: consumption centre, recharge and consumption records, recharge, packages, contracts, services, rules. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Used to build the centre's intent and to reach the connectivity service in the billing-rules
	 * test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private PayRoutes pay;
	private UserRoutes.User user;

	@Before
	public void setUp() {
		// Seeds recharges, charges and refunds, and reads balances and orders without going
		// through any screen.
		pay = StandIn.server().area(PayRoutes.class);
		// The returned user keys every pay call, so the server data and the logged-in screens
		// refer to the same account.
		user = StandIn.login("13900000001", "pass1234");
	}

	/** Taps the Home entry (once Home has the balance) and returns what it starts. */
	private static Intent fromHome(String label) {
		// A fresh Home is built on each call, so every call reloads Home's data.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup entries = home.findViewById(R.id.home_entries);
		View entry = null;
		// Entries are matched on their whole text; if several match, the last one wins, and if
		// none match, entry stays null.
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (label.equals(((TextView) entries.getChildAt(i)).getText().toString())) {
				entry = entries.getChildAt(i);
			}
		}
		// A one-element array lets the lambda hand the started intent back out.
		Intent[] started = new Intent[1];
		View button = entry;
		await(() -> {
			button.performClick();
			started[0] = shadowOf(home).getNextStartedActivity();
			// For the consumption-centre entry, the click is retried until the intent carries
			// accountBalance, which means Home has loaded the balance. Any other label is accepted
			// after its first click.
			return !label.equals("消费中心") || started[0].hasExtra("accountBalance");
		});
		return started[0];
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks the intent's target first, so a wrong Home entry fails here and not later as a
		// mismatched screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Builds the centre with a bare intent that has no accountBalance extra. The controller is
	 * returned so that tests can pause and resume the screen to make it load again.
	 */
	private ActivityController<ConsumptionCenterActivity> centre() {
		return Robolectric.buildActivity(ConsumptionCenterActivity.class,
				new Intent(app, ConsumptionCenterActivity.class)).setup();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so views inside the pager's fragments are found as well.
	 */
	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	private static int rows(ListView list) {
		// Counts only data rows. For example, 12 records plus one header and one footer give an
		// adapter count of 14, which yields 12.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Data row i as the list shows it (after the pull-to-refresh header). */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row, and the index is shifted past
		// the headers.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static int icon(View row) {
		// Returns the drawable resource the icon was created from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.item_consumption_icon)).getDrawable()).getCreatedFromResId();
	}

	private static void choose(Activity page, int method) {
		// Clicks the payment method first, then confirm.
		page.findViewById(method).performClick();
		page.findViewById(R.id.btn_payonline_confirm).performClick();
	}

	private static void result(Activity page, String shown) {
		// Waits for the status text, then requires the result panel to be showing.
		await(() -> shown.equals(text(page, R.id.payresult_tv_stutas)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.payresult_rl).getVisibility());
	}

	/** An SDK payment: the order is created on the server and stays unpaid; no money moves. */
	private void endsUnpaid(Activity page, int method) {
		// The last order is kept by reference, so a new order is detected by identity at the await
		// below and not by comparing fields.
		PayRoutes.Order before = pay.lastOrder(user);
		long balance = pay.balance(user);
		choose(page, method);
		await(() -> pay.lastOrder(user) != before);
		assertFalse(pay.lastOrder(user).paid);
		assertEquals(balance, pay.balance(user));
	}

	@Test
	public void j91CentreShowsTheBalanceInYuanTwoRecordTabsAndRechargeOpensThePayScreen() {
		// 1234 cents is shown as "12.34" yuan.
		pay.recharge(user, 1234);
		Intent intent = fromHome("消费中心");
		assertEquals("12.34", intent.getStringExtra("accountBalance"));
		// Charged after Home read the balance: one unit of type 50001 takes 1.00 off, leaving
		// 11.34.
		pay.charge(user, "50001", 1, "IMG_1.jpg");
		ConsumptionCenterActivity page = open(ConsumptionCenterActivity.class, intent);
		// Expecting 11.34 rather than the intent's 12.34 shows that the centre fetches its own
		// balance.
		await(() -> "11.34".equals(text(page, R.id.consumption_balance)));

		ViewPager pager = page.findViewById(R.id.consumptioncenter_viewPager);
		assertEquals("充值记录", text(page, R.id.consumption_rechargerecord));
		// The record tabs map to pager pages: recharge records are page 0 and consumption records
		// are page 1.
		page.findViewById(R.id.consumption_consumptionrecord).performClick();
		assertEquals(1, pager.getCurrentItem());
		page.findViewById(R.id.consumption_rechargerecord).performClick();
		assertEquals(0, pager.getCurrentItem());

		page.findViewById(R.id.consumption_chongzhi).performClick();
		Intent recharge = shadowOf(page).getNextStartedActivity();
		assertEquals("11.34", recharge.getStringExtra("accountBalance"));
		// The recharge screen shows the balance it was handed, behind a label prefix.
		assertEquals("账户余额：11.34", text(open(AccountPayActivity.class, recharge), R.id.account_pay_balance));
	}

	@Test
	public void j92RechargeRecordsShowTheEmptyViewThenPagesOfTen() {
		ConsumptionCenterActivity page = centre().get();
		View empty = page.findViewById(R.id.fragment_rechargerecord_bg);
		RefreshListView list = page.findViewById(R.id.fragment_rechargerecord_lv);
		// Before any recharge exists, the first load shows the empty view.
		await(() -> empty.getVisibility() == View.VISIBLE);

		for (int i = 1; i <= 12; i++) {
			// Twelve recharges of 1.00 up to 12.00, made after the first load, so only a pull-down
			// shows them.
			pay.recharge(user, i * 100);
		}
		pullDown(list);
		await(() -> rows(list) == 10);
		assertEquals(View.GONE, empty.getVisibility());
		// The first page holds 10 rows, newest first, so the top row is the last recharge, 12.00.
		assertEquals("¥12.00", text(row(list, 0), R.id.item_recharge_money));
		assertEquals("充值成功", text(row(list, 0), R.id.item_recharge_status));

		footer(list).performClick();
		// The footer loads the remaining two rows, and the oldest, 1.00, is last at index 11.
		await(() -> rows(list) == 12);
		assertEquals("¥1.00", text(row(list, 11), R.id.item_recharge_money));
		footer(list).performClick();
		// A third load finds nothing more: the footer text changes and the count stays at 12.
		await(() -> "没有更多数据了".equals(footer(list).getText().toString()));
		assertEquals(12, rows(list));
	}

	@Test
	public void j93ConsumptionRecordsHaveMonthHeadersTypeIconsAndRefunds() {
		pay.recharge(user, 1000);
		PayRoutes.Entry photo = pay.charge(user, "50001", 1, "IMG_1.jpg");
		// Dates are overwritten on the returned entries after they are created, which sets the
		// order the list is sorted in.
		photo.date = "2024-05-02 10:00:00";
		pay.charge(user, "50002", 1, "REC_1.m4a").date = "2024-05-01 09:00:00";
		pay.refund(user, photo).date = "2024-06-03 08:00:00";
		// Worked balance: 1000 - 100 - 100 + 100 refund = 900.
		assertEquals(900, pay.balance(user));

		ConsumptionCenterActivity page = centre().get();
		page.findViewById(R.id.consumption_consumptionrecord).performClick();
		RefreshListView list = page.findViewById(R.id.fragment_consumptionrecord_lv);
		await(() -> rows(list) == 3);
		View refund = row(list, 0);
		View photoRow = row(list, 1);
		View audio = row(list, 2);
		// Rows come newest first: the refund, then the photo, then the audio. A month header is
		// shown only on the first row of each month.
		assertEquals("2024年6月", text(refund, R.id.item_consumption_month));
		assertEquals(R.drawable.icon_tuifei, icon(refund));
		// The refund row names the refunded capture's type and file, with the refunded amount.
		assertEquals("拍照取证：IMG_1.jpg", text(refund, R.id.item_consumption_name));
		assertEquals("¥1.00", text(refund, R.id.item_consumption_money));
		assertEquals("2024年5月", text(photoRow, R.id.item_consumption_month));
		assertEquals(R.drawable.zjk_lb_paizhao, icon(photoRow));
		// The audio row shares its month with the photo row above it, so its header is hidden.
		assertEquals(View.GONE, audio.findViewById(R.id.item_consumption_month).getVisibility());
		assertEquals(R.drawable.zjk_lb_luyin, icon(audio));
		assertEquals("2024-05-01 09:00:00", text(audio, R.id.item_consumption_time));
	}

	@Test
	public void j94RechargeCreatesAnOrderThatStaysUnpaidUntilTheTestMarksItPaid() {
		ActivityController<ConsumptionCenterActivity> centre = centre();
		TextView balance = centre.get().findViewById(R.id.consumption_balance);
		await(() -> "0.00".equals(balance.getText().toString()));
		centre.get().findViewById(R.id.consumption_chongzhi).performClick();
		AccountPayActivity page = open(AccountPayActivity.class, shadowOf(centre.get()).getNextStartedActivity());

		page.findViewById(R.id.account_pay_confirm).performClick();
		// Validation order: an empty amount is rejected first, then an amount with no payment
		// method.
		assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.account_pay_amount)).setText("50");
		page.findViewById(R.id.account_pay_confirm).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		((RadioButton) page.findViewById(R.id.account_pay_alipay)).setChecked(true);
		page.findViewById(R.id.account_pay_confirm).performClick();
		// Each SDK attempt creates a server order that stays unpaid, and the screen reports the
		// payment as not completed.
		await(() -> "支付未完成".equals(text(page, R.id.account_pay_status)));
		PayRoutes.Order order = pay.lastOrder(user);
		assertFalse(order.paid);
		((RadioButton) page.findViewById(R.id.account_pay_weixin)).setChecked(true);
		page.findViewById(R.id.account_pay_confirm).performClick();
		// The second method makes a new order, distinct from the first.
		await(() -> pay.lastOrder(user) != order && "支付未完成".equals(text(page, R.id.account_pay_status)));
		assertEquals(0, pay.balance(user));

		// Marking the first order paid credits its 50 yuan. The centre shows it only after pause
		// and resume make it load again.
		pay.markPaid(order.orderNo);
		centre.pause().resume();
		await(() -> "50.00".equals(balance.getText().toString()));
	}

	@Test
	public void j95BuyingAPackageTakesTheBalanceOrFailsWhenShortAndTheSdksEndUnpaid() {
		// 1500 cents covers one 10.00 package, leaving 500, but not a second one.
		pay.recharge(user, 1500);
		Intent intent = fromHome("购买存证套餐");
		PayOnlineActivity page = open(PayOnlineActivity.class, intent);
		assertEquals("确认支付 ¥10.00(或10个IPX)", text(page, R.id.btn_payonline_confirm));
		choose(page, R.id.payonline_yue);
		result(page, "支付成功");
		assertEquals(500, pay.balance(user));

		PayOnlineActivity again = open(PayOnlineActivity.class, intent);
		choose(again, R.id.payonline_yue);
		// A second purchase with only 500 fails, and the balance is left unchanged.
		result(again, "支付失败");
		assertEquals(500, pay.balance(user));

		PayOnlineActivity sdk = open(PayOnlineActivity.class, intent);
		// The same page is reused for both SDK methods. WeChat Pay leaves the result panel hidden,
		// while Alipay ends on the failure status.
		endsUnpaid(sdk, R.id.payonline_weixin);
		assertEquals(View.GONE, sdk.findViewById(R.id.payresult_rl).getVisibility());
		endsUnpaid(sdk, R.id.payonline_alipay);
		result(sdk, "支付失败");
	}

	@Test
	public void j96PayingForAContractFollowsTheSameRules() {
		Intent intent = fromHome("合同支付");
		PayOnlineForContractActivity page = open(PayOnlineForContractActivity.class, intent);
		// The contract screen hides the IPX option.
		assertEquals(View.GONE, page.findViewById(R.id.payonline_ipx).getVisibility());
		choose(page, R.id.payonline_yue);
		// With a zero balance, paying from the balance fails and a dialog gives the reason.
		result(page, "支付失败");
		assertEquals("余额不足", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));

		pay.recharge(user, 800);
		PayOnlineForContractActivity again = open(PayOnlineForContractActivity.class, intent);
		choose(again, R.id.payonline_yue);
		result(again, "支付成功");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// 800 - 300 left means the contract costs 5.00.
		assertEquals(300, pay.balance(user));

		PayOnlineForContractActivity sdk = open(PayOnlineForContractActivity.class, intent);
		endsUnpaid(sdk, R.id.payonline_weixin);
		endsUnpaid(sdk, R.id.payonline_alipay);
		result(sdk, "支付失败");
	}

	@Test
	public void j97MyServicesListThePackagesHeldOrSayThereAreNone() {
		Intent intent = fromHome("我的服务");
		MyProductServiceActivity empty = open(MyProductServiceActivity.class, intent);
		await(() -> empty.findViewById(R.id.tv_kong).getVisibility() == View.VISIBLE);

		pay.recharge(user, 1000);
		PayOnlineActivity buy = open(PayOnlineActivity.class, fromHome("购买存证套餐"));
		choose(buy, R.id.payonline_yue);
		result(buy, "支付成功");
		// Three photo captures after buying the package leave the balance at 0, and the package
		// shows 10 - 3 = 7 uses left.
		pay.charge(user, "50001", 3, "IMG_2.jpg");
		assertEquals(0, pay.balance(user));

		MyProductServiceActivity page = open(MyProductServiceActivity.class, intent);
		ListView list = page.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("拍照取证套餐", text(row(list, 0), R.id.item_product_name));
		assertEquals("剩余7/10次", text(row(list, 0), R.id.item_product_count));
		assertEquals(View.GONE, page.findViewById(R.id.tv_kong).getVisibility());
	}

	@Test
	public void j98BillingRulesLoadTheirPageFromTheRechargeScreenOrShowNoNetwork() {
		// Built with no extras, since the rules link does not depend on them.
		AccountPayActivity recharge = Robolectric.buildActivity(AccountPayActivity.class).setup().get();
		recharge.findViewById(R.id.account_pay_rules).performClick();
		Intent intent = shadowOf(recharge).getNextStartedActivity();
		ChargeRulerActivity page = open(ChargeRulerActivity.class, intent);
		assertEquals("https://billing.example/ip360_mobile/activities/billingRules.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.nonet_view).getVisibility());

		// With no active network, the rules screen shows its no-network view instead of the web
		// view.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ChargeRulerActivity offline = open(ChargeRulerActivity.class, intent);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.nonet_view).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.webview).getVisibility());
	}

	@Test
	public void failedRequestsCloseTheLoadingAndSaySo() {
		// Both intents are taken while the network still works.
		Intent buy = fromHome("购买存证套餐");
		Intent services = fromHome("我的服务");
		ActivityController<ConsumptionCenterActivity> centre = centre();
		// Waits for the centre's loading dialog to close before requests are made to fail.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		StandIn.failsOnTheNetwork("网络请求失败，请稍后重试", () -> centre.pause().resume());
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", () -> open(MyProductServiceActivity.class, services));
		PayOnlineActivity page = open(PayOnlineActivity.class, buy);
		for (int method : new int[]{R.id.payonline_yue, R.id.payonline_ipx, R.id.payonline_weixin, R.id.payonline_alipay}) {
			// Every payment method is tried on the same page, and each must close its loading and
			// show the request-failure text.
			StandIn.failsOnTheNetwork("网络请求失败，请稍后重试", () -> choose(page, method));
		}
	}

	/** A request of the list that fails on the network: its loading ends and the user is told. */
	private static void failsOnTheNetwork(RefreshListView list, Runnable request) {
		// Wraps the StandIn check and adds that the list is neither refreshing nor loading more
		// afterwards.
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", request);
		assertFalse(list.isRefreshing() || list.isLoadingMore());
	}

	@Test
	public void recordListsSayWhenTheNetworkFailsAndAskForTheSamePageAgain() {
		for (int i = 1; i <= 12; i++) {
			// Each recharge of 100 is spent at once by a one-unit charge, so the balance stays 0
			// and each list gets 12 rows.
			pay.recharge(user, 100);
			pay.charge(user, "50001", 1, "IMG_" + i + ".jpg");
		}
		ConsumptionCenterActivity page = centre().get();
		RefreshListView recharges = page.findViewById(R.id.fragment_rechargerecord_lv);
		await(() -> rows(recharges) == 10);
		page.findViewById(R.id.consumption_consumptionrecord).performClick();
		RefreshListView consumptions = page.findViewById(R.id.fragment_consumptionrecord_lv);
		await(() -> rows(consumptions) == 10);
		for (RefreshListView list : new RefreshListView[]{recharges, consumptions}) {
			failsOnTheNetwork(list, () -> footer(list).performClick());
			// After a failed load, the next footer click still brings in rows 11 and 12, so the
			// failed page is asked for again and not skipped.
			footer(list).performClick();
			await(() -> rows(list) == 12);
			failsOnTheNetwork(list, () -> pullDown(list));
		}
	}
}
