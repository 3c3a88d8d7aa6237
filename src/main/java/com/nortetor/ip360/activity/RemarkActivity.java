/*
 * Prefills the remark and saves the trimmed text for pkValue on the server. A loading dialog stays
 * up until either callback dismisses it. Success returns result 1 and closes the screen; a refusal
 * or a network failure shows a toast and keeps the edit.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.EditText;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StringUtils;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

/** Edits the remark of an identity check (extras remark, pkValue); saved on the server, then result 1. */
public class RemarkActivity extends BaseActivity implements View.OnClickListener {
	private EditText remarkEdit;

	@Override
	public int getLayoutId() {
		return R.layout.activity_remark;
	}

	@Override
	public String getTitleText() {
		return "备注";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		remarkEdit = findViewById(R.id.et_remark);
		if (!StringUtils.isEmpty(getIntent().getStringExtra("remark"))) {
			remarkEdit.setText(getIntent().getStringExtra("remark"));
		}
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showLoading("保存中...");
		// An empty remark is still sent, as an empty string, which can clear a saved remark.
		ApiClient.getInstance().updateAuthRemark(getIntent().getStringExtra("pkValue"),
				remarkEdit.getText().toString().trim(), new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content, ApiResponse response) {
						dismissLoadingDialog();
						if (response.getCode() == 200) {
							// Result code 1, not RESULT_OK (-1), so the caller's check has to
							// compare against 1.
							setResult(1);
							finish();
						} else {
							ToastUtil.show(RemarkActivity.this, response.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismissLoadingDialog();
						ToastUtil.show(RemarkActivity.this, "保存失败，请重试！");
					}
				});
	}
}
