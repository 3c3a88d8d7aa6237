package com.nortetor.ip360.activity;

/** Changes the bound e-mail address (extra "bindedEmail": the one bound now); result as BindEmialActivity. */
public class ReBindEmailActivity extends BindEmialActivity {
	@Override
	public String getTitleText() {
		return "更换邮箱";
	}

	@Override
	public void initViews() {
		super.initViews();
		showBinded(getIntent().getStringExtra("bindedEmail"));
	}
}
