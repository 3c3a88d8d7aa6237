package com.nortetor.ip360.utils.appclean;

import android.content.Context;

import com.nortetor.ip360.view.ConfirmDialog;

/** Asks whether to lock the screen while the video goes on recording. */
public class ScreenLockDialog extends ConfirmDialog {
	public interface Listener {
		void onConfirm();
	}

	public ScreenLockDialog(Context context) {
		super(context);
		setTitle("锁屏录像");
		setMessage("锁屏后录像继续进行，长按屏幕解锁");
		setConfirmText("锁屏");
		setCancelText("取消");
	}

	public void setListener(final Listener listener) {
		setConfirmListener(listener::onConfirm);
	}
}
