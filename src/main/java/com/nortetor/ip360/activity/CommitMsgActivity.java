/*
 * Collects a notarization application, checks it, and hands it to the statement screen. The
 * applicant's face comes from a liveness check: onActivityResult saves a passing face to a JPEG
 * and shows the result. commit validates every field, uploads that face with name and ID number,
 * then fetches the statement text. openStatement puts both answers and the form into the intent.
 * The two requests are chained through Step, so the loading dialog stays up until the last one
 * answers or one fails.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.CameraHelper;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

/**
 * The first application for notarization (CommitAgainNotarMsg is the form for submitting it again): the files to
 * notarize come as extras (fileList, JSON [{id, filePath}], and totalSize) from the upload screen, or none. The
 * applicant's face is checked and uploaded with the name and ID number, then the statement opens with the form.
 */
public class CommitMsgActivity extends BaseActivity {
	private EditText notarNameEdit, requestNameEdit, requestCardIdEdit, requestPhoneEdit, addressEdit, emailEdit,
			fenshuEdit, remarkEdit, receiverNameEdit, receiverCardIdEdit, receiverPhoneEdit, postNameEdit, postNumEdit,
			postAddressEdit;
	private RadioGroup receiverGroup, certificateTypeGroup;
	private CheckBox agreementCheck;
	private ImageView liveCheckIcon;
	private TextView liveCheckText;
	/**
	 * The saved face of the last passing check; null before any check or after a failed one, which
	 * commit refuses.
	 */
	private File faceFile;

	@Override
	public int getLayoutId() {
		return R.layout.activity_commit_msg;
	}

	@Override
	public String getTitleText() {
		return "申请公证";
	}

	@Override
	public void initData() {
		// Prepares the helper that live_check later calls startLiveCheck on.
		CameraHelper.getInstance().init(this);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	public void initViews() {
		String files = getIntent().getStringExtra("fileList");
		// Counts the entries of the fileList JSON array; a missing extra gives 0, and a missing
		// totalSize formats 0.
		int count = StringUtils.isEmpty(files) ? 0 : JSON.parseArray(files).size();
		((TextView) findViewById(R.id.tv_files)).setText("您正在将" + count + "个文件（"
				+ FileSizeUtils.formatFileSize(getIntent().getLongExtra("totalSize", 0)) + "）申请公证");
		notarNameEdit = findViewById(R.id.et_notar_name);
		requestNameEdit = findViewById(R.id.et_request_name);
		requestCardIdEdit = findViewById(R.id.et_request_cardid);
		requestPhoneEdit = findViewById(R.id.et_request_phone);
		addressEdit = findViewById(R.id.et_address);
		emailEdit = findViewById(R.id.et_email);
		fenshuEdit = findViewById(R.id.et_fenshu);
		remarkEdit = findViewById(R.id.et_remark);
		receiverNameEdit = findViewById(R.id.et_receiver_name);
		receiverCardIdEdit = findViewById(R.id.et_receiver_cardid);
		receiverPhoneEdit = findViewById(R.id.et_receiver_phone);
		postNameEdit = findViewById(R.id.et_post_name);
		postNumEdit = findViewById(R.id.et_post_phonenum);
		postAddressEdit = findViewById(R.id.et_post_address);
		agreementCheck = findViewById(R.id.cb_agreement);
		liveCheckIcon = findViewById(R.id.iv_live_check_status);
		liveCheckText = findViewById(R.id.tv_live_check_status);
		receiverGroup = findViewById(R.id.rg_receiver);
		receiverGroup.setOnCheckedChangeListener((group, id) -> findViewById(R.id.ll_receiver)
				.setVisibility(id == R.id.rb_receiver_other ? View.VISIBLE : View.GONE));
		certificateTypeGroup = findViewById(R.id.rg_certificate_type);
		certificateTypeGroup.setOnCheckedChangeListener((group, id) -> findViewById(R.id.ll_post)
				.setVisibility(id == R.id.rb_send ? View.VISIBLE : View.GONE));
		findViewById(R.id.live_check).setOnClickListener(v -> CameraHelper.getInstance().startLiveCheck(this));
		findViewById(R.id.btn_commit).setOnClickListener(v -> commit());
	}

	/** The liveness answer: RESULT_OK with the face picture passes, anything else fails. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A face counts only with RESULT_OK, data present and the result_deal_error_inner extra
		// not set true; otherwise face stays null and the check shows as failed.
		Bitmap face = resultCode == RESULT_OK && data != null && !data.getBooleanExtra("result_deal_error_inner", false)
				? CameraHelper.getInstance().getBitmap(data) : null;
		// Cleared first, so a failed retry undoes an earlier pass instead of keeping the old
		// picture.
		faceFile = null;
		if (face != null) {
			// One fixed name, so each check overwrites the picture of the one before.
			File file = new File(AppPaths.headDir, "verPhoto.jpg");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				face.compress(Bitmap.CompressFormat.JPEG, 80, out);
				// Set only after compress returns, so an IOException leaves faceFile null and the
				// check shown as failed.
				faceFile = file;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		liveCheckIcon.setImageResource(faceFile != null ? R.drawable.jc_success_icon : R.drawable.jc_fail_icon);
		liveCheckIcon.setVisibility(View.VISIBLE);
		liveCheckText.setText(faceFile != null ? "活体检测通过" : "活体检测失败，点击重新检验");
		liveCheckText.setTextColor(Color.parseColor(faceFile != null ? "#73D13D" : "#F5222D"));
	}

	/** Checks the form in the order shown; the first fault is told and stops the submission. */
	private void commit() {
		boolean other = receiverGroup.getCheckedRadioButtonId() == R.id.rb_receiver_other;
		int type = certificateTypeGroup.getCheckedRadioButtonId();
		// The first failing rule picks the message. The address must be 5 to 50 characters, and
		// email is checked only when filled. The copy count must match [1-9]\d{0,2}, so "0" and
		// "012" fail while "3" passes. Receiver fields are checked only for another receiver, and
		// postal fields only for delivery by post.
		String error = empty(notarNameEdit) ? "请输入公证名称"
				: empty(requestNameEdit) ? "请输入申请人姓名"
				: !ResponseUtils.isValidIdCard(text(requestCardIdEdit)) ? "请输入正确格式的申请人身份证号"
				: !ResponseUtils.isValidPhone(text(requestPhoneEdit)) ? "请输入正确格式的申请人手机号码"
				: text(addressEdit).length() < 5 || text(addressEdit).length() > 50 ? "联系地址长度在5到50个字之间"
				: !empty(emailEdit) && !ResponseUtils.isValidEmail(text(emailEdit)) ? "请输入正确格式的邮箱"
				: !text(fenshuEdit).matches("[1-9]\\d{0,2}") ? "请输入公证书份数"
				: receiverGroup.getCheckedRadioButtonId() == -1 ? "请选择领取人"
				: other && empty(receiverNameEdit) ? "请输入领取人的姓名"
				: other && !ResponseUtils.isValidPersonId(text(receiverCardIdEdit)) ? "请输入正确格式的领取人身份证号"
				: other && !ResponseUtils.isValidPhone(text(receiverPhoneEdit)) ? "请输入正确格式的领取人手机号"
				: type == -1 ? "请选择公证书要求"
				: type == R.id.rb_send && (empty(postNameEdit) || empty(postAddressEdit)) ? "请输入收件人姓名和邮寄地址"
				: type == R.id.rb_send && !ResponseUtils.isValidPhone(text(postNumEdit)) ? "请输入正确格式的收件人手机号码"
				: !agreementCheck.isChecked() ? "请勾选已阅读并同意"
				: faceFile == null ? "请进行活体检测" : null;
		if (error != null) {
			ToastUtil.showToast(this, error);
			return;
		}
		// Stays up across both chained requests; the last onOk or a failing Step closes it.
		showLoading("正在加载");
		// The face file goes up with the applicant's name and ID number; its answer must succeed
		// before the statement text is asked for.
		ApiClient.getInstance().uploadVerifyPhoto(faceFile, text(requestNameEdit), text(requestCardIdEdit), "1",
				"1.4", new Step() {
					@Override
					void onOk(BaseStringBean photo) {
						// The server's path of the uploaded face, passed on as infoLiveBodyPath.
						String path = JSON.parseObject(photo.getDatas()).getString("filePath");
						ApiClient.getInstance().getStatementText(new Step() {
							@Override
							void onOk(BaseStringBean statement) {
								dismissLoadingDialog();
								openStatement(path, JSON.parseObject(statement.getDatas()).getString("text"));
							}
						});
					}
				});
	}

	/** The statement page with the form; the receiver is the applicant unless another person is named. */
	private void openStatement(String infoLiveBodyPath, String text) {
		// Read again here because the statement opens only after both requests have answered.
		boolean other = receiverGroup.getCheckedRadioButtonId() == R.id.rb_receiver_other;
		int type = certificateTypeGroup.getCheckedRadioButtonId();
		Intent intent = new Intent(this, StatementActivity.class);
		intent.putExtra("text", text);
		intent.putExtra("notarName", text(notarNameEdit));
		// commit checked the text against [1-9]\d{0,2}, so parseInt gets a value from 1 to 999.
		intent.putExtra("fenshu", Integer.parseInt(text(fenshuEdit)));
		intent.putExtra("remark", text(remarkEdit));
		intent.putExtra("currentAddress", text(addressEdit));
		intent.putExtra("applyAddress", text(addressEdit));
		intent.putExtra("phonenumShenqing", text(requestPhoneEdit));
		intent.putExtra("userMail", text(emailEdit));
		// "2" marks another receiver and "1" the applicant, whose name, ID and phone then fill the
		// receiver extras.
		intent.putExtra("receiver", other ? "2" : "1");
		intent.putExtra("receiverName", text(other ? receiverNameEdit : requestNameEdit));
		intent.putExtra("receiverCardId", text(other ? receiverCardIdEdit : requestCardIdEdit));
		intent.putExtra("receiverPhoneNum", text(other ? receiverPhoneEdit : requestPhoneEdit));
		// The applicant's email is passed only when the applicant is the receiver; another
		// receiver gets an empty string.
		intent.putExtra("receiverEmail", other ? "" : text(emailEdit));
		intent.putExtra("infoLiveBodyPath", infoLiveBodyPath);
		intent.putExtra("notaryId", 1);
		intent.putExtra("notaryCertificateUse", 1);
		// Download maps to 1 and post to 2; any other checked option maps to 3.
		intent.putExtra("notaryCertificateType", type == R.id.rb_download ? 1 : type == R.id.rb_send ? 2 : 3);
		// Postal extras are added only for delivery by post, so the statement screen gets none
		// otherwise.
		if (type == R.id.rb_send) {
			intent.putExtra("postName", text(postNameEdit));
			intent.putExtra("postNum", text(postNumEdit));
			intent.putExtra("postAddress", text(postAddressEdit));
		}
		// Passed on as received; it is null when this screen was opened without files.
		intent.putExtra("fileList", getIntent().getStringExtra("fileList"));
		intent.putExtra("requestName", text(requestNameEdit));
		intent.putExtra("requestCardId", text(requestCardIdEdit));
		startActivity(intent);
	}

	/**
	 * Trimmed, so input of only spaces counts as empty in every check.
	 */
	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static boolean empty(EditText edit) {
		return text(edit).isEmpty();
	}

	/** One request of the submission: a refusal (its message) or a failure is told and ends it. */
	private abstract class Step implements ResponseHandler {
		/**
		 * Runs only for code 200; the dialog is left open so a following request can go on.
		 */
		abstract void onOk(BaseStringBean bean);

		@Override
		public void onSuccess(int statusCode, String content, ApiResponse response) {
			if (response.getCode() == 200) {
				// Cast without a check, so each chained request must answer with a BaseStringBean.
				onOk((BaseStringBean) response);
			} else {
				// A refusal ends the chain here, so the dialog is closed before the message shows.
				dismissLoadingDialog();
				ToastUtil.showToast(CommitMsgActivity.this, response.getMsg());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dismissLoadingDialog();
			ToastUtil.showToast(CommitMsgActivity.this, "网络请求失败");
		}
	}
}
