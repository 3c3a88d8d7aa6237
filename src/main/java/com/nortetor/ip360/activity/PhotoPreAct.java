/*
 * Shows the just-captured file with Glide and hashes it on a background thread, keeping the use
 * button disabled until a hash exists. A tap on use builds the review intent from the extras, the
 * file size, the formatted date and that hash. Retake and back both ask for confirmation and
 * delete the file before closing. getTitleText reads type, which stays null until initData runs,
 * and a null type yields the video title.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.utils.DateUtils;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.view.ConfirmDialog;

import java.io.File;
import java.util.Date;

/**
 * Preview of a photo or video just captured (extras loc, longlat, type "photo"/"video", filepath, date in ms, and
 * evidenceType for screen recordings). The file's hash is taken at once, as captured; 使用 hands the file to its
 * review (PhotoPreserved or VideoPreserved), 重拍 or back discards it.
 */
public class PhotoPreAct extends BaseActivity implements View.OnClickListener {
	private String filePath;
	private String type;
	private String location;
	private String longLat;
	private long date;
	private int evidenceType;
	private String fileHash;
	private Button useButton;

	@Override
	public int getLayoutId() {
		return R.layout.activity_photo_pre;
	}

	@Override
	public String getTitleText() {
		return "photo".equals(type) ? "照片预览" : "视频预览";
	}

	@Override
	public void initData() {
		filePath = getIntent().getStringExtra("filepath");
		type = getIntent().getStringExtra("type");
		location = getIntent().getStringExtra("loc");
		longLat = getIntent().getStringExtra("longlat");
		// A missing date extra falls back to the moment this screen reads it.
		date = getIntent().getLongExtra("date", System.currentTimeMillis());
		// Defaults to 0 and is passed on only for videos.
		evidenceType = getIntent().getIntExtra("evidenceType", 0);
	}

	@Override
	public void initViews() {
		AppManager.getInstance().addActivity(this);
		Glide.with(this).load(filePath).into((ImageView) findViewById(R.id.iv_preview));
		findViewById(R.id.btn_retake).setOnClickListener(this);
		useButton = findViewById(R.id.btn_use);
		useButton.setOnClickListener(this);
		// Stays off until the hash is known, so openReview cannot send a null hashCode.
		useButton.setEnabled(false);
		// Hashing can take a while on large videos, so it runs off the main thread; the result
		// comes back through runOnUiThread, so fileHash and the button are only touched on the UI
		// thread.
		new Thread(() -> {
			String hash = FileUtils.getFileHash(filePath);
			runOnUiThread(() -> {
				fileHash = hash;
				// A null hash, meaning the file could not be read, leaves only retake and back.
				useButton.setEnabled(hash != null);
			});
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_use) {
			openReview();
		} else {
			// Retake is any click other than use, and it takes the same confirm-and-delete path as
			// the back key.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so cancelling the dialog keeps the screen and the
		// file.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("是否放弃本次取证？");
		dialog.setConfirmListener(() -> {
			FileUtils.deleteFile(filePath);
			finish();
		});
		dialog.show();
	}

	private void openReview() {
		File file = new File(filePath);
		Intent intent;
		if ("photo".equals(type)) {
			intent = new Intent(this, PhotoPreserved.class);
			intent.putExtra("path", filePath);
			// The raw byte count goes under a different key for photos and videos.
			intent.putExtra("fileSize_B", (double) file.length());
		} else {
			long seconds = durationSeconds();
			intent = new Intent(this, VideoPreserved.class);
			intent.putExtra("evidenceType", evidenceType);
			intent.putExtra("filePath", filePath);
			// Example: 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, which is
			// "01:02:05".
			intent.putExtra("time", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
			// Rounds up to whole minutes: 61 s gives 120/60 = 2, 60 s gives 1, and 0 s gives 0.
			intent.putExtra("minTime", (int) (seconds + 59) / 60);
			intent.putExtra("video_fileSize_B", (double) file.length());
		}
		intent.putExtra("title", file.getName());
		intent.putExtra("size", FileSizeUtils.formatSize(file.length()));
		intent.putExtra("date", DateUtils.format(new Date(date), "yyyy-MM-dd HH:mm:ss"));
		intent.putExtra("loc", location);
		intent.putExtra("longlat", longLat);
		intent.putExtra("hashCode", fileHash);
		startActivity(intent);
		// Finished so that back from the review does not return to this preview.
		finish();
	}

	/** The video's length from its metadata, 0 when it has none. */
	private long durationSeconds() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The metadata is in milliseconds and the division truncates, so 1999 ms becomes 1 s.
			return duration == null ? 0 : Long.parseLong(duration) / 1000;
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				// The retriever is released on every path, and a failing release is only logged.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
