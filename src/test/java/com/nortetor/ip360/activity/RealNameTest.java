/*
 * Tests the real-name verification screens under Robolectric with native graphics, so the
 * signature pad renders real pixels that can be sampled. setUp gets a server and logs a user in
 * before each test, and the last test reads that user's state back from the server. The helpers
 * open each screen from the intent the previous screen started, after asserting that the intent
 * targets the expected class, and feed synthetic strokes to the drawing view. The tests cover the
 * status page in three states, the pad's colour, clear and PNG result, and the chain from the
 * entry form through photo, signature and upload.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.view.CircleProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config.AppPaths;
import standin.server.AuthRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J13 real-name status, J14 real-name statement (photo, signature, upload), J15 signature pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameTest {
	/**
	 * The statement test reads the user's real-name state from this server's AuthRoutes area after
	 * the upload.
	 */
	private StandInServer server;
	/**
	 * Used only as the key for that state lookup.
	 */
	private UserRoutes.User user;

	@Before
	public void setUp() {
		server = StandIn.server();
		user = StandIn.login("13900000009", "pass1234");
	}

	/**
	 * Casts the found view to TextView, so the id must belong to a TextView or a subclass such as
	 * EditText; an id missing from the page throws NullPointerException.
	 */
	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The class check fails early when a screen navigates somewhere else, instead of building the
	 * expected activity from an unrelated intent; setup() runs create, start, resume and makes the
	 * activity visible.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A stroke along y from x 40 to 160 (at least the canvas size away from the edges). */
	private static void stroke(View view, float y) {
		// DOWN at x 40, MOVE at x 100 and UP at x 160, all at the same y, so the signature test
		// can sample the middle of the stroke at (100, y).
		float[][] points = {{40, y}, {100, y}, {160, y}};
		for (int i = 0; i < points.length; i++) {
			// i 0 gives ACTION_DOWN, i 2 gives ACTION_UP and i 1 gives ACTION_MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Dispatched straight to the view, so the coordinates are view-local.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points[i][0], points[i][1], 0));
		}
	}

	@Test
	public void statusPageShowsEachStateMaskedAndRetriesAFailure() {
		// Each row holds the state code passed as an int extra, the expected headline and the
		// expected short status label; only code 4 is a failure.
		String[][] states = {{"2", "已完成实名认证", "已认证"}, {"3", "实名认证审核中", "审核中"}, {"4", "实名认证失败", "认证失败"}};
		for (String[] s : states) {
			RealNameInfoActivity page = open(RealNameInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					RealNameInfoActivity.class).putExtra("state", Integer.parseInt(s[0])).putExtra("realName", "张三丰")
					.putExtra("cardId", "11010519491231002X"));
			assertEquals(s[1], text(page, R.id.tv_shiming_status));
			assertEquals(s[2], text(page, R.id.tv_status));
			// The name keeps its first and last characters; the 18-character id keeps its first
			// four and last four with ten asterisks between (4 + 10 + 4 = 18).
			assertEquals("张*丰", text(page, R.id.tv_realname));
			assertEquals("1101**********002X", text(page, R.id.tv_idcard));
			// The retry button is visible exactly when the state is 4.
			assertEquals(s[0].equals("4"), page.findViewById(R.id.failed_again).getVisibility() == View.VISIBLE);
			if (s[0].equals("4")) {
				// Retrying must start the entry form carrying the unmasked name and close this
				// page.
				page.findViewById(R.id.failed_again).performClick();
				Intent next = shadowOf(page).getNextStartedActivity();
				assertEquals(RealNameCertification.class.getName(), next.getComponent().getClassName());
				assertEquals("张三丰", next.getStringExtra("realName"));
				assertTrue(page.isFinishing());
			}
		}
	}

	@Test
	public void signaturePadDrawsInTheChosenColourClearsAndReturnsThePng() {
		PaintActivity pad = Robolectric.buildActivity(PaintActivity.class).setup().get();
		View canvas = pad.findViewById(R.id.paintView);
		// This first stroke is cleared on the next line, so the saved image must not contain it.
		stroke(canvas, 60);
		pad.findViewById(R.id.tv_clear).performClick();
		// Choosing red also recolours the colour label, which is how the choice is checked before
		// drawing.
		pad.findViewById(R.id.iv_color_red).performClick();
		assertEquals(0xFFFF4D4F, ((TextView) pad.findViewById(R.id.tv_color)).getCurrentTextColor());
		stroke(canvas, 120);
		pad.findViewById(R.id.btn_title_right).performClick();

		ShadowActivity shadow = shadowOf(pad);
		// The result code 10001 and the paintPath extra are what the statement page reads back.
		assertEquals(10001, shadow.getResultCode());
		String path = shadow.getResultIntent().getStringExtra("paintPath");
		assertEquals(AppPaths.signFileDir + "/paint.png", path);
		Bitmap png = BitmapFactory.decodeFile(path);
		// (100, 120) is the middle point of the red stroke; (100, 60) lies on the cleared stroke
		// and must be transparent, which shows that the PNG keeps a transparent background and
		// that clear erased the earlier stroke.
		assertEquals(0xFFFF4D4F, png.getPixel(100, 120));
		assertEquals(Color.TRANSPARENT, png.getPixel(100, 60));
		assertTrue(pad.isFinishing());
	}

	@Test
	public void statementTakesPhotoAndSignatureThenUploadsAndClosesTheChain() {
		// Built without extras, since the form is the first page of the chain.
		RealNameCertification form = Robolectric.buildActivity(RealNameCertification.class).setup().get();
		((EditText) form.findViewById(R.id.et_realname)).setText("张三丰");
		((EditText) form.findViewById(R.id.et_cardid)).setText("11010519491231002Y");
		form.findViewById(R.id.button_next).performClick();
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_cardid)).setText("11010519491231002X");
		form.findViewById(R.id.button_next).performClick();
		// Idling the main looper lets the page's posted work fill in the fields before they are
		// read.
		RealNameStatementActivity page = open(RealNameStatementActivity.class, shadowOf(form).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		assertEquals("张三丰", text(page, R.id.state_name));
		assertEquals("11010519491231002X", text(page, R.id.state_cardid));
		// hidden strings (H3, H4): the statement time and the start label stay blank
		assertEquals("", text(page, R.id.state_time));

		// The start tap takes the photo; after idling, the head image must be shown.
		page.findViewById(R.id.sign_control_ll_start).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_headimg).getVisibility());
		assertEquals("", text(page, R.id.sign_control_tv_start));

		page.findViewById(R.id.iv_sign).performClick();
		// The pad must be started for result with request code 100; it is built from that same
		// intent, and its code and data are handed back through receiveResult, as the framework
		// would do when the pad finishes.
		ShadowActivity.IntentForResult sign = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(100, sign.requestCode);
		PaintActivity pad = open(PaintActivity.class, sign.intent);
		stroke(pad.findViewById(R.id.paintView), 80);
		pad.findViewById(R.id.btn_title_right).performClick();
		shadowOf(page).receiveResult(sign.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		// A received signature hides the tap-to-sign prompt.
		assertEquals(View.GONE, page.findViewById(R.id.click_to_sign).getVisibility());

		// Commit shows the circular progress and uploads in the background; await polls until the
		// page finishes.
		page.findViewById(R.id.btn_commit).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_circleProgressBr).getVisibility());
		await(page::isFinishing);
		// The progress ends at 100 and the success toast shows; the entry form finishing too means
		// the whole chain closes.
		assertEquals(100, ((CircleProgressBar) page.findViewById(R.id.circleProgressBr)).getProgress());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// State 3 is the same code the status page shows as under review.
		assertEquals(3, server.area(AuthRoutes.class).realNameState(user));
	}
}
