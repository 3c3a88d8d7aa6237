/*
 * Collects a name and an ID number, checks both locally and hands them on with the incoming
 * publicKey to the statement screen. Failing checks only show a toast and keep the form open.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;

import app.util.ToastUtil;

/**
 * Real-name certification form: name and ID number (prefilled from the extras realName and cardId), then the
 * real-name statement (extras name, cardId and the publicKey passed in). The statement closes this screen when it is
 * handed in.
 */
public class RealNameCertification extends BaseActivity implements View.OnClickListener {
	private EditText realNameEdit;
	private EditText cardIdEdit;

	@Override
	public int getLayoutId() {
		return R.layout.activity_realname_certification;
	}

	@Override
	public String getTitleText() {
		return "实名认证";
	}

	@Override
	public void initData() {
		// Registration in AppManager is what lets a later screen finish this one by its class.
		AppManager.getInstance().addActivity(this);
	}

	@Override
	public void initViews() {
		realNameEdit = findViewById(R.id.et_realname);
		cardIdEdit = findViewById(R.id.et_cardid);
		// Only non-empty extras are filled in, so a field otherwise keeps its layout state.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("realName"))) {
			realNameEdit.setText(getIntent().getStringExtra("realName"));
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("cardId"))) {
			cardIdEdit.setText(getIntent().getStringExtra("cardId"));
		}
		findViewById(R.id.button_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Values are trimmed, so input made only of spaces counts as empty.
		String realName = realNameEdit.getText().toString().trim();
		String cardId = cardIdEdit.getText().toString().trim();
		if (StringUtils.isEmpty(realName) || StringUtils.isEmpty(cardId)) {
			ToastUtil.show(this, "身份证号或姓名不能为空");
		} else if (!ResponseUtils.isIdCardNumber(cardId)) {
			ToastUtil.show(this, "请输入正确的身份证号");
		} else {
			Intent intent = new Intent(this, RealNameStatementActivity.class);
			intent.putExtra("name", realName);
			intent.putExtra("cardId", cardId);
			// Relayed as received; it is null when the caller gave none.
			intent.putExtra("publicKey", getIntent().getStringExtra("publicKey"));
			// This screen is not finished here, so it stays below the statement screen.
			startActivity(intent);
		}
	}
}
