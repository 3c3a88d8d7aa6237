package com.nortetor.ip360.utils.appclean;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/** A black full-screen cover at the lowest brightness over the recording; a long press takes it away. */
public class CleanDialog extends Dialog {
	public CleanDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView cover = new TextView(context);
		cover.setBackgroundColor(Color.BLACK);
		cover.setTextColor(Color.DKGRAY);
		cover.setGravity(Gravity.CENTER);
		cover.setText("录像中，长按解锁");
		cover.setOnLongClickListener(v -> {
			dismiss();
			return true;
		});
		setContentView(cover);
		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 0.01f;
		getWindow().setAttributes(params);
	}
}
