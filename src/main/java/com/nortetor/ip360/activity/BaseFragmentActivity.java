package com.nortetor.ip360.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StatusBarUtils;

/**
 * Base of the screens that hold fragment pages. onCreate sets the layout, colours the status bar, shows the title
 * and makes the back button (btn_title_left) close the screen, then runs initData, initViews, bindViews and
 * setupViews; a screen may set its own back listener in them. A loading dialog still showing after 61 s is closed
 * with a toast and onRequestTimeout.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
	private TextView titleView;
	private View backButton;
	private Dialog loadingDialog;
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

	public abstract int getLayoutId();

	public abstract String getTitleText();

	public void initData() {
	}

	public void initViews() {
	}

	public void bindViews() {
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
		initData();
		initViews();
		bindViews();
		setupViews();
	}

	public void showLoadingDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setContentView(R.layout.loading_dialog);
			loadingDialog.setCancelable(false);
		}
		((TextView) loadingDialog.findViewById(R.id.tipTextView)).setText(msg);
		loadingDialog.show();
		timeoutHandler.removeCallbacksAndMessages(null);
		timeoutHandler.postDelayed(() -> {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				dismissLoadingDialog();
				Toast.makeText(this, "网络请求超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
				onRequestTimeout();
			}
		}, 61000);
	}

	public void showLoading(String msg) {
		showLoadingDialog(msg);
	}

	/** May be called from any thread. */
	public void dismissLoadingDialog() {
		runOnUiThread(() -> {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		});
	}

	protected void onRequestTimeout() {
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
