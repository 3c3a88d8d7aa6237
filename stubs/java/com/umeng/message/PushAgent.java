// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): a push service can't be had here.
// It only counts the app starts it is told of.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private int appStarts;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
		appStarts++;
	}
}
