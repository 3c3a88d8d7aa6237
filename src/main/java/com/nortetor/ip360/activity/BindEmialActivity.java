package com.nortetor.ip360.activity;

import app.http.ApiClient;
import app.http.ResponseHandler;

/** Binds an e-mail address with the code sent to it; result 200 with "bindedEmail". */
public class BindEmialActivity extends BindPhoNumActivity {
	@Override
	public String getTitleText() {
		return "绑定邮箱";
	}

	@Override
	protected String field() {
		return "bindedEmail";
	}

	@Override
	protected void bind(String address, String code, ResponseHandler handler) {
		ApiClient.getInstance().bindEmail(address, code, handler);
	}

	@Override
	public void initViews() {
		super.initViews();
		addressEt.setHint("请输入邮箱");
	}
}
