/*
 * Both buttons share one click handler, which reads the trimmed account first. Sending a code
 * makes a request with no local check. Registering first checks the password format locally, then
 * sends its MD5 hash and the code. Each request reports back through an Answer whose flag decides
 * whether success opens login and closes this screen.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.Md5Utils;
import com.nortetor.ip360.utils.ResponseUtils;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/** Register with phone number, password (sent as its MD5) and the SMS code sent to the phone; then log in. */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText accountEt;
	private EditText passwordEt;
	private EditText codeEt;

	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public String getTitleText() {
		return "注册";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		accountEt = findViewById(R.id.et_account);
		passwordEt = findViewById(R.id.et_password);
		codeEt = findViewById(R.id.et_cercode);
		findViewById(R.id.btn_send_code).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String account = accountEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_send_code:
			// The account is sent unchecked; a bad number surfaces only as the server's message.
			ApiClient.getInstance().sendCode("1", account, null, new Answer("验证码已发送", false));
			break;
		case R.id.btn_register:
			String password = passwordEt.getText().toString().trim();
			// The password rule applies only to registering, not to requesting a code.
			if (!ResponseUtils.isValidPassword(password)) {
				ToastUtil.show(this, "请输入6~18位字母与数字组成的密码");
				return;
			}
			// The SMS code is trimmed but not checked locally, so an empty one still reaches the
			// server.
			ApiClient.getInstance().register(account, Md5Utils.toMd5(password), codeEt.getText().toString().trim(),
					new Answer("注册成功", true));
			break;
		}
	}

	/** Toasts the server's refusal, or the success text; after registering, goes on to login. */
	private class Answer implements ResponseHandler {
		/**
		 * Text shown on success.
		 */
		private final String done;
		/**
		 * True only for registration; sending a code leaves the user on this screen.
		 */
		private final boolean toLogin;

		Answer(String done, boolean toLogin) {
			this.done = done;
			this.toLogin = toLogin;
		}

		@Override
		public void onSuccess(int statusCode, String content, ApiResponse response) {
			// A delivered response can still be a refusal; any code other than 200 shows the
			// server's msg and stops here.
			if (response.getCode() != 200) {
				ToastUtil.show(RegisterActivity.this, response.getMsg());
				return;
			}
			ToastUtil.show(RegisterActivity.this, done);
			if (toLogin) {
				startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Every transport failure gets the same toast, whatever the status code.
			ToastUtil.show(RegisterActivity.this, "网络链接超时，请重试！");
		}
	}
}
