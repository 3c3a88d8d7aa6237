/*
 * Turns the intent extras into a DownloadInfo with business type 50002, shows it, and gives it at
 * once to a PreserveFlow kept in a field for later clicks. Delete goes through the same
 * confirmation as back, and confirming calls flow.cancel. Save and preserve first check the edited
 * name and set it on the record. Save then gives the record to a new PreserveFlow's startPreserve
 * and closes. Preserve first compares the file's current hash with the hashCode extra and goes on
 * only if they match.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;

import app.download.PreserveFlow;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadInfo;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

/**
 * Details of a reviewed audio recording (RecordPreAct's intent: fileName, filePath, fileSize_B, date, fileTime,
 * mintime, loc, longlat, hashCode). The record is sent at once; 保全 renames it and goes on to payment and upload,
 * 保存 keeps it to preserve later, 删除 (or back) cancels it.
 */
public class LiveRecordPreActivity extends BaseActivity implements View.OnClickListener {
	private DownloadInfo evidence;
	private PreserveFlow flow;
	private EditText nameEdit;
	private String hashCode;

	@Override
	public int getLayoutId() {
		return R.layout.activity_live_record_pre;
	}

	@Override
	public String getTitleText() {
		return "录音详情";
	}

	@Override
	public void initData() {
		hashCode = getIntent().getStringExtra("hashCode");
		String location = getIntent().getStringExtra("loc");
		evidence = new DownloadInfo();
		evidence.setFileName(getIntent().getStringExtra("fileName"));
		evidence.setFilePath(getIntent().getStringExtra("filePath"));
		// The double byte count is rounded to a whole number and stored as text, so 2048.0 becomes
		// "2048".
		evidence.setFileSize(Math.round(getIntent().getDoubleExtra("fileSize_B", 0)) + "");
		evidence.setBusinessType(50002);
		evidence.setDate(getIntent().getStringExtra("date"));
		evidence.setFileTime(getIntent().getStringExtra("fileTime"));
		// An empty location, or one equal to "nullnull", is replaced by a fixed message.
		evidence.setLocation(StringUtils.isEmpty(location) || "nullnull".equals(location) ? "无法获取位置信息" : location);
		evidence.setLongLat(getIntent().getStringExtra("longlat"));
		evidence.setMinTime(getIntent().getIntExtra("mintime", 0));
		evidence.setHashCode(hashCode);
		// The key and id come from the RsaInfo store.
		evidence.setPrivateKey((String) SpUtils.get(this, "RsaInfo", "priKey", 0));
		evidence.setRsaId((Integer) SpUtils.get(this, "RsaInfo", "rsaId", 2));
	}

	@Override
	public void initViews() {
		findViewById(R.id.btn_title_left).setVisibility(View.GONE);
		Button save = findViewById(R.id.btn_title_left_text);
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
		save.setOnClickListener(this);
		Button delete = findViewById(R.id.btn_title_right);
		delete.setVisibility(View.VISIBLE);
		delete.setText("删除");
		delete.setOnClickListener(this);
		findViewById(R.id.btn_preserved).setOnClickListener(this);
		nameEdit = findViewById(R.id.tv_filename);
		nameEdit.setText(evidence.getFileName());
		((TextView) findViewById(R.id.tv_loc)).setText(evidence.getLocation());
		((TextView) findViewById(R.id.tv_date)).setText(evidence.getCreateTime());
		((TextView) findViewById(R.id.tv_time)).setText(evidence.getFileTime());
		((TextView) findViewById(R.id.tv_filesize)).setText(getIntent().getStringExtra("fileSize"));
		flow = new PreserveFlow(this);
		// Sending starts as soon as the screen opens, before the user presses anything.
		flow.preserve(evidence);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_right) {
			onBackPressed();
			return;
		}
		String name = nameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			ToastUtil.show(this, "文件名称不能为空");
			return;
		}
		// The check is case-sensitive, so "会议" becomes "会议.amr" and "a.AMR" becomes "a.AMR.amr".
		if (!name.endsWith(".amr")) {
			name += ".amr";
		}
		evidence.setFileName(name);
		if (v.getId() == R.id.btn_title_left_text) {
			// Saving skips the hash check and finishes at once.
			new PreserveFlow(this).startPreserve(evidence);
			finish();
		} else if (!hashCode.equals(FileUtils.getFileHash(evidence.getFilePath()))) {
			ToastUtil.show(this, "文件被非法篡改");
		} else {
			// Once the record is uploaded, only its name is changed on the server, and the reply
			// is ignored. Before that, the record is sent again with the new name. In both cases
			// retrySave(1) follows.
			if (flow.isUploaded()) {
				ApiClient.getInstance().updateFileName(flow.getRecordId(), name, new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content, ApiResponse response) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
					}
				});
			} else {
				flow.preserve(evidence);
			}
			flow.retrySave(1);
		}
	}

	@Override
	public void onBackPressed() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("确认删除本次保全证据？");
		// Only confirming cancels the flow; dismissing the dialog keeps the screen and its record.
		dialog.setConfirmListener(() -> {
			flow.cancel();
			finish();
		});
		dialog.show();
	}
}
