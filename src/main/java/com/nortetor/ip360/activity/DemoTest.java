/*
 * Test screen that shows the capture layout with its light checkbox forced off and logs the
 * checkbox state on every change.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class DemoTest extends Activity{
	private CheckBox lightCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);


		lightCheckBox = (CheckBox) findViewById(R.id.capture_light);
		//将手电筒设置为false
		lightCheckBox.setChecked(false);
		// The listener is attached after setChecked(false), so that initial reset is not logged.
		lightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("=======","======"+lightCheckBox.isChecked());
			}
		});
	}
}
