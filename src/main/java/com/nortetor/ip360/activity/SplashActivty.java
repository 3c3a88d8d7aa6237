/*
 * Plain-Activity splash screen that runs startup initialization, fades in the root layout and
 * opens HomeActivity two seconds later through message 99 on a SplashHandler. On a first launch it
 * shows a privacy dialog first: agreeing notifies MyApplication and schedules the move home,
 * declining finishes the activity. The first-launch flag read from preferences is also copied into
 * MyApplication. onDestroy clears pending messages and drops the handler. The permission callback
 * paths all lead, directly or through the settings page, to the same delayed message.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.LogUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.startup.StartupInitializer;
import com.nortetor.ip360.view.ConfirmDialog;
import app.dialog.PrivacyDialog;

import java.lang.ref.WeakReference;

public class SplashActivty extends Activity {
	private Context context;
	private ConfirmDialog permissionDialog;
	private SplashHandler handler;
	PrivacyDialog privacyDialog;

	/**
	 * Holds the activity weakly so a delayed message does not keep a destroyed splash alive; a
	 * cleared reference or any what other than 99 is ignored.
	 */
	private  static class SplashHandler extends Handler {
		private final WeakReference<SplashActivty> activityRef;

		public SplashHandler(SplashActivty activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SplashActivty activity = activityRef.get();
			if (activity != null&&msg.what == 99) {
                activity.goHome();
            }
		}
	}

	/**
	 * Both branches open HomeActivity; the first-launch branch also stores IsWifi and
	 * app_isFirst_in as true, so later launches skip the privacy dialog.
	 */
	private void goHome() {
		if(hasLaunchedBefore){
			homeIntent = new Intent(context, HomeActivity.class);
		}else{
			homeIntent = new Intent(context, HomeActivity.class);
			SpUtils.put(this,"IP360_user_key" ,"IsWifi",true);
			SpUtils.put(this, "app_key", "app_isFirst_in", true);
		}
		startActivity(homeIntent);
		finish();
	}
	private Intent homeIntent;
	private boolean hasLaunchedBefore = false;

	/**
	 * Shown only when hasLaunchedBefore is false; outside touches and back cancel are both
	 * disabled, so the user has to pick one of the two buttons.
	 */
	private void showPrivacyDialog() {
		privacyDialog = new PrivacyDialog(this);
		privacyDialog.setCancelListener(new PrivacyDialog.CancelListener() {
			@Override
			public void onCancel() {
				SplashActivty.this.finish();
			}
		});

		privacyDialog.setConfirmListener(new PrivacyDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				// MyApplication is notified of the agreement before the move home is scheduled.
				MyApplication.getInstance().onPrivacyAgreed();
				handler.sendEmptyMessageDelayed(99, 2 * 1000);
			}
		});

		privacyDialog.show();
		privacyDialog.setCanceledOnTouchOutside(false);
		privacyDialog.setCancelable(false);//点击外层不取消
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Any return with request code 1, from the settings page, schedules the move home
			// whatever the result.
			handler.sendEmptyMessageDelayed(99, 2 * 1000);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.log("启动=========================");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// Core and SDK initialization run on every launch, before the first-launch check.
		StartupInitializer.initCore(this);
		StartupInitializer.initSdks(this);
		context = SplashActivty.this;
		handler = new SplashHandler(this);
		// the last argument selects the stored value type
		hasLaunchedBefore = (boolean) SpUtils.get(this, "app_key", "app_isFirst_in", 1);
		// Stored on MyApplication before either branch below runs.
		MyApplication.getInstance().hasLaunchedBefore = hasLaunchedBefore;
		// 1.透明动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		// 将动画添加到相对布局中
		RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// 2.设置动画播放时长
		alphaAnimation.setDuration(500);
		// 3播放动画
		rl_root.startAnimation(alphaAnimation);

		// Returning users go home after 2000 ms; first launches wait for the privacy choice.
		if (hasLaunchedBefore) {
			handler.sendEmptyMessageDelayed(99, 2 * 1000);
		} else {
			showPrivacyDialog();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
            // Removing all pending messages stops a queued 99 from calling goHome after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	// ActivityCompat.requestPermissions()方法的回调方法
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Only the first grant result is checked; empty results from a cancelled request count as
		// denial.
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				handler.sendEmptyMessageDelayed(99, 2 * 1000);

			} else {
				Log.i("请求权限==", "请求权限" + androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE));
				// On denial the dialog's cancel button simply schedules the move home, while its
				// confirm button opens the app details settings with request code 1, which
				// onActivityResult also turns into the move home.
				permissionDialog = new ConfirmDialog(this);
				permissionDialog.setTitle("温馨提示");
                String appName = getResources().getString(com.umeng.umzid.R.string.app_name);
				permissionDialog.setContent(appName + "需要读取电话状态权限，请允许");
				permissionDialog.setCancelText("设置");
				permissionDialog.setCancelListener(new ConfirmDialog.CancelListener() {
					@Override
					public void onCancel() {
						handler.sendEmptyMessageDelayed(99, 2 * 1000);
					}
				});
				permissionDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package",getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, 1);
					}
				});
				// Back key presses are consumed so the dialog stays until one of its buttons is
				// used.
				permissionDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK)
							return true;
						else
							return false;
					}
				});
				if (!permissionDialog.isShowing()) {
					permissionDialog.show();
					permissionDialog.setCanceledOnTouchOutside(false);
				}

			}

			break;
		}
		}
	}
}
