/*
 * Opens the system gallery picker at once. It turns the picked content URI into a file path
 * through MediaStore's DATA column, passes that path as the "path" extra to
 * RoundHeadPicEditActivity, and then finishes.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class ChoosePicActivity extends Activity{
	//从相册选择图片，
	//然后把图片路径通过Intent传到 RoundHeadPicEditActivity.java
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_title);

		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 0 is the one onActivityResult checks before reading the result.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pick with any result other than RESULT_OK falls through and leaves this activity open
		// on its layout.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			if(data != null) {
				Uri uri = data.getData();
				String[] filePathColumn={MediaStore.Images.Media.DATA};
				// Only the DATA column is requested. A null cursor, an empty cursor or a missing
				// column each leave the path null.
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					try {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (cursor.moveToFirst() && columnIndex >= 0) {
							picturePath = cursor.getString(columnIndex);
						}
					} finally {
						// Closed in finally so the cursor is released even if reading it throws.
						cursor.close();
					}
				}
				// A picked item without a readable path opens nothing, as a cancelled pick.
				if (picturePath == null) {
					return;
				}
				Intent i = new Intent(this, RoundHeadPicEditActivity.class);
				i.putExtra("path", picturePath);
				startActivity(i);
				// Finishing here means Back from the editor does not return to this screen.
				finish();

			}
		}
	}
}
