package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.view.ConfirmDialog;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;


import standin.server.FileRoutes;
import standin.server.NotaryRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J75-J85: notarization application, resubmission, statement, signing, questionnaire, video signing, progress. */
@RunWith(RobolectricTestRunner.class)
public class NotarizationTest {
	/**
	 * A valid applicant identity number. j79 first types a copy that differs only in the last
	 * character to get the format error.
	 */
	private static final String ID = "11010519491231002X";
	/**
	 * The receiver's identity number, used when someone other than the applicant collects the
	 * certificate.
	 */
	private static final String OTHER_ID = "440106199001011235";
	private NotaryRoutes notary;
	private StandInServer server;
	private UserRoutes.User user;

	@Before
	public void setUp() {
		server = StandIn.server();
		notary = server.area(NotaryRoutes.class);
		user = StandIn.login("13900000021", "pass1234");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * Each press of submit is checked against the toast for the first unmet rule. With a valid ID
	 * it asks for liveness, with a bad check character it reports the ID format, and with
	 * receiver-other chosen it asks for the receiver's name. Only after a passed liveness does the
	 * form start the statement page.
	 */
	@Test
	public void j79FirstApplicationChecksTheFormThenOpensTheStatement() {
		CommitMsgActivity form = form();
		click(form, R.id.btn_commit);
		assertEquals("请进行活体检测", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_request_cardid, "11010519491231002Y");
		click(form, R.id.btn_commit);
		assertEquals("请输入正确格式的申请人身份证号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_request_cardid, ID);
		click(form, R.id.rb_receiver_other);
		click(form, R.id.btn_commit);
		assertEquals("请输入领取人的姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_receiver_name, "李四");
		type(form, R.id.et_receiver_cardid, OTHER_ID);
		type(form, R.id.et_receiver_phone, "13700000001");
		click(form, R.id.live_check);
		liveness(form, true);
		assertEquals("活体检测通过", text(form, R.id.tv_live_check_status));
		click(form, R.id.btn_commit);

		// The statement intent carries the form's values: receiver code "2" for someone else, the
		// copy count as an int extra, and the face image key returned by liveness.
		Intent statement = next(form);
		assertEquals(StatementActivity.class.getName(), statement.getComponent().getClassName());
		assertTrue(statement.getStringExtra("text").contains(NotaryRoutes.OFFICE));
		assertEquals("2", statement.getStringExtra("receiver"));
		assertEquals("李四", statement.getStringExtra("receiverName"));
		assertEquals(2, statement.getIntExtra("fenshu", 0));
		assertTrue(statement.getStringExtra("infoLiveBodyPath").startsWith("face/"));
	}

	/**
	 * Without the agreement ticked, next only shows a toast. Once it is ticked, the application is
	 * created on the server in SUBMITTED state. The signing page then gets its pkValue and a
	 * message naming its evidence code.
	 */
	@Test
	public void j80StatementAgreedCreatesTheApplicationAndOpensSigning() {
		StatementActivity page = open(StatementActivity.class, statement());
		click(page, R.id.btn_next);
		assertEquals("请确认已阅读告知书并同意", ShadowToast.getTextOfLatestToast());
		click(page, R.id.ll_agreement);
		click(page, R.id.btn_next);

		Intent sign = next(page);
		assertEquals(SignPaperActivity.class.getName(), sign.getComponent().getClassName());
		// The pkValue carried by the intent is the key to the server record.
		NotaryRoutes.Notary n = notary.notary(sign.getStringExtra("pkValue"));
		assertEquals(NotaryRoutes.SUBMITTED, n.status);
		assertEquals("张三丰", n.requestName);
		assertEquals("2", n.fields.get("fenshu"));
		assertTrue(sign.getStringExtra("msg").contains(n.evidenceCode));
	}

	@Test
	public void j81SignDocumentsWithSignatureAndLivenessThenViewProgress() {
		SignPaperActivity page = signPaper();
		PDFView pdf = page.findViewById(R.id.pdfView);
		// The PDF loads asynchronously, so the test waits for its single page before it switches
		// documents.
		await(() -> pdf.getPageCount() == 1);
		assertEquals("受理通知单回执", text(page, R.id.tv_sign_title));
		((CheckBox) page.findViewById(R.id.cb_form)).setChecked(true);
		// Ticking cb_form shows a popup list of documents; picking row 1 switches the title to the
		// application document.
		ListView docs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		shadowOf(docs).performItemClick(1);
		assertEquals("公证申请书", text(page, R.id.tv_sign_title));

		// The submit checks run in this order: the agreement, then the signature (pad request code
		// 2000), then liveness.
		click(page, R.id.btn_commit);
		assertEquals("请勾选并同意", ShadowToast.getTextOfLatestToast());
		click(page, R.id.cb_agreement);
		click(page, R.id.btn_commit);
		assertEquals("请填写个人签名", ShadowToast.getTextOfLatestToast());
		click(page, R.id.iv_sign);
		paint(page, 2000);
		click(page, R.id.btn_commit);
		assertEquals("请完成活体检测", ShadowToast.getTextOfLatestToast());
		click(page, R.id.live_check);
		liveness(page, true);
		click(page, R.id.btn_commit);

		// On success a ConfirmDialog names the evidence code, and the record is SIGNED with a
		// stored face key. Confirming the dialog opens MyNotarFile and finishes the page.
		ConfirmDialog result = confirm();
		NotaryRoutes.Notary n = notary.notary(page.getIntent().getStringExtra("pkValue"));
		assertTrue(text(result, R.id.dialog_message).contains(n.evidenceCode));
		assertEquals(NotaryRoutes.SIGNED, n.status);
		assertNotNull(n.signFaceKey);
		result.findViewById(R.id.dialog_c_c_confirm).performClick();
		assertEquals(MyNotarFile.class.getName(), next(page).getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void j75to78ResubmissionIsPrefilledCheckedInOrderAndOpensTheStatement() {
		CommitAgainNotarMsg form = open(CommitAgainNotarMsg.class, resubmission());
		// The form fills itself from the server after it opens, so the test waits until the phone
		// field has text before reading it.
		await(() -> !((EditText) form.findViewById(R.id.et_phonenum_shenqing)).getText().toString().isEmpty());
		assertEquals("13900000021", text(form, R.id.et_phonenum_shenqing));
		assertFalse(form.findViewById(R.id.et_phonenum_shenqing).isEnabled());
		assertEquals("张三丰", text(form, R.id.tv_name_shenqing));
		assertEquals("本人领取", text(form, R.id.tv_receiver));

		// Choosing to appoint a notary shows the office-user row and a ConfirmDialog with a hint.
		// The dialog is dismissed before the row is tapped.
		click(form, R.id.ll_greffier_appoint);
		assertEquals(View.VISIBLE, form.findViewById(R.id.rl_officeuser).getVisibility());
		assertEquals(form.getString(R.string.notary_choose_greffier_hint1), text(confirm(), R.id.dialog_message));
		confirm().dismiss();
		click(form, R.id.rl_officeuser);
		ShadowLooper.idleMainLooper();
		// The user list is a DialogFragment tagged BottomListDialog. Row 1 picks the user whose
		// name then shows in tv_gongzhengyuan.
		DialogFragment users = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("BottomListDialog");
		shadowOf((ListView) users.requireDialog().findViewById(R.id.user_list)).performItemClick(1);
		ShadowLooper.idleMainLooper();
		assertEquals("王芳", text(form, R.id.tv_gongzhengyuan));

		// Each step is an optional action, then a submit, then the toast expected next. An entry
		// "id" clicks the view, "id:text" types into it, and null only submits. For example
		// "et_fenshu:1" splits into the id et_fenshu and the text 1. Together the toasts fix the
		// order in which the form validates its fields.
		String[][] steps = {{null, "请输入公证书分数"}, {"et_fenshu:1", "请输入联系地址"},
				{"et_currloc:广州市天河区", "请选择公证书要求"}, {"ll_required_download", "请输入领取人手机号"},
				{"et_phonenum:13700000002", "请输入领取人邮箱"}, {"et_email:a@b.cn", "请勾选已阅读并同意"},
				{"ll_agreement", "请进行活体检测"}};
		for (String[] step : steps) {
			if (step[0] != null) {
				String[] action = step[0].split(":");
				// getIdentifier turns the id name into its R.id value at run time; a name with no
				// matching id gives 0.
				int id = form.getResources().getIdentifier(action[0], "id", form.getPackageName());
				if (action.length > 1) {
					type(form, id, action[1]);
				} else {
					click(form, id);
				}
			}
			click(form, R.id.btn_commit);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		// A failed liveness run shows a retry message; a second run that passes replaces it with
		// the pass text.
		click(form, R.id.live_check);
		liveness(form, false);
		assertEquals("活体检测失败，点击重新检验", text(form, R.id.tv_live_check_status));
		click(form, R.id.live_check);
		liveness(form, true);
		assertEquals("活体检测通过", text(form, R.id.tv_live_check_status));
		click(form, R.id.btn_commit);

		// Resubmission hands the statement commitAgain=1 and the chosen user's id 2. The record
		// that gets updated keeps the form's pkValue.
		Intent statement = next(form);
		assertEquals(1, statement.getIntExtra("commitAgain", 0));
		assertEquals(2, statement.getIntExtra("notaryUserId", 0));
		StatementActivity page = open(StatementActivity.class, statement);
		click(page, R.id.ll_agreement);
		click(page, R.id.btn_next);
		Intent sign = next(page);
		NotaryRoutes.Notary n = notary.notary(sign.getStringExtra("pkValue"));
		assertEquals(form.getIntent().getStringExtra("pkValue"), n.pkValue);
		assertEquals("1", n.fields.get("fenshu"));
		assertEquals("13700000002", n.fields.get("receiverPhoneNum"));
		assertEquals("a@b.cn", n.fields.get("receiverEmail"));
	}

	/**
	 * Every listed view must show either text or a hint. The id is the assertion message, so a
	 * blank label fails and names itself.
	 */
	@Test
	public void j76ResubmissionFormNamesEachOptionAndField() {
		CommitAgainNotarMsg form = open(CommitAgainNotarMsg.class, new Intent().putExtra("receiver", "本人"));
		for (String id : ("tv_name tv_gongzhengchu_address_name tv_fenshu tv_remark cb_greffier_auto cb_greffier_appoint "
				+ "tv_gongzhengyuan tv_request_name1 tv_cardid et_phonenum_shenqing tv_shenqing_email tv_currloc "
				+ "et_shenqing_post cb_use_y cb_use_n cb_use_other tv_required_goget "
				+ "cb_required_download cb_required_send tv_name_lingqu tv_carsid_lingqu tv_phonenum tv_email "
				+ "tv_proxy_address et_post_name et_post_phonenum tv_post_address cb_agreement").split(" ")) {
			// An unknown id resolves to 0, findViewById then gives null, and the length call
			// throws instead of failing the assertion.
			TextView view = form.findViewById(form.getResources().getIdentifier(id, "id", form.getPackageName()));
			assertTrue(id, view.length() > 0 || view.getHint() != null);
		}
	}

	/**
	 * Once the user has a company on the server, the form shows the company block (the grandparent
	 * of its name view) and hides rl_currloc. As a result, after the copy count is filled in, the
	 * first missing field is the legal person's name.
	 */
	@Test
	public void resubmissionOfACompanyShowsItsBlockAndAsksForTheLegalPerson() {
		notary.setCompany(user, "广州某科技有限公司", "广州市天河区体育西路1号");
		CommitAgainNotarMsg form = open(CommitAgainNotarMsg.class, new Intent().putExtra("receiver", "本人"));
		View company = form.findViewById(R.id.request_real_name_text);
		await(() -> ((View) company.getParent().getParent()).getVisibility() == View.VISIBLE);
		assertEquals("广州某科技有限公司", text(form, R.id.request_real_name_text));
		assertEquals(View.GONE, form.findViewById(R.id.rl_currloc).getVisibility());
		type(form, R.id.et_fenshu, "1");
		click(form, R.id.btn_commit);
		assertEquals("请输入法人姓名", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Answers are set through each row's RadioGroup. A wrong answer in row 1 gives an error toast.
	 * With correct answers, SignActivity opens with the face key and securityNumber S2, the number
	 * of the second question.
	 */
	@Test
	public void j82QuestionnaireNeedsAgreementLivenessAndRightAnswers() {
		QuestionActivity page = open(QuestionActivity.class, questionnaire());
		assertEquals("被询问人：张三丰", text(page, R.id.tv_person));
		click(page, R.id.btn_next);
		assertEquals("请确认已阅读告知书并同意", ShadowToast.getTextOfLatestToast());
		click(page, R.id.ll_agreement);
		click(page, R.id.btn_next);
		assertEquals("请进行活体检测", ShadowToast.getTextOfLatestToast());
		click(page, R.id.live_check);
		liveness(page, true);
		ListView questions = page.findViewById(R.id.question_listView);
		answer(questions, 0, R.id.rb_yes);
		answer(questions, 1, R.id.rb_no);
		click(page, R.id.btn_next);
		assertEquals("询问笔录回答有误", ShadowToast.getTextOfLatestToast());
		answer(questions, 1, R.id.rb_yes);
		click(page, R.id.btn_next);

		Intent video = next(page);
		assertEquals(SignActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getStringExtra("askLiveBodyPath").startsWith("face/"));
		assertEquals("S2", video.getStringExtra("securityNumber"));
	}

	/**
	 * videoSigned leaves the upload running, and the dialog appearing marks its end. At that point
	 * the progress view is hidden, record 1 is SIGNED, and the stored video is larger than 5 *
	 * 1024 = 5120 bytes.
	 */
	@Test
	public void j83VideoAndSignatureAreUploadedWithProgress() {
		SignActivity page = videoSigned(false);
		ConfirmDialog result = confirm();
		assertEquals(View.GONE, page.findViewById(R.id.ll_circleProgressBr).getVisibility());
		NotaryRoutes.Notary n = notary.notary("1");
		assertEquals(NotaryRoutes.SIGNED, n.status);
		assertEquals("S2", n.fields.get("securityNumber"));
		assertTrue(text(result, R.id.dialog_message).contains(n.evidenceCode));
		assertTrue(server.area(FileRoutes.class).get("notary/1/video").length > 5 * 1024);
	}

	/**
	 * With notarFlag false, cancelling the result dialog finishes both the signing page and the
	 * questionnaire opened before it. With notarFlag true, cancelling starts HomeActivity carrying
	 * notarFlag.
	 */
	@Test
	public void j84ResultBackClosesTheChainOrReturnsHome() {
		QuestionActivity question = open(QuestionActivity.class, questionnaire());
		SignActivity page = videoSigned(false);
		confirm().findViewById(R.id.dialog_c_c_cancle).performClick();
		assertTrue(page.isFinishing());
		assertTrue(question.isFinishing());

		SignActivity home = videoSigned(true);
		confirm().findViewById(R.id.dialog_c_c_cancle).performClick();
		Intent started = next(home);
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("notarFlag", false));
	}

	/**
	 * Record 1 is signed and accepted, and then resubmission() adds record 2, so the list holds
	 * two rows. Tapping row 1 reaches a progress page in the to-pay state.
	 */
	@Test
	public void j85MyNotarizationsListTheApplicationsAndOpenTheirNextStep() {
		videoSigned(false);
		confirm();
		notary.accept(notary.notary("1"));
		Intent again = resubmission();
		assertEquals(CommitAgainNotarMsg.class.getName(), again.getComponent().getClassName());
		assertEquals("2", again.getStringExtra("pkValue"));
		assertEquals("张三丰", again.getStringExtra("requestName"));
		assertEquals(ID, again.getStringExtra("applicationCard"));
		assertEquals("本人", again.getStringExtra("receiver"));

		MyNotarFile list = open(MyNotarFile.class, new Intent());
		ListView rows = list.findViewById(R.id.lv_notar);
		await(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(1);
		MsgCheckActivity check = open(MsgCheckActivity.class, next(list));
		assertEquals("当前状态：待缴费", text(check, R.id.tv_check_status));
		assertEquals("去缴费", text(check, R.id.btn_check_next));
	}

	/** The first-time form filled in (the applicant collects the electronic certificate), liveness not done. */
	private static CommitMsgActivity form() {
		CommitMsgActivity form = open(CommitMsgActivity.class, new Intent());
		type(form, R.id.et_notar_name, "网页证据保全");
		type(form, R.id.et_request_name, "张三丰");
		type(form, R.id.et_request_cardid, ID);
		type(form, R.id.et_request_phone, "13900000021");
		type(form, R.id.et_address, "广州市天河区体育西路1号");
		type(form, R.id.et_fenshu, "2");
		// The radio choices are set by click so that their listeners run, not just their checked
		// state.
		click(form, R.id.rb_receiver_self);
		click(form, R.id.rb_download);
		click(form, R.id.cb_agreement);
		return form;
	}

	/** The form submitted with a live face: the statement page's intent. */
	private static Intent statement() {
		CommitMsgActivity form = form();
		click(form, R.id.live_check);
		liveness(form, true);
		click(form, R.id.btn_commit);
		return next(form);
	}

	/** The statement agreed: the application exists, its signing page open. */
	private static SignPaperActivity signPaper() {
		StatementActivity page = open(StatementActivity.class, statement());
		click(page, R.id.ll_agreement);
		click(page, R.id.btn_next);
		return open(SignPaperActivity.class, next(page));
	}

	/** An application made through the form, then its row in MyNotarFile and progress: the resubmission intent. */
	private Intent resubmission() {
		StatementActivity page = open(StatementActivity.class, statement());
		click(page, R.id.ll_agreement);
		click(page, R.id.btn_next);
		// The signing intent is consumed only to make sure the application now exists; the test
		// then goes to the progress page through the list.
		next(page);
		MyNotarFile list = open(MyNotarFile.class, new Intent());
		ListView rows = list.findViewById(R.id.lv_notar);
		await(() -> rows.getAdapter() != null);
		shadowOf(rows).performItemClick(0);
		MsgCheckActivity check = open(MsgCheckActivity.class, next(list));
		assertEquals("当前状态：已提交", text(check, R.id.tv_check_status));
		click(check, R.id.btn_check_next);
		return next(check);
	}

	/** What the form hands on, with the inquiry's questions. */
	private static Intent questionnaire() {
		// The question extra is a JSON array of question texts, each with a securityNumber. The
		// other extras mirror what the form passes on, with the applicant as the receiver (code
		// "1").
		return new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
				.putExtra("question", "[{\"text\":\"您是否自愿申请公证？\",\"securityNumber\":\"S1\"},"
						+ "{\"text\":\"您提交的材料是否真实？\",\"securityNumber\":\"S2\"}]")
				.putExtra("receiver", "1").putExtra("receiverName", "张三丰").putExtra("receiverCardId", ID)
				.putExtra("receiverPhoneNum", "13900000021").putExtra("phonenumShenqing", "13900000021")
				.putExtra("notarName", "网页证据保全").putExtra("fenshu", 1).putExtra("notaryCertificateType", 1);
	}

	/** The video signing page: a 5 s video (a stop at 2 s is refused), played, signed, submitted. */
	private static SignActivity videoSigned(boolean notarFlag) {
		// The questionnaire extras are reused, retargeted to SignActivity. The clock is moved with
		// idleMainLooper: stopping at 2 s gives the too-short toast, and recording goes on.
		// Stopping again after 5 s in total shows the play control. The signature pad uses request
		// code 100. Commit is pressed without idling the main looper, and the progress view is
		// checked visible straight after.
		SignActivity page = open(SignActivity.class, questionnaire().setClass(RuntimeEnvironment.getApplication(),
				SignActivity.class).putExtra("askLiveBodyPath", "face/1/ask.jpg").putExtra("securityNumber", "S2")
				.putExtra("notarFlag", notarFlag));
		ShadowLooper.idleMainLooper();
		click(page, R.id.sign_control_ll_start);
		assertEquals("结束录制", text(page, R.id.sign_control_tv_start));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		click(page, R.id.sign_control_ll_start);
		assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		click(page, R.id.sign_control_ll_start);
		assertEquals(View.VISIBLE, page.findViewById(R.id.sign_control_ll_play).getVisibility());
		click(page, R.id.sign_control_ll_play);
		assertEquals("暂停", text(page, R.id.sign_control_tv_start));
		click(page, R.id.iv_sign);
		paint(page, 100);
		assertEquals(View.GONE, page.findViewById(R.id.click_to_sign).getVisibility());
		page.findViewById(R.id.btn_commit).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_circleProgressBr).getVisibility());
		return page;
	}

	/**
	 * Uses the row's child view if the list has laid it out; otherwise it asks the adapter for a
	 * new view of that row.
	 */
	private static void answer(ListView questions, int row, int choice) {
		View view = questions.getChildAt(row) != null ? questions.getChildAt(row)
				: questions.getAdapter().getView(row, null, questions);
		((RadioGroup) view.findViewById(R.id.rg_answer)).check(choice);
	}

	/** Runs the liveness screen the page started and hands its answer back. */
	private static void liveness(Activity page, boolean liveFace) {
		ShadowActivity.IntentForResult started = started(page);
		// 10003 is the request code the pages use for the liveness screen.
		assertEquals(10003, started.requestCode);
		// This static switch decides whether the liveness screen reports a live face.
		SilentLivenessActivity.liveFace = liveFace;
		Activity screen = open(SilentLivenessActivity.class, started.intent);
		ShadowLooper.idleMainLooper();
		// receiveResult delivers the screen's result code and intent to the page's result
		// handling.
		shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Draws a stroke on the signature pad the page started and hands the signature back. */
	private static void paint(Activity page, int request) {
		ShadowActivity.IntentForResult started = started(page);
		// Pages use different request codes for the pad: 2000 on the document signing page and 100
		// on video signing.
		assertEquals(request, started.requestCode);
		PaintActivity pad = open(PaintActivity.class, started.intent);
		View view = pad.findViewById(R.id.paintView);
		// A down, a move and an up at x 40, 100 and 160, all at y 80, draw one stroke.
		float[] xs = {40, 100, 160};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[i], 80, 0));
		}
		// After the title's right button is pressed, the pad's result code and intent are passed
		// back to the page.
		pad.findViewById(R.id.btn_title_right).performClick();
		shadowOf(page).receiveResult(started.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
	}

	/** The screen the page started for a result (taken off the list of started screens too). */
	private static ShadowActivity.IntentForResult started(Activity page) {
		// Both Robolectric lists record the same start. Draining the plain list keeps a later
		// next() from returning the liveness or pad intent.
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		shadowOf(page).getNextStartedActivity();
		return started;
	}

	/**
	 * setup() runs create, start, post-create, resume and visible, so the views are laid out
	 * before the test touches them.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen the page starts (after the server's answers). */
	private static Intent next(Activity page) {
		// Polls until the page has started something, because many starts follow asynchronous
		// server replies. It then returns the intent and removes it from the list.
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		return shadowOf(page).getNextStartedActivity();
	}

	private static ConfirmDialog confirm() {
		// Waits until the latest dialog is a ConfirmDialog that is showing; any later dialog
		// replaces it as the latest one.
		await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
		return (ConfirmDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Idling runs the work the click handler posted before the test reads toasts or views.
	 */
	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Unlike click, this does not idle the main looper.
	 */
	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String text(ConfirmDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Both pages are brought to the point of submitting: the questionnaire is agreed, checked for
	 * liveness and answered, and the signing page is ticked, signed and checked for liveness. Each
	 * submit then runs inside StandIn.failsOnTheNetwork with the expected failure text.
	 */
	@Test
	public void failedUploadsCloseTheLoadingAndTellTheUser() {
		QuestionActivity question = open(QuestionActivity.class, questionnaire());
		click(question, R.id.ll_agreement);
		click(question, R.id.live_check);
		liveness(question, true);
		ListView questions = question.findViewById(R.id.question_listView);
		answer(questions, 0, R.id.rb_yes);
		answer(questions, 1, R.id.rb_yes);
		SignPaperActivity sign = signPaper();
		PDFView pdf = sign.findViewById(R.id.pdfView);
		await(() -> pdf.getPageCount() == 1);
		click(sign, R.id.cb_agreement);
		click(sign, R.id.iv_sign);
		paint(sign, 2000);
		click(sign, R.id.live_check);
		liveness(sign, true);
		StandIn.failsOnTheNetwork("网络请求失败", () -> click(question, R.id.btn_next));
		StandIn.failsOnTheNetwork("网络请求失败", () -> click(sign, R.id.btn_commit));
	}

	/**
	 * An eleven-digit copy count is refused with the same toast as an empty one. The remaining
	 * fields are then filled in the order the form checks them.
	 */
	@Test
	public void resubmissionRefusesAnOverlongCopyCountAndReportsAFailedUpload() {
		CommitAgainNotarMsg form = open(CommitAgainNotarMsg.class, resubmission());
		await(() -> !((EditText) form.findViewById(R.id.et_phonenum_shenqing)).getText().toString().isEmpty());
		type(form, R.id.et_fenshu, "99999999999");
		click(form, R.id.btn_commit);
		assertEquals("请输入公证书分数", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_fenshu, "1");
		type(form, R.id.et_currloc, "广州市天河区");
		click(form, R.id.ll_required_download);
		type(form, R.id.et_phonenum, "13700000002");
		type(form, R.id.et_email, "a@b.cn");
		click(form, R.id.ll_agreement);
		click(form, R.id.live_check);
		liveness(form, true);
		StandIn.failsOnTheNetwork("网络请求失败", () -> click(form, R.id.btn_commit));
	}

	/**
	 * After videoSigned the video is playing. Tapping start pauses it and shows the play control.
	 * After 3 more seconds the main looper has nothing scheduled, which Robolectric reports as
	 * Duration.ZERO.
	 */
	@Test
	public void pausedPlaybackStopsRefreshingItsProgress() {
		SignActivity page = videoSigned(false);
		confirm().dismiss();
		click(page, R.id.sign_control_ll_start);
		assertEquals(View.VISIBLE, page.findViewById(R.id.sign_control_ll_play).getVisibility());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
