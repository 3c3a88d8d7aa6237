package com.nortetor.ip360.activity;

/** Changes the bound phone number (extra "bindedMonile": the one bound now); result as BindPhoNumActivity. */
public class ReBindPhoNumActivity extends BindPhoNumActivity {
	@Override
	public String getTitleText() {
		return "更换手机号";
	}

	@Override
	public void initViews() {
		super.initViews();
		showBinded(getIntent().getStringExtra("bindedMonile"));
	}
}
