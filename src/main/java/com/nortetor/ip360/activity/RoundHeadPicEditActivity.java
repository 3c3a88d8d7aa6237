/*
 * Decodes the whole file once, shows it, and crops it only when confirmed. The crop overwrites one
 * fixed file in the head directory each time. On a save error no result is set and the screen
 * stays open.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dapp.guangzhou.internetnotaryoffice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.config.AppPaths;
import app.util.ToastUtil;

/**
 * The head-picture editor: shows the picture at extra "path"; "确定" crops its centre square (at most 300 px,
 * as the account screen's crop), saves it as the head picture file and returns its path as "path" (RESULT_OK).
 */
public class RoundHeadPicEditActivity extends BaseActivity {
	private Bitmap picture;

	@Override
	public int getLayoutId() {
		return R.layout.activity_round_head_edit;
	}

	@Override
	public String getTitleText() {
		return "编辑头像";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		// decodeFile gives null for a missing or undecodable file, which closes the screen at
		// once.
		picture = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (picture == null) {
			ToastUtil.show(this, "图片无法打开");
			finish();
			// Returning here keeps the confirm listener from ever being set on a null picture.
			return;
		}
		((ImageView) findViewById(R.id.iv_head_edit)).setImageBitmap(picture);
		findViewById(R.id.btn_head_edit_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crop();
			}
		});
	}

	private void crop() {
		// Example: 400x600 gives side 400 with offsets 0 and 100, then a scale to 300x300; 200x250
		// gives side 200 with offset 25 and keeps 200x200.
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		if (side > 300) {
			square = Bitmap.createScaledBitmap(square, 300, 300, true);
		}
		// The same name is used each time, so the previous head picture is replaced.
		File file = new File(AppPaths.headDir, "header_view.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			ToastUtil.show(this, "头像保存失败");
			return;
		}
		setResult(Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
		finish();
	}
}
