/*
 * Records microphone audio as AMR into a file under the app's audio folder, and a non-null
 * recorder marks a recording in progress. The same button starts and stops the recording by
 * checking that state. While recording, a main-thread Runnable reposts itself every second to show
 * the elapsed time. Stopping releases the recorder and sends the file's name, size, duration,
 * start time and place to RecordPreAct. The location starts from the intent extras and is replaced
 * by the provider's callback whenever that callback gives a usable address.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.utils.DateUtils;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.location.LocationProvider;
import com.nortetor.ip360.utils.location.LocationProviderFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.config.AppPaths;
import app.timer.ServerTime;
import app.util.ToastUtil;

/**
 * Audio evidence recorder (PhotoListActivity, flag 50002; extras serviceTime in ms, longlat): one tap starts, the
 * next stops and opens the recording in RecordPreAct. Times are server time (serviceTime + ServerTime). The recorder
 * stays open for the next recording until the review saves or confirms.
 */
public class LiveRecordImplementationActivity extends BaseActivity implements View.OnClickListener {
	private long serviceTime;
	private String location;
	private String longLat;
	private LocationProvider locator;
	private MediaRecorder recorder;
	private RandomAccessFile output;
	private File recordFile;
	/**
	 * A ServerTime.now() reading in seconds, taken at start; the elapsed time is always
	 * ServerTime.now() minus this value.
	 */
	private int startSecond;
	private long startTime;
	private TextView timeText;
	private Button recordButton;
	private final Handler ticker = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			timeText.setText(clock(ServerTime.now() - startSecond));
			// The tick repeats until release removes it.
			ticker.postDelayed(this, 1000);
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.activity_live_record;
	}

	@Override
	public String getTitleText() {
		return "录音取证";
	}

	@Override
	public void initData() {
		serviceTime = getIntent().getLongExtra("serviceTime", 0);
		location = getIntent().getStringExtra("loc");
		longLat = getIntent().getStringExtra("longlat");
		locator = new LocationProviderFactory().createProvider(0);
		locator.start(getApplicationContext(), (address, latitude, longitude, province, cityCode) -> {
			// An empty address, or one equal to "nullnull", keeps the earlier values.
			if (!StringUtils.isEmpty(address) && !"nullnull".equals(address)) {
				location = address;
				// The pair is stored with longitude first, then latitude.
				longLat = longitude + "," + latitude;
			}
		});
	}

	@Override
	public void initViews() {
		AppManager.getInstance().addActivity(this);
		timeText = findViewById(R.id.tv_record_time);
		recordButton = findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		startSecond = ServerTime.now();
		// The 1000L makes the product a long before adding. For example, startSecond 90 gives
		// serviceTime + 90000 ms.
		startTime = serviceTime + startSecond * 1000L;
		File dir = new File(AppPaths.ip360Dir, "audio");
		dir.mkdirs();
		// The name comes from the start time, down to the second, so two starts in the same second
		// get the same file name.
		recordFile = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(startTime))
				+ ".amr");
		recorder = new MediaRecorder();
		try {
			// Mode "rw" creates the file, and its descriptor is given to the recorder. The file
			// stays open until release closes it.
			output = new RandomAccessFile(recordFile, "rw");
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(output.getFD());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			release();
			FileUtils.deleteFile(recordFile.getPath());
			ToastUtil.show(this, "录音启动失败");
			return;
		}
		recordButton.setText("停止录音");
		// post runs the first tick at once, so the display resets straight away.
		ticker.post(tick);
	}

	private void stopRecording() {
		int seconds = ServerTime.now() - startSecond;
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
			// example on a stop right after start. The error is only logged, and the file still
			// goes on to review.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		release();
		recordButton.setText("开始录音");
		timeText.setText(clock(0));
		Intent intent = new Intent(this, RecordPreAct.class);
		intent.putExtra("fileName", recordFile.getName());
		intent.putExtra("date", DateUtils.format(new Date(startTime), "yyyy-MM-dd HH:mm:ss"));
		intent.putExtra("fileSize", FileSizeUtils.formatSize(recordFile.length()));
		// This rounds up to whole minutes: 0 s gives 0, 60 s gives 1 and 61 s gives 2.
		intent.putExtra("mintime", (seconds + 59) / 60);
		intent.putExtra("fileTime", clock(seconds));
		intent.putExtra("loc", location);
		intent.putExtra("longlat", longLat);
		// The raw byte count, next to the formatted fileSize string above.
		intent.putExtra("fileSize_B", (double) recordFile.length());
		intent.putExtra("filePath", recordFile.getPath());
		intent.putExtra("fileDuration", seconds);
		startActivity(intent);
	}

	private void release() {
		ticker.removeCallbacks(tick);
		recorder.release();
		recorder = null;
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, 3725 seconds gives "01:02:05". Locale.US keeps the digits ASCII.
	 */
	private static String clock(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Override
	protected void onDestroy() {
		// A recording still running is dropped.
		if (recorder != null) {
			release();
			FileUtils.deleteFile(recordFile.getPath());
		}
		// The location provider is stopped whether or not a recording was running.
		locator.stop();
		super.onDestroy();
	}
}
