// Stands in for the Umeng in-app message SDK's splash screen (the Umeng service can't be had, so there is never
// a splash message to show): after onCustomPretreatment it opens the main screen at once.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengSplashMessageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onCustomPretreatment()) {
			return;
		}
		String main = InAppMessageManager.getInstance(this).getMainActivityPath();
		if (main != null) {
			startActivity(new Intent().setClassName(this, main));
		}
		finish();
	}

	/** True when the subclass takes over (the SDK then shows nothing and opens nothing). */
	public boolean onCustomPretreatment() {
		return false;
	}
}
