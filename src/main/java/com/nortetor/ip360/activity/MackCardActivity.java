/*
 * Shows three string extras as labelled text, without loading or changing anything. A missing
 * extra in a labelled line shows as "null", because Java string concatenation turns null into
 * "null".
 */
package com.nortetor.ip360.activity;

import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;

/** Where the certificate of a paid application stands (extras status, fileMount, notaryCertificateType). */
public class MackCardActivity extends BaseActivity {
	@Override
	public int getLayoutId() {
		return R.layout.activity_mack_card;
	}

	@Override
	public String getTitleText() {
		return "制证进度";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.tv_card_status)).setText(getIntent().getStringExtra("status"));
		((TextView) findViewById(R.id.tv_card_files)).setText("证据数量：" + getIntent().getStringExtra("fileMount"));
		((TextView) findViewById(R.id.tv_card_type)).setText("公证书要求："
				+ getIntent().getStringExtra("notaryCertificateType"));
	}
}
