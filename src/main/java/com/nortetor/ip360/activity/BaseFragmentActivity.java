package com.nortetor.ip360.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StatusBarUtils;

/**
 * Base of the screens that hold fragment pages. onCreate sets the layout, colours the status bar, shows the title
 * and makes the back button (btn_title_left) close the screen, then runs initViews and setupViews; a screen may
 * set its own back listener in them.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
	private TextView titleView;
	private View backButton;

	public abstract int getLayoutId();

	public abstract String getTitleText();

	public void initViews() {
	}

	public void setupViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		StatusBarUtils.setStatusBarColor(this, true, R.color.zhuticolor);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getTitleText());
		backButton = findViewById(R.id.btn_title_left);
		backButton.setOnClickListener(v -> finish());
		initViews();
		setupViews();
	}

	protected void setTitleText(String text) {
		titleView.setText(text);
	}

	protected void showBackButton() {
		backButton.setVisibility(View.VISIBLE);
	}

	protected void hideBackButton() {
		backButton.setVisibility(View.GONE);
	}
}
