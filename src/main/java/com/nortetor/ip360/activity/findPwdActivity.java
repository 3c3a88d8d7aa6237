/*
 * Runs password recovery: the user enters a phone number, requests an SMS code, and submits a new
 * password. Sending the code starts a 60-second countdown on the code button, and the button is
 * re-enabled early if the server rejects the request. Submitting checks the inputs, shows a
 * loading dialog and asks the view model for a public key. The key arrives through the observed
 * LiveData, and only then are the phone and the MD5 of the new password RSA-encrypted and sent
 * with the code; on success the login screen opens. The phone, code and newPwd fields carry the
 * values captured at click time across that asynchronous step.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.Md5Utils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.RsaEncryptor;

import app.encrypt.EncryptLiveData;
import app.encrypt.EncryptViewModel;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

public class findPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdt;
	private EditText codeEdt;
	private TextView codeTv;
	/**
	 * Counts 60 seconds in one-second ticks; e.g. a tick at about 59,400 ms left shows "59 S"
	 * because integer division drops the remainder.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			codeTv.setText(millisUntilFinished / 1000 + " S");

		}

		@Override
		public void onFinish() {
			codeTv.setText("获取验证码");
			codeTv.setEnabled(true);
			String textPhone = phoneEdt.getText().toString().trim();
			phoneEdt.setText(textPhone);
			// Moves the cursor back to the end, since setText resets it.
			phoneEdt.setSelection(textPhone.length());
		}
	};
	private Button nextBtn;
	private CheckBox newPwdCb;
	private LinearLayout newpwdLayout;
	private EditText newPwdEt;
	
	private String phone;
	private String code;
	private String newPwd;

	/**
	 * Set by the two TextWatchers and read together by updateNextButtonState; each means only that
	 * its field is non-blank.
	 */
	private boolean phoneFlag = false;
	private boolean codeFlag = false;
	private EncryptViewModel viewModel;

	@Override
	public int getLayoutId() {
		return R.layout.activity_findpwd;
	}

	@Override
	public String getTitleText() {
		return "找回密码";
	}

	@Override
	public void initViews() {
		nextBtn = findViewById(R.id.btn_next);
		codeTv = findViewById(R.id.btn_send_code);
		newPwdCb = findViewById(R.id.cb_newpwd);
		newpwdLayout = findViewById(R.id.cb_newpwd_parent);
		newPwdEt = findViewById(R.id.et_newpwd);
		phoneEdt = findViewById(R.id.et_account);
		codeEdt = findViewById(R.id.et_cercode);
		phoneEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clickability is only changed while the button shows the idle label, so typing
				// during a countdown cannot re-enable it.
				if (codeTv.getText().toString().trim().equals("获取验证码")) {
					// More than 10 characters, i.e. 11 or more, makes the button look active; the
					// full number format is checked only on click.
					if (s.length() > 10) {
						codeTv.setClickable(true);
						codeTv.setTextColor(getResources().getColor(R.color.text_theme_color));
					} else {
						codeTv.setClickable(false);
						codeTv.setTextColor(0xff838383);
					}
				}
				if (!ResponseUtils.isEmpty(s.toString().trim())) {
					phoneFlag = true;
				} else {
					phoneFlag = false;
				}
				updateNextButtonState();
			}
		});
		codeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!ResponseUtils.isEmpty(s.toString().trim())) {
					codeFlag = true;
				} else {
					codeFlag = false;
				}
				updateNextButtonState();
			}
		});
		
		// Tapping anywhere on the row toggles the checkbox, which in turn switches how the
		// password is shown.
		newpwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (newPwdCb.isChecked()) {
					newPwdCb.setChecked(false);
				} else {
					newPwdCb.setChecked(true);
				}
			}
		});
		newPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the new password in plain text; unchecked masks it again.
				if (isChecked) {
					newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		nextBtn.setOnClickListener(this);
		codeTv.setOnClickListener(this);
	}

	@Override
	public void initData() {
		viewModel = new ViewModelProvider(this).get(EncryptViewModel.class);
		// The public key arrives asynchronously after requestReset; this continues the reset using
		// the phone, code and newPwd captured at click time. A key redelivered to a recreated screen
		// (no newPwd captured yet) is not acted on.
		viewModel.getThirdLiveData().observe(this, new Observer<EncryptLiveData>() {
			@Override
			public void onChanged(EncryptLiveData encryptLiveData) {
				if (newPwd != null) {
					resetPassword(encryptLiveData.getEncryptPubKey());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			phone = phoneEdt.getText().toString().trim();
			code = codeEdt.getText().toString().trim();
			newPwd = newPwdEt.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty phone or code, then an
			// 11-digit number starting with 1 and a digit from 3 to 9, then an empty password,
			// then the password rule.
			if (ResponseUtils.isEmpty(phone) || ResponseUtils.isEmpty(code)) {
				ToastUtil.show(findPwdActivity.this, "手机号或验证码不能为空");
			} else if(!phone.matches("^1[3-9]\\d{9}$")){
				ToastUtil.show(findPwdActivity.this, "请输入正确的手机号");
			} else if (ResponseUtils.isEmpty(newPwd)) {
				ToastUtil.show(findPwdActivity.this, "新密码不能为空");
			} else if (!ResponseUtils.isValidPassword(newPwd)) {
				ToastUtil.show(findPwdActivity.this, "请输入6~18位字母与数字组成的密码");
			}else {
				requestReset();
			}
			break;
		case R.id.btn_send_code:
			phone = phoneEdt.getText().toString().trim();
			if (ResponseUtils.isEmpty(phone)) {
				ToastUtil.show(findPwdActivity.this, "手机号不能为空");
			}else if(!phone.matches("1[3-9]\\d{9}$")){
				ToastUtil.show(findPwdActivity.this, "请输入正确的手机号");
			} else {
				sendVerifyCode();
			}
			break;
		}

	}

	/**
	 * The submit button becomes active only when both the phone and the code fields are non-blank.
	 */
	private void updateNextButtonState() {
		if (phoneFlag && codeFlag) {
			nextBtn.setEnabled(true);
			nextBtn.setBackgroundResource(R.drawable.round_corner_bg);
		} else {
			nextBtn.setEnabled(false);
			nextBtn.setBackgroundResource(R.drawable.round_corner_login_huise);
		}
	}

	private void resetPassword(String encryptPubKey){
		// Without a key nothing is sent; the loading dialog shown by requestReset is closed and no
		// message is shown.
		if(TextUtils.isEmpty(encryptPubKey)){
			dismissLoadingDialog();
			return;
		}
		String accountSer = RsaEncryptor.encrypt(phone, encryptPubKey);
		// The password is MD5-hashed before encryption, so the server receives the encrypted hash
		// rather than the typed text.
		String pwdSer = RsaEncryptor.encrypt(Md5Utils.toMd5(newPwd), encryptPubKey);

		ApiClient.getInstance().resetPassword(accountSer, pwdSer,code,
				new ResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismissLoadingDialog();
						ToastUtil.show(findPwdActivity.this, "网络链接超时，请重试！");
					}

					@Override
					public void onSuccess(int statusCode, String content, ApiResponse response) {
						dismissLoadingDialog();
						if (!ResponseUtils.isError(response)) {
							// A response that passes the error check can still carry a non-200
							// code, and its message is shown as given.
							if (response.getCode() == 200) {
								ToastUtil.show(findPwdActivity.this,"重置成功");
								Intent intent = new Intent(findPwdActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}else {
								ToastUtil.show(findPwdActivity.this, response.getMsg());
							}
						} else {
							ToastUtil.show(findPwdActivity.this, "重置失败");
						}
					}
				});
	}

	private void requestReset(){
		this.showLoading("正在重置...");
		// Only starts the key request; the reset itself continues in the LiveData observer set up
		// in initData.
		viewModel.requestEncrypt(viewModel.getTypeThree());
	}

	private void sendVerifyCode() {
		// The button is locked and the countdown started before the request is sent, so a repeat
		// tap cannot fire a second send.
		codeTv.setEnabled(false);
		countDownTimer.start();
		codeTv.setTextColor(0xff838383);
		ApiClient.getInstance().sendCode("2",phone,null, new ResponseHandler() {


			@Override
			public void onSuccess(int statusCode, String content, ApiResponse response) {
				if (!ResponseUtils.isError(response)){
					// A server rejection undoes the lock at once: countdown stopped, label and
					// colour restored.
					if (response.getCode() != 200) {
						codeTv.setEnabled(true);
						countDownTimer.cancel();
						codeTv.setText("获取验证码");
						codeTv.setTextColor(getResources().getColor(R.color.text_theme_color));
						ToastUtil.show(findPwdActivity.this, response.getMsg());
					}
				} else {
					ToastUtil.show(findPwdActivity.this, "获取失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

}
