/*
 * Tests the message centre as Home opens it: a login prompt when nobody is logged in, the server's
 * messages loaded page by page with type 2 left out, the empty view, and a detail panel that marks
 * a message read. Each test gets a fresh MessageRoutes area of the StandIn server, seeds it
 * directly, and logs a user in through StandIn.login. Row counts leave out header and footer
 * views, and list positions are shifted by one for the header.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.footer;
import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MessageRoutes;
import standin.server.UserRoutes;

/** J99 message list (login gate, paging, hidden type 2, empty view), J100 message detail (read, result 1). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Server-side message store, replaced in setUp so each test sees only the messages it adds.
	 */
	private MessageRoutes messages;

	@Before
	public void setUp() {
		messages = StandIn.server().area(MessageRoutes.class);
	}

	/** The message centre as Home starts it (for a result). */
	private static MsgCenterActivity open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup entries = home.findViewById(R.id.home_entries);
		// Clicks each Home entry whose label matches the message centre's, then reads the started
		// intent back from Home.
		for (int i = 0; i < entries.getChildCount(); i++) {
			if ("消息中心".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
				entries.getChildAt(i).performClick();
			}
		}
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// Request code 1 is what links the result the centre sets after a detail read back to
		// Home.
		assertEquals(1, started.requestCode);
		return Robolectric.buildActivity(MsgCenterActivity.class, started.intent).setup().get();
	}

	private static ListView list(MsgCenterActivity page) {
		return page.findViewById(R.id.msgcenter_listview);
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer views, so one header plus one footer around
		// 9 messages gives a count of 11 and 9 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// i + 1 skips the single header at position 0, so row 0 is the first message; a second
		// header view would shift every row.
		return list.getAdapter().getView(i + 1, null, list);
	}

	@Test
	public void j99ListNeedsALoginThenShowsTheServersMessagesPageByPageWithoutHiddenOnes() {
		MsgCenterActivity gate = open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
		// The message lives in the dialog's own window, so it is read from that window's decor
		// view.
		assertEquals("您还没有登录,请登录后查看消息", text(dialog.getWindow().getDecorView(), R.id.dialog_message));
		dialog.findViewById(R.id.dialog_c_c_confirm).performClick();
		Intent login = shadowOf(gate).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries actionCode 1000, which tells the login screen where it was
		// started from.
		assertEquals(1000, login.getIntExtra("actionCode", 0));

		UserRoutes.User user = StandIn.login("13900000001", "pass1234");
		UserRoutes.User other = StandIn.users().addUser("13900000002", "x");
		// Message 7 gets type 2, even numbers type 1 and the other odd numbers type 3, so 11 of
		// the 12 should be visible.
		for (int i = 1; i <= 12; i++) {
			messages.add(user, "消息" + i, "内容" + i, i == 7 ? 2 : i % 2 == 0 ? 1 : 3);
		}
		// This message belongs to another user and must never appear in the list.
		messages.add(other, "别人的消息", "", 1);
		MsgCenterActivity page = open();
		ListView list = list(page);
		// The first page holds messages 12 down to 3, ten in all, and leaving out 7 gives 9 rows;
		// so row 4 is message 8 and row 5 is message 6.
		await(() -> rows(list) == 9);
		assertEquals("消息12", text(row(list, 0), R.id.item_message_title));
		assertEquals("内容12", text(row(list, 0), R.id.item_message_desc));
		assertEquals("消息8", text(row(list, 4), R.id.item_message_title));
		assertEquals("消息6", text(row(list, 5), R.id.item_message_title));
		assertEquals(View.GONE, page.findViewById(R.id.msgcenter_kong).getVisibility());

		footer(list).performClick();
		// The second page adds messages 2 and 1, giving 11 rows; a third request finds nothing, so
		// the footer shows its no-more text and the count stays at 11.
		await(() -> rows(list) == 11);
		assertEquals("消息1", text(row(list, 10), R.id.item_message_title));
		footer(list).performClick();
		await(() -> "没有更多数据了".equals(footer(list).getText().toString()));
		assertEquals(11, rows(list));

		// A user who has no messages gets the empty view and zero rows.
		StandIn.login("13900000003", "pass1234");
		MsgCenterActivity empty = open();
		await(() -> empty.findViewById(R.id.msgcenter_kong).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list(empty)));
	}

	@Test
	public void j100TapOpensTheDetailMarksItReadOnTheServerAndReturnsResult1() {
		UserRoutes.User user = StandIn.login("13900000001", "pass1234");
		// The type 3 notice is added first, so the newer type 1 message lands in row 0.
		MessageRoutes.Msg notice = messages.add(user, "公告", "系统维护", 3);
		MessageRoutes.Msg detail = messages.add(user, "保全完成", "您的证据已保全", 1);
		MsgCenterActivity page = open();
		ListView list = list(page);
		await(() -> rows(list) == 2);
		View detailPanel = page.findViewById(R.id.line_msgdetail);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_message_unread).getVisibility());

		// Position 1 because the header takes position 0.
		list.performItemClick(row(list, 0), 1, 0);
		await(() -> detailPanel.getVisibility() == View.VISIBLE
				&& "您的证据已保全".equals(text(page, R.id.line_msgdetail_active_content)));
		assertEquals("保全完成", text(page, R.id.line_msgdetail_active_title));
		assertEquals(1, detail.isRead);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_message_unread).getVisibility());
		// Reading a detail sets result code 1 for Home.
		assertEquals(1, shadowOf(page).getResultCode());
		// Back first hides the detail panel.
		page.onBackPressed();
		assertEquals(View.GONE, detailPanel.getVisibility());

		// Tapping the type 3 notice clears its unread dot only on screen; the panel stays hidden
		// and the server still has isRead 0.
		list.performItemClick(row(list, 1), 2, 1);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_message_unread).getVisibility());
		assertEquals(View.GONE, detailPanel.getVisibility());
		assertEquals(0, notice.isRead);
	}

	/**
	 * Reads through the window's decor view so that text inside the detail panel is found.
	 */
	private static String text(MsgCenterActivity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	@Test
	public void aFailedLoadOrDetailClosesTheLoadingSaysSoAndKeepsThePage() {
		UserRoutes.User user = StandIn.login("13900000001", "pass1234");
		// Eleven messages of type 1: the first page shows 10 and leaves exactly one for the second
		// page.
		for (int i = 1; i <= 11; i++) {
			messages.add(user, "消息" + i, "内容" + i, 1);
		}
		MsgCenterActivity page = open();
		ListView list = list(page);
		await(() -> rows(list) == 10);
		// The load-more tap and then the detail tap each run under StandIn.failsOnTheNetwork with
		// the same timeout message text.
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", () -> footer(list).performClick());
		StandIn.failsOnTheNetwork("网络链接超时，请重试！", () -> list.performItemClick(row(list, 0), 1, 0));
		// With the network back, the same footer click loads the eleventh message, so the failed
		// request did not lose the page position.
		footer(list).performClick();
		await(() -> rows(list) == 11);
	}
}
