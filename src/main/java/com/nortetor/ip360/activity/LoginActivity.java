/*
 * Signs the user in through the server and stores the session it returns. The forgot-password link
 * opens the recovery screen instead. Both fields are trimmed, and a blank field stops the request
 * before it starts. Any answer other than 200 shows the server's message and leaves the screen
 * open.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.Md5Utils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Log in with account and password (sent as its MD5). The answer's token, userId and userAccount are stored
 * in IP360_user_key, where the app reads them; then the screen closes.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText accountEt;
	private EditText passwordEt;

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public String getTitleText() {
		return "登录";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		accountEt = findViewById(R.id.et_account);
		passwordEt = findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Trimming removes leading and trailing spaces from the password before it is hashed.
			login(accountEt.getText().toString().trim(), passwordEt.getText().toString().trim());
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, findPwdActivity.class));
			break;
		}
	}

	private void login(String account, String password) {
		if (ResponseUtils.isEmpty(account) || ResponseUtils.isEmpty(password)) {
			ToastUtil.show(this, "账号或密码不能为空");
			return;
		}
		// Both callbacks close this dialog before anything else.
		showLoading("正在登录...");
		ApiClient.getInstance().login(account, Md5Utils.toMd5(password), new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content, ApiResponse response) {
				dismissLoadingDialog();
				if (response.getCode() != 200) {
					ToastUtil.show(LoginActivity.this, response.getMsg());
					return;
				}
				// The fields are read from the raw response text, not the typed response object.
				JSONObject datas = JSON.parseObject(content).getJSONObject("datas");
				SpUtils.put(LoginActivity.this, "IP360_user_key", "token", datas.getString("token"));
				// fastjson's getIntValue gives 0 when userId is absent.
				SpUtils.put(LoginActivity.this, "IP360_user_key", "userId", datas.getIntValue("userId"));
				SpUtils.put(LoginActivity.this, "IP360_user_key", "userAccount", datas.getString("userAccount"));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoadingDialog();
				// Every transport failure shows the same timeout message, whatever the status
				// code.
				ToastUtil.show(LoginActivity.this, "网络链接超时，请重试！");
			}
		});
	}
}
