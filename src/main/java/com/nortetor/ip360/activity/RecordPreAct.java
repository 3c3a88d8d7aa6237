/*
 * Previews a just-recorded audio file and lets the user discard it, submit it for preservation, or
 * open a details screen. initData reads the recording's metadata from the launching intent, starts
 * a background location lookup and a background file-hash computation, and prepares a MediaPlayer
 * on a worker thread. Both background results are written back into the same intent object that
 * the confirm button later forwards to LiveRecordPreActivity. During playback a 100 ms Timer
 * reports the player position to PlaybackHandler, which updates the time label and detects the end
 * of the track on the main thread. Save and continue build a DownloadInfo from the stored fields
 * and pass it to PreserveFlow, while cancel and confirmed discard delete the file in the
 * background.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.location.LocationCallback;
import com.nortetor.ip360.utils.location.LocationProvider;
import com.nortetor.ip360.utils.location.LocationProviderFactory;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import app.config.AppPaths;
import app.download.PreserveFlow;
import app.model.DownloadInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds playback state shared between the UI thread, the Timer thread and the preparing worker
 * thread, so fields such as durationMs, elapsedSeconds and isSeeking are read and written from
 * more than one thread.
 */
public class RecordPreAct extends BaseActivity implements OnClickListener, OnSeekBarChangeListener {

    private Button cancelButton;
    private Button saveButton;
    private Button continueButton;
    private Button confirmButton;

    private String fileName;
    private String longLat;
    private String date;
    private String location;
    private ConfirmDialog confirmDialog;
    private TextView timeText;
    private CheckBox playCheckBox;
    private SeekBar progressSeekBar;
    private Timer playTimer;           // 录音播放定时器
    /**
     * Created with the activity and released only in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();        //播放器
    private boolean isSeeking;          // 进度条是否正在拖动
    /**
     * Guards creation of playTimer so that only one Timer is scheduled however many times play is
     * pressed.
     */
    private boolean isFirstPlay = true;        //是否第一次播放
    private String audioUri;
    private Map<String, String> requestHeaders;        // 播放源请求头信息
    /**
     * Length in seconds taken from the intent; when positive it overrides the duration the player
     * reports.
     */
    private int fileDuration;
    private LocationProvider locator;
    private PlaybackHandler handler;
    private String fileHash;
    private String fileTime;
    private int minTime;
    private String filePath;
    private PreserveFlow uploadHelper;
    /**
     * The launching intent itself, which collects the hash and location extras and is reused to
     * start the details screen.
     */
    private Intent intent;
    private double fileSizeBytes;

    /**
     * 双位数
     */
    public CharSequence getHoursText() {
        // For example, elapsedSeconds 3725 gives hours 1 and "01"; the minute and second getters
        // below give "02" and "05", so the label reads "01:02:05".
        hours = elapsedSeconds / 3600;
        return hours < 10 ? "0" + hours : String.valueOf(hours);
    }

    /**
     * 双位数
     */
    public CharSequence getMinutesText() {
        // Dividing by 60 before taking the remainder keeps minutes in 0..59 once hours are split
        // off.
        minutes = (elapsedSeconds / 60) % 60;
        return minutes < 10 ? "0" + minutes : String.valueOf(minutes);
    }

    /**
     * 双位数
     */
    public CharSequence getSecondsText() {
        seconds = elapsedSeconds % 60;
        return seconds < 10 ? "0" + seconds : String.valueOf(seconds);
    }
    /**
     * 计数器
     */
    private int elapsedSeconds;
    /**
     * Scratch values recomputed by each getter call; they hold no state between calls.
     */
    private int hours;
    private int minutes;
    private int seconds;
    /**
     * Track length in milliseconds, used both as the seek bar maximum and as the end-of-playback
     * threshold.
     */
    private int durationMs;

    // 计数器发生改变时再改变界面显示
    private void updateTimeText(int currMillis) {
        // 避免界面重绘过于频繁
        if (currMillis / 1000 > elapsedSeconds) {
            // 更换
            elapsedSeconds = currMillis / 1000;
            // Only runs when the whole-second count has grown, e.g. 2500 ms with elapsedSeconds 1
            // moves it to 2, while 2900 ms afterwards changes nothing; a backward seek lowers
            // elapsedSeconds in onStopTrackingTouch so updates resume from there.
            timeText.setText(getHoursText() + ":" + getMinutesText() + ":" + getSecondsText());
        }
    }

    @Override
    public void initData() {
        intent = getIntent();
        handler = new PlaybackHandler(this);
        fileName = getIntent().getStringExtra("fileName");
        date = getIntent().getStringExtra("date");
        getIntent().getStringExtra("fileSize");
        minTime = getIntent().getIntExtra("mintime", 0);
        fileTime = getIntent().getStringExtra("fileTime");
        location = getIntent().getStringExtra("loc");
        longLat = getIntent().getStringExtra("longlat");
        fileSizeBytes = getIntent().getDoubleExtra("fileSize_B", 0.0);
        filePath = getIntent().getStringExtra("filePath");
        fileDuration = getIntent().getIntExtra("fileDuration", 0);

        // The provider's callback writes into intent, so intent must be assigned before
        // initLocation runs.
        LocationProviderFactory factory = new LocationProviderFactory();
        locator = factory.createProvider(0);
        initLocation();

        // Runs before uploadHelper exists; fileHash stays null until the hashing thread finishes.
        loadFileHash(filePath);
        uploadHelper = new PreserveFlow(this);

        // header 对象
        requestHeaders = new HashMap<>();
        // These headers go to MediaPlayer.setDataSource along with the URI.
        requestHeaders.put("referer", "https://media.example");

        audioUri = getIntent().getStringExtra("filePath");
        fileDuration = getIntent().getIntExtra("fileDuration", 0);
        // 启动子线程进行播放源设置
        new Thread(new Runnable() {
            // prepare() blocks until the source is ready, which is why it runs off the main
            // thread; if any exception is caught no message 2 is sent and the play box stays
            // unclickable.
            public void run() {
                // 判断播放源是否存在有效值
                if (audioUri != null) {
                    try {
                        // 将播放源 url 字符串转换为 uri 对象
                        Uri uri = Uri.parse(audioUri);
                        //为播放器设置播放源(context,url,header)
                        mediaPlayer.setDataSource(RecordPreAct.this, uri, requestHeaders);
                        //使播放器进入到准备状态
                        mediaPlayer.prepare();
                        //获取音频文件时长
                        durationMs = mediaPlayer.getDuration();
                        // For example, a fileDuration of 12 sets durationMs to 12000 regardless of
                        // what getDuration returned.
                        if (fileDuration > 0) {
                            durationMs = fileDuration * 1000;
                        }
                        //发送一个控制消息，使进度条的最大值为音频时长
                        Message message = handler.obtainMessage(2);
                        // 将消息放入到消息队列中，等待队列线程自动执行
                        handler.sendMessage(message);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows a loading dialog, then computes the hash on a new thread.
     */
    private void loadFileHash(final String path) {
        showLoadingWithTimeout("正在加载..." + path, 0);
        new Thread() {
            @Override
            public void run() {
                super.run();
                fileHash = FileUtils.getFileHash(path);
                if (fileHash != null) {
                    // The hash reaches the next screen only through these intent extras.
                    intent.putExtra("hashCode", fileHash);
                }
                // The loading dialog is dismissed whether or not a hash is returned.
                dismissLoadingDialog();
            }
        }.start();
    }

    private void initLocation() {
        locator.start(getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocation(String address, Double lat, Double lon, String province, String cityCode) {
                // Skips empty addresses and the literal string "nullnull", leaving the original
                // loc and longlat extras in place.
                if (!ResponseUtils.isEmpty(address) && !address.equals("nullnull")) {
                    // Only the intent extras change here; the location and longLat fields that
                    // submitRecord reads keep the values read at start-up.
                    intent.putExtra("loc", address);
                    // Longitude comes first, e.g. lon 113.2 and lat 23.1 give "113.2,23.1".
                    intent.putExtra("longlat", lon + "," + lat);
                }
            }
        });
    }

    /**
     * Assembles the preservation request entirely from fields captured in initData plus the key
     * data read through SpUtils, then hands it to PreserveFlow.
     */
    private void submitRecord() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileName(fileName);
        downloadInfo.setFilePath(filePath);
        // Rounds to whole bytes and stores the result as text, e.g. 1536.6 becomes "1537".
        downloadInfo.setFileSize(Math.round(fileSizeBytes) + "");
        downloadInfo.setBusinessType(50002);
        downloadInfo.setDate(date);
        downloadInfo.setFileTime(fileTime);
        downloadInfo.setLocation(location);
        downloadInfo.setPrivateKey((String) SpUtils.get(RecordPreAct.this, "RsaInfo", "priKey", 0));
        downloadInfo.setRsaId((Integer) SpUtils.get(RecordPreAct.this, "RsaInfo", "rsaId", 2));
        downloadInfo.setLongLat(longLat);
        downloadInfo.setMinTime(minTime);
        // May be null if the hashing thread has not yet finished.
        downloadInfo.setHashCode(fileHash);
        uploadHelper.startPreserve(downloadInfo);
    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity alive; what
     * 1 carries a player position in milliseconds, and what 2 signals that preparation finished.
     */
    private static class PlaybackHandler extends Handler {
        private final WeakReference<RecordPreAct> activityRef;

        public PlaybackHandler(RecordPreAct act) {
            this.activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RecordPreAct act = activityRef.get();
            if (act != null) {
                switch (msg.what) {
                    case 1:
                        // 处理计数器改变的消息--改变显示时间
                        int currPlayPs = (int) msg.obj;
                        act.updateTimeText(currPlayPs);
                        // 判断是否播放完毕
                        if (currPlayPs > act.durationMs) {
                            // 播放完毕后--stop
                            // 停止播放
                            act.mediaPlayer.stop();
                            act.playCheckBox.setChecked(false);
                            // 时间恢复为开始值
                            act.elapsedSeconds = 0;
                            act.timeText.setText("00:00:00");
                            try {
                                // 重新调用--prepare方法
                                act.mediaPlayer.prepare();
                                act.mediaPlayer.seekTo(0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        //设置clickable为true,表示控件可以点击
                        act.playCheckBox.setClickable(true);
                        //设置进度条的最大值为音频总时长
                        act.progressSeekBar.setMax(act.durationMs);
                        break;
                }
            }
        }
    }

    @Override
    public void initViews() {
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.btn_save);
        continueButton = findViewById(R.id.btn_continue);
        confirmButton = findViewById(R.id.confirm);
        timeText = findViewById(R.id.tv_record_time);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        playCheckBox = findViewById(R.id.btn_start);
        progressSeekBar = findViewById(R.id.sb_recordpaly);

        progressSeekBar.setOnSeekBarChangeListener(this);

        playCheckBox.setOnClickListener(this);
        // Stays unclickable until PlaybackHandler receives message 2 after a successful prepare.
        playCheckBox.setClickable(false);
        //音频播放完成监听，音频播放完成，重置按钮状态
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                playCheckBox.setChecked(false);
            }
        });
    }

    @Override
    protected void finishSelf() {
        // Routes the base class's close action through the same discard confirmation as the back
        // key.
        showDiscardDialog("是否确定放弃录音？");
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog("是否确定放弃录音？");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Re-recording: the file is deleted on a background thread while the activity
                // finishes immediately without waiting for it.
                MobclickAgent.onEvent(this, "tape_remake");
                AppPaths.logBuffer.append("50002 -- cancel -- " + System.currentTimeMillis() + " --> ");
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            FileUtils.deleteFile(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                finish();
                break;
            case R.id.btn_save:
                MobclickAgent.onEvent(this, "tape_svae");
                AppPaths.logBuffer.append("50002 -- save -- " + System.currentTimeMillis() + " --> ");
                submitRecord();
                // Save also closes the recording screen, whereas continue below submits without
                // closing it.
                AppManager.getInstance().finishActivity(LiveRecordImplementationActivity.class);
                finish();
                break;
            case R.id.btn_continue:
                MobclickAgent.onEvent(this, "tape_continue");
                AppPaths.logBuffer.append("50002 -- continue -- " + System.currentTimeMillis() + " --> ");
                submitRecord();
                finish();
                break;
            case R.id.confirm:
                MobclickAgent.onEvent(this, "tape_details");
                AppPaths.logBuffer.append("50002 -- confirm -- " + System.currentTimeMillis() + " --> ");
                // Forwards the same intent, now carrying the hashCode and any updated loc and
                // longlat extras.
                intent.setClass(RecordPreAct.this, LiveRecordPreActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishActivity(LiveRecordImplementationActivity.class);
                finish();
                break;
            case R.id.btn_start://播放开关
                // The check box acts as a play/pause toggle; pausing leaves the Timer running, so
                // it keeps reporting the unchanged position.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    if (isFirstPlay) {
                        //开启一个Timer，周期为100ms
                        playTimer = new Timer();
                        playTimer.schedule(new TimerTask() {
                            public void run() {
                                // 进度条在滑动，不需要控制进度
                                if (isSeeking) {
                                    return;
                                }
                                //当前音频进度位置
                                int curpos = mediaPlayer.getCurrentPosition();
                                //设置seek的进度位置
                                progressSeekBar.setProgress(curpos);
                                //定义消息并为消息设置值,和处理对象
                                Message message = new Message();
                                message.what = 1;
                                message.obj = curpos;
                                //把消息放入队列，让处理器进行处理
                                handler.sendMessage(message);
                            }
                        }, 0, 100);
                        isFirstPlay = false;
                    }
                    //开始播放
                    mediaPlayer.start();
                }
                break;
        }
    }

    /**
     * Builds a fresh dialog on each call; confirming deletes the recording in the background and
     * finishes, while dismissing keeps the activity open.
     */
    private void showDiscardDialog(String msg) {
        confirmDialog = new ConfirmDialog(this);

        confirmDialog.setMessage(msg);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            FileUtils.deleteFile(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            // Touching outside dismisses the dialog, which is treated as declining the discard.
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected void onDestroy() {
        //播放器的停止与释放
        if (playTimer != null) {
            // The Timer is cancelled before the player is released so its task stops querying the
            // player.
            playTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
        if (handler != null) {
            // Clears queued position and ready messages so none are handled after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        locator.stop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //当播放器不是正在播放时,计时器不处理事件
        if (!mediaPlayer.isPlaying()) {
            return;
        }
    }

    //音频播到某一位置取消播放控制 根据手指的动作判断是否改变播放进度
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //设置触摸标志,表示进度条被托动,音频不会跟着播放位置改变
        isSeeking = true;
    }

    //手指离开进度条时调用
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //设置相应的播放位置,从指定位置开始播放
        mediaPlayer.seekTo(seekBar.getProgress());
        //进度时间转换
        elapsedSeconds = seekBar.getProgress() / 1000;
        //清除触摸标志
        isSeeking = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the activity leaves the foreground also unchecks the toggle so the box
        // matches the player state on return.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playCheckBox.setChecked(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recordpreact;
    }

    @Override
    public String getTitleText() {
        return "录音取证";
    }
}
