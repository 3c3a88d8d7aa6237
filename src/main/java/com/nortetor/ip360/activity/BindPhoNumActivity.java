package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.ResponseUtils;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Binds a phone number: the number, the code sent to it, then the server; on success the screen returns
 * result 200 with the bound number as "bindedMobile". The e-mail and change screens are the same form.
 */
public class BindPhoNumActivity extends BaseActivity implements View.OnClickListener {
	protected EditText addressEt;
	private EditText codeEt;
	protected TextView bindedTv;

	@Override
	public int getLayoutId() {
		return R.layout.activity_bind;
	}

	@Override
	public String getTitleText() {
		return "绑定手机号";
	}

	/** The result extra (and profile field) the bound address goes back in. */
	protected String field() {
		return "bindedMobile";
	}

	protected void bind(String address, String code, ResponseHandler handler) {
		ApiClient.getInstance().bindMobile(address, code, handler);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		addressEt = findViewById(R.id.et_bind_address);
		addressEt.setHint("请输入手机号");
		codeEt = findViewById(R.id.et_bind_code);
		bindedTv = findViewById(R.id.tv_binded);
		findViewById(R.id.tv_bind_send_code).setOnClickListener(this);
		findViewById(R.id.btn_bind).setOnClickListener(this);
	}

	/** Shows the address bound now (the change screens). */
	protected void showBinded(String address) {
		bindedTv.setText("当前绑定：" + address);
		bindedTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		final String address = addressEt.getText().toString().trim();
		if (ResponseUtils.isEmpty(address)) {
			ToastUtil.show(this, addressEt.getHint().toString());
			return;
		}
		if (v.getId() == R.id.tv_bind_send_code) {
			ApiClient.getInstance().sendCode("3", address, null, new Answer() {
				@Override
				void onOk(ApiResponse response) {
					ToastUtil.show(BindPhoNumActivity.this, "验证码已发送");
				}
			});
		} else if (v.getId() == R.id.btn_bind) {
			String code = codeEt.getText().toString().trim();
			if (ResponseUtils.isEmpty(code)) {
				ToastUtil.show(this, "请输入验证码");
				return;
			}
			showLoading("");
			bind(address, code, new Answer() {
				@Override
				void onOk(ApiResponse response) {
					ToastUtil.show(BindPhoNumActivity.this, "绑定成功");
					String bound = JSON.parseObject(response.getRaw()).getJSONObject("datas").getString(field());
					setResult(200, new Intent().putExtra(field(), bound));
					finish();
				}
			});
		}
	}

	/** A server answer: code 200 goes to onOk, any other code or a failure is shown. */
	private abstract class Answer implements ResponseHandler {
		abstract void onOk(ApiResponse response);

		@Override
		public void onSuccess(int statusCode, String content, ApiResponse response) {
			dismissLoadingDialog();
			if (response.getCode() == 200) {
				onOk(response);
			} else {
				ToastUtil.show(BindPhoNumActivity.this, response.getMsg());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dismissLoadingDialog();
			ToastUtil.show(BindPhoNumActivity.this, "网络链接超时，请重试！");
		}
	}
}
