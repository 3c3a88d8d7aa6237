/*
 * Drives CallRecordActivity under Robolectric against a StandInServer and an in-memory Phone
 * provider that answers both the contacts and call-log authorities. Each test logs in and may set
 * the user up with ready(). It then seeds Phone or the server's call routes, opens the screen with
 * open() and taps views. Asynchronous results are polled with await(): started ACTION_CALL
 * intents, ConfirmDialogs, adapter counts, downloaded files and server records. The Phone database
 * is per test, because JUnit builds a new instance of the class for each test method.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.pullDown;
import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.StandIn.failsOnTheNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.utils.ClickThrottle;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppPaths;
import app.http.HttpUtil;
import standin.server.AuthRoutes;
import standin.server.CallRoutes;
import standin.server.EvidenceRoutes;
import standin.server.PayRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J57-J62: call-back dialling, the recording after hang-up, call records, contacts, records tab, help. */
@RunWith(RobolectricTestRunner.class)
public class CallEvidenceTest {
	/**
	 * Serves both as the login account and as the phone bound by ready(), so fee notices and
	 * placed calls are checked against one value.
	 */
	private static final String MOBILE = "13800000001";
	private StandInServer server;
	private UserRoutes.User user;
	private Application app;
	/**
	 * One provider instance backs both authorities registered in setUp, so contacts written by the
	 * screen and call rows added by hangUp land in the same database.
	 */
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		server = StandIn.server();
		user = StandIn.login("13800000001", "secret1");
		app = RuntimeEnvironment.getApplication();
		// Registering under the contacts and call_log authorities routes the screen's
		// ContentResolver queries for both into phone.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", phone);
		ShadowContentResolver.registerProviderInternal("call_log", phone);
		// Granted up front so the screen loads contacts without a prompt;
		// withoutContactsPermissionShowsTheOpenPrompt denies them to reach that path.
		shadowOf(app).grantPermissions(CallRecordActivity.requiredPermissions);
	}

	/** A verified user with the phone bound and a yuan on the account. */
	private void ready() {
		// refusesToDialWithoutRealNameCreditOrBoundPhone shows that dialling checks real name,
		// then balance, then bound phone, so all three are set here.
		user.bindedMobile = MOBILE;
		server.area(AuthRoutes.class).review(user, true);
		// The balance starts at 500; uploadsTheRecordingAfterHangUp expects 400 after one recorded
		// 30-second call.
		server.area(PayRoutes.class).recharge(user, 500);
	}

	private CallRecordActivity open() {
		// setup() runs create, start and resume, so the screen has begun loading contacts.
		CallRecordActivity page = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
		ListView contacts = page.findViewById(R.id.line_linkman_listview);
		// Waits until the contacts list shows one row per phone row in the provider, so later taps
		// do not race the initial load.
		await(() -> contacts.getAdapter().getCount() == phone.count("data/phones"));
		return page;
	}

	private static void dial(CallRecordActivity page, String number) {
		// Each character picks a keypad button by the resource name bottom_takephonenumber_<c>, so
		// the number may hold only characters that have such a button; getIdentifier yields 0 for
		// any other.
		for (char c : number.toCharArray()) {
			page.findViewById(page.getResources().getIdentifier("bottom_takephonenumber_" + c, "id",
					page.getPackageName())).performClick();
		}
		page.findViewById(R.id.bottom_takephonenumber_call).performClick();
	}

	/** The next number the phone was asked to call, or null. */
	private String called() {
		// Drains the application's started-activity queue, so intents that are not ACTION_CALL are
		// consumed and lost to later checks; for a tel: URI the scheme-specific part is the
		// dialled number.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_CALL.equals(i.getAction())) {
				return i.getData().getSchemeSpecificPart();
			}
		}
		return null;
	}

	private String awaitCall() {
		String[] number = new String[1];
		// The one-element array carries the value out of the lambda, which may capture only
		// effectively final locals.
		await(() -> (number[0] = called()) != null);
		return number[0];
	}

	private static ConfirmDialog awaitDialog(String text) {
		// All three conditions matter: while the awaited dialog is pending, an earlier
		// ConfirmDialog may still be the latest, or may already be dismissed.
		await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message(ShadowDialog.getLatestDialog()).contains(text));
		return (ConfirmDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	private static Intent awaitStarted(CallRecordActivity page, Class<?> screen) {
		Intent[] next = new Intent[1];
		// Like called(), this consumes non-matching intents from the activity's queue until one
		// targets the given screen class.
		await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	/** The screen's worker threads (contacts read and written) have ended. */
	private static void awaitContactsWritten() {
		// Polls every live thread's stack for a frame of a nested or anonymous class of
		// CallRecordActivity (a name with '$' after the class name); once none remains, the
		// screen's contact inserts and updates are done and Phone can be read.
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(CallRecordActivity.class.getName() + "$"))));
	}

	/** The phone hangs up after a call of that many seconds to the number (the call log gets it first). */
	private void hangUp(String number, int seconds) {
		// The call-log row is written before the broadcast, so it exists when the screen handles
		// the idle state.
		phone.call(number, seconds);
		ClickThrottle.isFastClick(0);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		// Idling the main looper delivers the broadcast to the screen's receiver before hangUp
		// returns.
		shadowOf(app.getMainLooper()).idle();
	}

	// J57
	@Test
	public void dialsTheRelayNumberAfterTheFeeNoticeOnce() {
		ready();
		CallRecordActivity page = open();
		dial(page, "13912345678");
		// The fee notice must name the bound phone as well as the per-minute rate.
		ConfirmDialog fee = awaitDialog("1元/分钟");
		assertTrue(message(fee).contains(MOBILE));
		((CheckBox) fee.findViewById(R.id.dialog_checkbox)).setChecked(true);
		fee.findViewById(R.id.dialog_c_c_confirm).performClick();
		// The phone is told to call the first relay number, while the server records the real
		// caller and callee.
		assertEquals(CallRoutes.RELAY_NUMBERS[0], awaitCall());
		CallRoutes.Call call = server.area(CallRoutes.class).last();
		assertEquals(MOBILE, call.caller);
		assertEquals("13912345678", call.callee);

		// Counts the ConfirmDialogs shown so far; the same count after the second dial proves that
		// no new fee notice appeared.
		long notices = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count();
		((EditText) page.findViewById(R.id.bottom_takephonenumber_number)).setText("");
		dial(page, "13912345679");
		assertEquals(CallRoutes.RELAY_NUMBERS[1], awaitCall());
		assertEquals(notices, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
	}

	// J57 errors: no real name, no credit, no bound phone
	@Test
	public void refusesToDialWithoutRealNameCreditOrBoundPhone() {
		// Without ready() the user is unverified, has no credit and has no bound phone, so each
		// press of call hits the next check.
		CallRecordActivity page = open();
		dial(page, "139");
		awaitDialog("请进行实名认证").findViewById(R.id.dialog_c_c_confirm).performClick();
		awaitStarted(page, AccountMagActivity.class);

		// Each step fixes one condition and presses call again with the digits still in the field,
		// which moves on to the next refusal.
		server.area(AuthRoutes.class).review(user, true);
		page.findViewById(R.id.bottom_takephonenumber_call).performClick();
		awaitDialog("余额").findViewById(R.id.dialog_c_c_confirm).performClick();
		// The payment screen receives the balance formatted with a yuan sign and two decimals.
		assertEquals("¥0.00", awaitStarted(page, AccountPayActivity.class).getStringExtra("accountBalance"));

		server.area(PayRoutes.class).recharge(user, 100);
		page.findViewById(R.id.bottom_takephonenumber_call).performClick();
		awaitDialog("您还未进行绑定").findViewById(R.id.dialog_c_c_confirm).performClick();
		awaitStarted(page, BindPhoNumActivity.class);
		// None of the refusals may have started a call intent.
		assertEquals(null, called());
	}

	// J58, with the retry after a failed upload, a call of 6 s not kept, and (S10) a second relay number added to the
	// group contact
	@Test
	public void uploadsTheRecordingAfterHangUp() {
		ready();
		phone.contact("Alice", "13300000001", "A");
		// Stored as the checked fee box would be, so this dial goes straight to the call without a
		// notice.
		SpUtils.put(app, "IP360_user_key", "callFeePrompt", 1);
		CallRecordActivity page = open();
		dial(page, "13912345678");
		String relay = awaitCall();
		String url = HttpUtil.getBaseUrl();
		// Nothing listens on port 1 of loopback, so the upload after hang-up fails and the retry
		// dialog appears; the real base URL is restored before retry is pressed.
		HttpUtil.setBaseUrl("http://127.0.0.1:1");
		hangUp(relay, 30);
		ConfirmDialog retry = awaitDialog("通话取证网络超时，是否重试？");
		HttpUtil.setBaseUrl(url);
		retry.findViewById(R.id.dialog_c_c_confirm).performClick();

		// The group contact's display name is the app name plus 专线; the relay number must be added
		// to it.
		String group = page.getString(com.umeng.umzid.R.string.app_name) + "专线";
		await(() -> phone.numbers(group).contains(relay));
		awaitContactsWritten();
		EvidenceRoutes.Evidence e = server.area(EvidenceRoutes.class).record(1);
		assertEquals(50004, e.type);
		assertEquals(0, e.status);
		// The account drops from 500 to 400 after this one 30-second call.
		assertEquals(400, server.area(PayRoutes.class).balance(user));
		ListView records = page.findViewById(R.id.call_callrecord_lv);
		// Three rows once the call is listed; position 1 shows the dialled number, not the relay
		// number.
		await(() -> records.getAdapter().getCount() == 3);
		assertEquals("13912345678", text(records.getAdapter().getView(1, null, records), R.id.item_callrecord_number));

		((EditText) page.findViewById(R.id.bottom_takephonenumber_number)).setText("");
		dial(page, "13912345679");
		String relay2 = awaitCall();
		// A 6-second call is not recorded; the following 7-second call to the same relay is, and
		// it becomes record 2.
		hangUp(relay2, 6);
		assertFalse(server.area(CallRoutes.class).last().recorded);
		hangUp(relay2, 7);
		// The second relay number is appended to the same group contact; numbers() returns them in
		// insertion order.
		await(() -> phone.numbers(group).size() == 2);
		awaitContactsWritten();
		assertEquals(List.of(relay, relay2), phone.numbers(group));
		assertEquals(0, server.area(EvidenceRoutes.class).record(2).status);
	}

	// J59
	@Test
	public void listsTheCallsAndCallsAgainOnTap() {
		ready();
		// Bob's number carries dashes, yet tapping the 13300000002 record below still yields his
		// name, so the lookup matches across separators.
		phone.contact("Bob", "133-0000-0002", "B");
		server.area(CallRoutes.class).place(user, MOBILE, "13300000001", "Alice");
		server.area(CallRoutes.class).place(user, MOBILE, "13300000002", "");
		// The bound phone is also kept in preferences under a key that includes the account.
		SpUtils.put(app, "IP360_user_key", "bindedMobile" + user.account, MOBILE);
		SpUtils.put(app, "IP360_user_key", "callFeePrompt", 1);
		CallRecordActivity page = open();
		ListView records = page.findViewById(R.id.call_callrecord_lv);
		// Two calls give four rows; position 1 is the newest call and position 2 the older one, to
		// Alice.
		await(() -> records.getAdapter().getCount() == 4);
		View newest = records.getAdapter().getView(1, null, records);
		assertEquals("13300000002", text(newest, R.id.item_callrecord_number));
		assertEquals("", text(newest, R.id.item_callrecord_belong));
		assertTrue(text(newest, R.id.item_callrecord_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Alice", text(records.getAdapter().getView(2, null, records), R.id.item_callrecord_belong));

		// Tapping a record dials again; the server receives the name found among the phone's
		// contacts rather than the empty stored one.
		records.performItemClick(newest, 1, 1);
		awaitCall();
		assertEquals("Bob", server.area(CallRoutes.class).last().calleeName);
	}

	// J60
	@Test
	public void contactsTabListsSearchesAndIndexes() {
		String[] names = {"Bob", "Zed", "Alice"};
		// Thirty contacts cycle Bob, Zed, Alice with the index appended (Bob0, Zed1, Alice2, ...),
		// numbers 133 0000-0010 through 133 0000-0039, and the name's first letter as sort key.
		for (int i = 0; i < 30; i++) {
			String name = names[i % 3] + i;
			phone.contact(name, "133 0000-00" + (10 + i), name.substring(0, 1));
		}
		CallRecordActivity page = open();
		page.findViewById(R.id.bottom_ll_linkman).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.line_linkman).getVisibility());
		assertEquals("联系人", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		ListView list = page.findViewById(R.id.line_linkman_listview);
		// The first row is Alice2 (i = 2, 133 0000-0012), shown without separators under letter
		// header A; row 1 shares that letter, so its header is hidden.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("A", text(first, R.id.item_contacts_letter));
		assertEquals("13300000012", text(first, R.id.item_contacts_number));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_contacts_letter)
				.getVisibility());

		ListView index = page.findViewById(R.id.line_linkman_sortlistview);
		// Position 25 of the index list scrolls the contacts so that the first visible one sorts
		// under Z.
		index.performItemClick(null, 25, 25);
		shadowOf(page.getMainLooper()).idle();
		assertEquals("Z", ((com.nortetor.ip360.modle.ContactsInfo) list.getAdapter().getItem(list.getFirstVisiblePosition()))
				.getSortKey());

		EditText search = page.findViewById(R.id.et_find_service);
		// Zed names are i = 1, 4, ..., 28; only Zed22, Zed25 and Zed28 contain Zed2, giving 3
		// rows, and the first filtered row shows no letter header.
		search.setText("Zed2");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_contacts_letter)
				.getVisibility());
		// Search also matches digits: 0039 appears only in the number of i = 29, which is Alice29.
		search.setText("0039");
		assertEquals("Alice29", text(list.getAdapter().getView(0, null, list), R.id.item_contacts_name));
		search.setText("");
		assertEquals(30, list.getAdapter().getCount());
	}

	// J60 without the permissions; S8: contacts denied alone keeps the list closed
	@Test
	public void withoutContactsPermissionShowsTheOpenPrompt() {
		shadowOf(app).denyPermissions(CallRecordActivity.requiredPermissions);
		phone.contact("Alice", "13300000001", "A");
		CallRecordActivity page = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
		ConfirmDialog ask = awaitDialog("通话记录，联系人和电话权限");
		ask.findViewById(R.id.dialog_c_c_confirm).performClick();
		// Confirming the prompt requests the permissions with the screen's own request code.
		assertEquals(CallRecordActivity.permissionRequestCode, shadowOf(page).getLastRequestedPermission().requestCode);
		int[] results = new int[CallRecordActivity.requiredPermissions.length];
		// Only index 4 is denied (-1 is PackageManager.PERMISSION_DENIED) and the rest are granted
		// as 0; that alone keeps the contacts list closed.
		results[4] = -1;
		page.onRequestPermissionsResult(CallRecordActivity.permissionRequestCode, CallRecordActivity.requiredPermissions,
				results);
		page.findViewById(R.id.bottom_ll_linkman).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.nolinkman_view).getVisibility());
		// Clearing the dialog record makes the next awaitDialog see only a prompt raised by
		// tv_open.
		ShadowDialog.reset();
		page.findViewById(R.id.tv_open).performClick();
		awaitDialog("通话记录，联系人和电话权限");
	}

	// J61
	@Test
	public void recordsTabCountsSelectsDownloadsAndAddsToTheEvidenceBase() {
		ready();
		CallRoutes calls = server.area(CallRoutes.class);
		// The first two calls get recordings and the third none, so the tab counts two finished
		// and one in progress.
		EvidenceRoutes.Evidence first = calls.recording(user, calls.place(user, MOBILE, "13300000001", "Alice"));
		calls.recording(user, calls.place(user, MOBILE, "13300000002", "Bob"));
		calls.place(user, MOBILE, "13300000003", "Carol");
		CallRecordActivity page = open();
		page.findViewById(R.id.bottom_ll_record).performClick();
		page.findViewById(R.id.call_title_finish).performClick();
		shadowOf(page.getMainLooper()).idle();
		ListView list = page.findViewById(R.id.fragment_keep_finish_lv);
		pullDown(list);
		TextView done = page.findViewById(R.id.call_title_finish);
		await(() -> done.getText().toString().equals("保全完成(2)"));
		assertEquals("正在保全(1)", ((TextView) page.findViewById(R.id.call_title_record)).getText().toString());
		// The adapter also counts header and footer views, so they are added to the two
		// recordings.
		assertEquals(2 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());

		TextView add = page.findViewById(R.id.btn_title_right);
		// The right title button toggles selection mode and reads 取消 while it is active.
		add.performClick();
		assertEquals("取消", add.getText().toString());
		page.findViewById(R.id.btn_title_left_text).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_addtobase_down).performClick();
		// A mobile-data warning comes first; after it is confirmed, a dialog offers the download
		// list.
		awaitDialog("此次下载将消耗数据流量").findViewById(R.id.dialog_c_c_confirm).performClick();
		awaitDialog("下载中，前往下载列表查看？");
		// The file is saved under its object key with slashes turned into dashes, and it is
		// complete once its length equals fileSize.
		File file = new File(AppPaths.DOWNLOAD_DIR, first.objectKey.replace("/", "-"));
		await(() -> file.length() == first.fileSize);
		assertEquals("加入证据库", add.getText().toString());

		add.performClick();
		page.findViewById(R.id.btn_title_left_text).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_addtobase_add).performClick();
		// The dialog reports both recordings added; first is then marked inBase, and confirming
		// finishes the screen.
		awaitDialog("已添加2条证据到证据库").findViewById(R.id.dialog_c_c_confirm).performClick();
		assertTrue(first.inBase);
		assertTrue(page.isFinishing());
	}

	// J62
	@Test
	public void helpShowsTheElevenRules() {
		CallRecordActivity page = open();
		page.findViewById(R.id.btn_title_right_iv).performClick();
		// The help dialog is found by its eleventh rule; only the horizontal gravity bits are
		// compared, so any vertical gravity is ignored.
		ConfirmDialog help = awaitDialog("11.严禁国家禁止的");
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(message(help).startsWith("1.通话取证，1元／分钟"));
		assertEquals(Gravity.LEFT, ((TextView) help.findViewById(R.id.dialog_message)).getGravity()
				& Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The phone's contacts and call log, as the system providers keep them (display name = the name row's). */
	static final class Phone extends ContentProvider {
		/**
		 * A correlated subquery giving the name row's data2 for raw contact r, so every view
		 * derives display_name the same way; query() swaps r._id for d.raw_contact_id on phone
		 * rows.
		 */
		private static final String NAME = "(SELECT n.data2 FROM data n WHERE n.raw_contact_id = r._id"
				+ " AND n.mimetype = 'vnd.android.cursor.item/name' LIMIT 1)";
		/**
		 * A null path gives an in-memory database that lives only as long as this Phone.
		 */
		private final SQLiteDatabase db = SQLiteDatabase.create(null);
		private long date;

		Phone() {
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, sort_key TEXT)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
					+ " data2 TEXT)");
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, duration INTEGER, type INTEGER,"
					+ " date INTEGER)");
		}

		void contact(String name, String number, String sortKey) {
			ContentValues v = new ContentValues();
			v.put("sort_key", sortKey);
			// Each contact gets one raw_contacts row plus two data rows pointing at it: a name row
			// (data2) and a phone row (data1).
			long id = db.insert("raw_contacts", null, v);
			db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data2) VALUES (?, 'vnd.android.cursor.item/name', ?)",
					new Object[]{id, name});
			db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1) VALUES (?, 'vnd.android.cursor.item/phone_v2',"
					+ " ?)", new Object[]{id, number});
		}

		/** An outgoing call of that length just ended. */
		void call(String number, int seconds) {
			// Type 2 is the call log's outgoing type; ++date makes each call's date one past the
			// last, starting at 1, so ordering by date follows insertion.
			db.execSQL("INSERT INTO calls (number, duration, type, date) VALUES (?, ?, 2, ?)",
					new Object[]{number, seconds, ++date});
		}

		int count(String path) {
			// Any path other than /calls and /raw_contacts maps to the phone-row view, so
			// count("data/phones") is the number of phone numbers across contacts.
			try (Cursor c = query(Uri.parse("content://com.android.contacts/" + path), null, null, null, null)) {
				return c.getCount();
			}
		}

		/** The phone numbers of the contact with that display name. */
		List<String> numbers(String name) {
			List<String> numbers = new ArrayList<>();
			// Ordering by _id returns numbers in insertion order, so relay numbers added later
			// come last.
			try (Cursor c = query(Uri.parse("content://com.android.contacts/data/phones"), null, "display_name = ?",
					new String[]{name}, "_id")) {
				while (c.moveToNext()) {
					numbers.add(c.getString(c.getColumnIndex("data1")));
				}
			}
			return numbers;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * query, insert and update are synchronized because the screen's worker threads and the
		 * test thread use the provider at once.
		 */
		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// /calls reads the raw table and /raw_contacts gives one row per raw contact with
			// display_name. Any other path gives phone rows joined to their contact, whose
			// sort_key falls back to the name when the stored key is null. The caller's selection
			// and order are appended as text, with args bound as parameters.
			String table = uri.getPath().equals("/calls") ? "calls"
					: uri.getPath().equals("/raw_contacts") ? "(SELECT r._id AS _id, " + NAME + " AS display_name"
					+ " FROM raw_contacts r)"
					: "(SELECT d._id AS _id, d.data1 AS data1, d.raw_contact_id AS contact_id, " + NAME.replace("r._id",
					"d.raw_contact_id") + " AS display_name, COALESCE(r.sort_key, " + NAME.replace("r._id", "d.raw_contact_id")
					+ ") AS sort_key FROM data d JOIN raw_contacts r ON"
					+ " r._id = d.raw_contact_id WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2')";
			return db.rawQuery("SELECT * FROM " + table + (selection == null ? "" : " WHERE " + selection)
					+ (order == null ? "" : " ORDER BY " + order), args);
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			boolean raw = uri.getPath().equals("/raw_contacts");
			// A /raw_contacts insert uses sort_key as the null-column hack, so empty values still
			// create a row; other paths insert into data. The returned URI carries the new row id.
			return ContentUris.withAppendedId(uri, db.insert(raw ? "raw_contacts" : "data", raw ? "sort_key" : null,
					values));
		}

		@Override
		public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates always go to data, whatever the URI.
			return db.update("data", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Any delete throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** The records tab of that many recordings (linked: all in the first one's group), its list loaded. */
	private CallRecordActivity recordsTab(int count, boolean linked) {
		ready();
		// The account gets 100 more per recording on top of ready()'s 500.
		server.area(PayRoutes.class).recharge(user, count * 100);
		CallRoutes calls = server.area(CallRoutes.class);
		EvidenceRoutes.Evidence head = null;
		for (int i = 0; i < count; i++) {
			// Callees run 13300000010, 13300000011, ... with names C0, C1, ...
			EvidenceRoutes.Evidence e = calls.recording(user, calls.place(user, MOBILE, "133000000" + (10 + i), "C" + i));
			head = head == null ? e : head;
			// Linked recordings take the first one's pkValue as groupId; unlinked ones keep the
			// group they came with.
			e.groupId = linked ? head.pkValue : e.groupId;
		}
		CallRecordActivity page = open();
		page.findViewById(R.id.bottom_ll_record).performClick();
		page.findViewById(R.id.call_title_finish).performClick();
		shadowOf(page.getMainLooper()).idle();
		ListView list = page.findViewById(R.id.fragment_keep_finish_lv);
		pullDown(list);
		// A linked group shows as one row; otherwise a page holds at most 10.
		int rows = linked ? 1 : Math.min(count, 10);
		// Also waits for the latest dialog to close, so later clicks land on the list.
		await(() -> list.getAdapter().getCount() == rows + list.getHeaderViewsCount() + list.getFooterViewsCount()
				&& !ShadowDialog.getLatestDialog().isShowing());
		return page;
	}

	// J61 without a network: the next page is asked for again; adding to the evidence base says it failed
	@Test
	public void recordsTabSaysWhenTheNetworkFails() {
		CallRecordActivity page = recordsTab(11, false);
		ListView list = page.findViewById(R.id.fragment_keep_finish_lv);
		// With 11 recordings and 10 loaded, the last adapter row is the footer that asks for the
		// next page.
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// failsOnTheNetwork expects that failure message while the click runs; afterwards the
		// footer reads 查看更多 again, and a second click loads the 11th row.
		failsOnTheNetwork("获取数据失败", footer::performClick);
		assertEquals("查看更多", footer.getText().toString());
		footer.performClick();
		await(() -> list.getAdapter().getCount() == 11 + list.getHeaderViewsCount() + list.getFooterViewsCount());

		page.findViewById(R.id.btn_title_right).performClick();
		page.findViewById(R.id.btn_title_left_text).performClick();
		failsOnTheNetwork("网络链接超时，请重试！", () -> shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_addtobase_add).performClick());
	}

	// J61 on mobile data: a linked recording brings its whole group, as on Wi-Fi
	@Test
	public void linkedRecordingsAreDownloadedOnMobileData() {
		// Two linked recordings show as one row, yet downloading it fetches both files, records 1
		// and 2.
		CallRecordActivity page = recordsTab(2, true);
		page.findViewById(R.id.btn_title_right).performClick();
		page.findViewById(R.id.btn_title_left_text).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_addtobase_down).performClick();
		awaitDialog("此次下载将消耗数据流量").findViewById(R.id.dialog_c_c_confirm).performClick();
		for (int pk = 1; pk <= 2; pk++) {
			EvidenceRoutes.Evidence e = server.area(EvidenceRoutes.class).record(pk);
			File file = new File(AppPaths.DOWNLOAD_DIR, e.objectKey.replace("/", "-"));
			await(() -> file.length() == e.fileSize);
		}
	}

	@Test
	public void anInterruptedPermissionRequestShowsThePermissionPrompt() {
		CallRecordActivity page = open();
		// Empty permission and result arrays, as from an interrupted request, count as not granted
		// and show the no-contacts view.
		page.onRequestPermissionsResult(CallRecordActivity.permissionRequestCode, new String[0], new int[0]);
		assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.nolinkman_view).getVisibility());
	}
}
