package com.nortetor.ip360.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StatusBarUtils;

/**
 * Base of the screens that hold fragment pages. onCreate sets the layout, colours the status bar, shows the title
 * and makes the back button (btn_title_left) close the screen, then runs initViews, bindViews and setupViews; a screen may
 * set its own back listener in them.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
	private TextView titleView;
	private View backButton;
	private Dialog loadingDialog;
	private TextView loadingText;
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = () -> {
		dismissLoadingDialog();
		Toast.makeText(this, "网络请求超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
		onRequestTimeout();
	};

	public abstract int getLayoutId();

	public abstract String getTitleText();

	public void initViews() {
	}

	public void setupViews() {
	}

	public void bindViews() {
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
		bindViews();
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

	/** The loading dialog with the message; after 61 s still showing it closes and onRequestTimeout runs. */
	public void showLoadingDialog(String message) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
			loadingText = view.findViewById(R.id.tipTextView);
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(view);
		}
		loadingText.setText(message);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		timeoutHandler.removeCallbacks(timeout);
		timeoutHandler.postDelayed(timeout, 61000);
	}

	public void showLoading(String message) {
		showLoadingDialog(message);
	}

	public void dismissLoadingDialog() {
		timeoutHandler.removeCallbacks(timeout);
		if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void onRequestTimeout() {
	}
}
