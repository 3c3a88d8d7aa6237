package com.nortetor.ip360.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Drop-down popups holding a layout (e.g. the list of documents to choose from). */
public class PopupWindowHelper {
	private static PopupWindowHelper instance;

	public static synchronized PopupWindowHelper getInstance() {
		if (instance == null) {
			instance = new PopupWindowHelper();
		}
		return instance;
	}

	/** Full width, as tall as its content; a tap outside closes it. */
	public PopupWindow createPopup(Activity activity, int layoutRes) {
		PopupWindow popup = new PopupWindow(LayoutInflater.from(activity).inflate(layoutRes, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		return popup;
	}
}
