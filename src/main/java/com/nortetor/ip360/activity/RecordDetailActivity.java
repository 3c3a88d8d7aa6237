/*
 * Plays a remote audio recording and shows its location, capture time, current position and total
 * length. The player is prepared on a background thread with request headers. The result goes to
 * ProgressHandler as message 2 (ready) or 3 (failed), and the loading dialog stays up until then.
 * On the first play a Timer starts and polls the position every 100 ms, moving the seek bar and
 * sending message 1 to update the time text. Dragging the seek bar pauses those updates, and
 * releasing it seeks the player. onDestroy cancels the timer, releases the player and drops the
 * handler.
 */
package com.nortetor.ip360.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;

import app.util.ToastUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecordDetailActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Shared by the prepare thread, the timer thread and the UI thread.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Timer progressTimer;
    private CheckBox playCheckBox;
    /**
     * Guards timer creation so only the first play schedules one; later pauses and resumes reuse
     * it.
     */
    private boolean needTimer = true;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private SimpleDateFormat timeFormat;
    private String location;
    private boolean seeking;// 是否在拖动
    private SeekBar progressSeekBar;
    private String mediaUrl;
    private String recordTime;
    private Map<String, String> requestHeaders;
    private int fileDurationSeconds;// 文件时长（秒）
    /**
     * Total length in milliseconds, taken from the player unless the intent gives a positive
     * duration in seconds.
     */
    private int durationMs;
    private ProgressHandler progressHandler;



    @Override
    public int getLayoutId() {
        return R.layout.activity_recorddetail;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void initData() {
        location = getIntent().getStringExtra("fileLocation");// 位置信息
        recordTime = getIntent().getStringExtra("time");// 采集时间

        progressHandler = new ProgressHandler(this);

        requestHeaders = new HashMap<String, String>();
        // Sent with every request made by setDataSource for the remote source.
        requestHeaders.put("referer", "https://service.example");

        mediaUrl = getIntent().getStringExtra("url");
        fileDurationSeconds = getIntent().getIntExtra("fileDuration", 0);
        // prepare() blocks until the remote source is ready, so it runs off the UI thread and
        // reports back only through the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mediaUrl != null) {
                    try {
                        Uri mediaUri = Uri.parse(mediaUrl);
                        mediaPlayer.setDataSource(RecordDetailActivity.this, mediaUri, requestHeaders);
                        mediaPlayer.prepare();
                        durationMs = mediaPlayer.getDuration();
                        // A positive intent duration overrides the player's: 95 seconds becomes
                        // 95000 ms, and message 1 later uses it as the point to stop playback.
                        if (fileDurationSeconds > 0) {
                            durationMs = fileDurationSeconds * 1000;
                        }
                        if (progressHandler != null) {
                            Message message = progressHandler.obtainMessage(2);
                            progressHandler.sendMessage(message);
                        }

                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                        e.printStackTrace();
                        // The source cannot be played: the loading dialog closes and the user is told.
                        if (progressHandler != null) {
                            progressHandler.sendEmptyMessage(3);
                        }
                    }
                }

            }
        }).start();
        showLoading("");

    }

    @Override
    public void initViews() {

        LinearLayout locationParent = (LinearLayout) findViewById(R.id.mRecordDetailLocationParent);
        LinearLayout timeParent = (LinearLayout) findViewById(R.id.mRecordDetailTimeParent);
        TextView locationTv = (TextView) findViewById(R.id.mRecordDetailLocation);
        TextView timeTv = (TextView) findViewById(R.id.mRecordDetailTime);

        if (!TextUtils.isEmpty(location)) {
            locationParent.setVisibility(View.VISIBLE);
            locationTv.setText(location);
        }
        if (!TextUtils.isEmpty(recordTime)) {
            timeParent.setVisibility(View.VISIBLE);
            timeTv.setText(recordTime);
        }

        playCheckBox = (CheckBox) findViewById(R.id.btn_start);
        currentTimeText = (TextView) findViewById(R.id.tv_current);
        totalTimeText = (TextView) findViewById(R.id.tv_total);
        timeFormat = new SimpleDateFormat("");
        // Formatting a millisecond count as a date in GMT keeps the device's time zone from
        // shifting the elapsed time shown.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        progressSeekBar = (SeekBar) findViewById(R.id.sb_recorddetail);
        progressSeekBar.setOnSeekBarChangeListener(this);
        playCheckBox.setOnClickListener(this);
        // Play stays disabled until message 2 confirms the player is prepared.
        playCheckBox.setClickable(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                playCheckBox.setChecked(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    Log.i("====", "");
                } else {
                    if (needTimer) {
                        progressTimer = new Timer();
                        // Runs on the Timer's own thread with no delay and a 100 ms period; text
                        // updates go through the handler because views are changed on the UI
                        // thread.
                        progressTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // Skipping ticks while dragging keeps the timer from pulling the
                                // thumb back under the user's finger.
                                if (seeking) {
                                    return;
                                }
                                int progress = mediaPlayer.getCurrentPosition();
                                progressSeekBar.setProgress(progress);
                                if (progressHandler != null) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = progress;
                                    progressHandler.sendMessage(message);
                                }
                            }
                        }, 0, 100);
                        needTimer = false;
                    }
                    Log.i("====", "");
                    mediaPlayer.start();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the player is released, so no further ticks are scheduled.
        // Nulling the handler afterwards makes the background and timer threads skip sending.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer.isPlaying()) {
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek bar units are milliseconds because its max is set to durationMs.
        mediaPlayer.seekTo(seekBar.getProgress());
        seeking = false;
    }

    private static class ProgressHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep a destroyed activity alive.
         */
        private WeakReference<RecordDetailActivity> activityWeakReference;

        public ProgressHandler(RecordDetailActivity detailActivity) {
            activityWeakReference = new WeakReference<>(detailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordDetailActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    int progress = (int) msg.obj;
                    // Reached when playback runs past durationMs, for example position 95100
                    // against an intent duration of 95000.
                    if (progress > activity.durationMs) {
                        // Paused and rewound, not stopped: a stopped player would have to prepare
                        // its (remote) source again on the UI thread.
                        activity.mediaPlayer.pause();
                        activity.playCheckBox.setChecked(false);
                        activity.mediaPlayer.seekTo(0);

                    }
                    Log.i("===", "===" + progress + "=" + activity.durationMs);
                    // 获取当前播放的位置
                    activity.currentTimeText.setText(activity.timeFormat.format(progress));
                    break;
                // Enables play, shows the total length and sets the seek bar range to the duration
                // in milliseconds.
                case 2:
                    activity.dismissLoadingDialog();
                    activity.playCheckBox.setClickable(true);
                    activity.totalTimeText.setText(activity.timeFormat.format(activity.durationMs));
                    activity.progressSeekBar.setMax(activity.durationMs);
                    break;
                case 3:
                    activity.dismissLoadingDialog();
                    ToastUtil.show(activity, "音频无法播放");
                    break;
            }
        }
    }

}
