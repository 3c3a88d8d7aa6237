package com.nortetor.ip360.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dapp.guangzhou.internetnotaryoffice.R;

/**
 * The hub the splash opens: one entry for each screen that nothing else starts.
 */
public class HomeActivity extends BaseActivity {
	@Override
	public int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	public String getTitleText() {
		return "首页";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		findViewById(R.id.btn_title_left).setVisibility(android.view.View.GONE);
	}

	private void addEntry(String label, Intent intent) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(v -> startActivity(intent));
		((LinearLayout) findViewById(R.id.home_entries)).addView(button);
	}
}
