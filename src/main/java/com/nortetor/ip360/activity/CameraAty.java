/*
 * Runs a full-screen capture screen that takes photos or records video, depending on the "flag"
 * intent extra, and turns each capture into a DownloadInfo entry handed to PreserveFlow with the
 * file hash, location text and coordinates. onCreate reads the intent, starts the location lookup
 * and wires the controls to onClick. Photos go through takePicture, onTakePictureEnd and then
 * savePhoto or the preview screen; video goes through startRecording and stopRecording. Three
 * weak-reference handlers do the timed work on the main thread: LimitCheckHandler polls file size
 * and free space every 10 seconds, LocationHandler retries the lookup, and RecordStopHandler
 * performs a stop requested through AppPaths.handler. Capture times are serviceTime plus
 * ServerTime.now() seconds, and onResume closes the screen when that counter drifts from the wall
 * clock.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.linj.camera.view.CameraContainer;
import com.linj.camera.view.CameraView;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.ServiceTimeBean;
import com.nortetor.ip360.utils.appclean.CleanDialog;
import com.nortetor.ip360.utils.appclean.ScreenLockDialog;
import com.nortetor.ip360.utils.DateUtils;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.ForegroundHelper;
import com.nortetor.ip360.utils.LogUtils;
import com.nortetor.ip360.utils.PermissionChecker;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.location.LocationProvider;
import com.nortetor.ip360.view.ConfirmDialog;

import app.config.AppPaths;
import app.download.PreserveFlow;
import app.model.DownloadInfo;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.Logger;
import app.util.ToastUtil;

import app.timer.ServerTime;
import com.nortetor.ip360.utils.ScreenUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Implements TakePictureListener so cameraContainer.takePicture(this) reports the saved photo path
 * back to onTakePictureEnd, and OnClickListener so one switch in onClick serves the views
 * registered in onCreate.
 */
public class CameraAty extends Activity implements View.OnClickListener, CameraContainer.TakePictureListener {

    /**
     * File being recorded, set from cameraContainer.getRecordPath() only when startRecord
     * succeeds; LimitCheckHandler reads its size on each tick.
     */
    private File recordFile;
    private CameraContainer cameraContainer;
    private ImageButton shutterPhotoButton;
    private ImageView switchCameraButton;
    private ImageView flashButton;
    private ImageView settingButton;
    private ImageButton recordButton;
    private View emptyView;

    private TextView ignoreButton;
    private LinearLayout noAddressLayout;
    private RelativeLayout addressLayout;

    /**
     * Wall-clock time in ms of the last accepted shutter press; presses within 1000 ms of it are
     * ignored.
     */
    private long lastShutterTime = 0;
    private TextView addressTextView;
    private ProgressBar progressBar;
    /**
     * Size measured on a tick; on the first tick, 10 seconds into recording, it serves as the
     * bytes-per-10-seconds rate for the length estimate.
     */
    private long recordFileSize;
    /**
     * Estimated maximum recording length in minutes, set on the first tick; it stays 0 if that
     * tick finds no file or fails.
     */
    private long maxRecordTime;
    /**
     * 4 GiB cap, 4,294,967,296 bytes; the first three factors fit in int and the long literal
     * makes the last product a long.
     */
    private long maxRecordBytes = 4 * 1024 * 1024 * 1024l;
    /**
     * Wall-clock creation time in ms, paired with resumedTime so onResume can compare elapsed wall
     * seconds with elapsed ServerTime seconds.
     */
    private long createdTime;
    /**
     * ServerTime.now() taken in onCreate and never updated afterwards, so onResume always measures
     * from creation.
     */
    private int resumedTime;
    private PermissionChecker permissionChecker;
    private Dialog loadingDialog;
    /**
     * Checked in onCreate; if any is missing, a confirm dialog leads to the system prompt with
     * request code 1.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * True between a successful startRecord and stopRecording; it guards the back-key discard
     * dialog, the record button branch, the handler stops and onBackground.
     */
    private boolean isRecording = false;
    /**
     * Mode from the "flag" extra: "video" selects recording, any other value keeps the photo
     * layout. It also prefixes the event entries appended to AppPaths.logBuffer.
     */
    private String flag;
    /**
     * Base time in ms from the "serviceTime" extra, 0 when absent; capture times are serviceTime +
     * ServerTime.now() * 1000.
     */
    private Long serviceTime;
    private int recordHours;
    private int recordMinutes;
    private int recordSeconds;
    /**
     * Input to getHourText, getMinuteText and getSecondText, which split it into recordHours,
     * recordMinutes and recordSeconds as a side effect.
     */
    private int recordDurationSeconds;
    private ConfirmDialog confirmDialog;
    private String videoPath;
    private String rootPath = AppPaths.ip360Dir;
    // 时间
    private int recordTotalMinutes;
    /**
     * Address from the "loc" extra, replaced by each location callback; empty text or the literal
     * "nullnull" counts as no location throughout this class.
     */
    private String locationText;
    /**
     * Set by the ignore button; later empty results then keep the no-address banner hidden.
     */
    private boolean locationIgnored;
    private PreserveFlow recordRepository;
    /**
     * Recording start in ms, serviceTime + recordStartSecond * 1000; the video end time is this
     * plus the metadata duration, and addVideoRecord names the file from it.
     */
    private long startTime;

    /**
     * Coordinates as "longitude,latitude", from the "longlat" extra or the latest location
     * callback.
     */
    private String longLat;
    private LocationProvider locationClient;
    private ScreenLockDialog screenLockDialog;
    private CleanDialog cleanDialog;
    private FrameLayout screenLockParent;
    /**
     * ServerTime seconds at start and at a stop press; a stop is accepted only when they differ by
     * more than 2, so by at least 3.
     */
    private int recordStartSecond;
    private int recordStopSecond;
    private RecordStopHandler recordStopHandler;
    /**
     * Number of LimitCheckHandler runs since startRecording reset it; tickCount * 10 approximates
     * elapsed recording seconds.
     */
    private int tickCount;

    /**
     * Stops recording on any message, after showing a saving dialog. Clearing AppPaths.initialized
     * first sends stopRecording down the branch that skips the server call and preview and builds
     * the record straight from the file. The weak reference lets a finished activity be collected,
     * after which messages do nothing.
     */
    private static class RecordStopHandler extends Handler {
        private final WeakReference<CameraAty> activityRef;

        public RecordStopHandler(CameraAty activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraAty activity = activityRef.get();
            if (activity != null) {
                activity.showLoading("文件保存中");
                AppPaths.initialized = false;
                AppPaths.logBuffer.append(activity.flag + " -- crash-stop-record" + " -- " +
                        System.currentTimeMillis() + " --> ");
                activity.stopRecording();
            }
        }
    }

    /**
     * Enforces the size and space limits while recording. The first tick estimates the maximum
     * length from the first 10 seconds of file growth and shows it; later ticks, once 80% of that
     * length has passed, stop at 95% of maxRecordBytes; every tick stops when free space is 100
     * MiB or less.
     */
    private static class LimitCheckHandler extends Handler {
        private final WeakReference<CameraAty> activityRef;

        public LimitCheckHandler(CameraAty activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraAty activity = activityRef.get();
            if (activity != null) {
                // Reschedules itself before any check, so the loop survives exceptions;
                // stopRecording ends it by removing message 0, including this just-posted one.
                activity.limitHandler.sendEmptyMessageDelayed(0, 10 * 1000L);
                // 每 10 秒进行检测
                LogUtils.d(FileSizeUtils.getAvailableSize(activity) / 1024 / 1024 + "");
                activity.tickCount++;
                if (activity.tickCount == 1) {
                    // 第一次执行
                    if (activity.recordFile.exists()) {
                        try {
                            // The estimate divides the cap into 10-second chunks of this size and
                            // turns the chunks into minutes: a 40 MiB sample gives 4096 / 40 = 102
                            // chunks by integer division, 1020 s, 17 minutes. A zero size throws
                            // ArithmeticException, caught below, leaving maxRecordTime unchanged.
                            activity.recordFileSize = FileSizeUtils.getFileSize(activity.recordFile);
                            // 录制视频最多可以多长时间
                            activity.maxRecordTime = activity.maxRecordBytes / activity.recordFileSize * 10 / 60;
                            // 判断可用存储空间减100M是否小于4G
                            if (FileSizeUtils.getAvailableSize(activity) - 100 * 1024 * 1024 < activity.maxRecordBytes) {
                                // 说明录制视频大小会超出存储空间
                                activity.maxRecordTime = (FileSizeUtils.getAvailableSize(activity) - 100 * 1024 * 1024) / activity.recordFileSize * 10 / 60;
                            }
                            // When free space minus a 100 MiB reserve is below the cap, the
                            // estimate above uses that free space instead: 2 GiB free with the
                            // same 40 MiB sample gives (2048 - 100) / 40 = 48 chunks, 8 minutes.
                            LogUtils.d("录制时长====" + activity.recordFileSize + " == " + activity.maxRecordTime);
                            // Under an hour only minutes are shown: 17 gives "最长录制17分", while 125
                            // gives "最长录制2小时5分".
                            if (activity.maxRecordTime / 60 == 0) {
                                activity.limitTimeTextView.setText("最长录制" + activity.maxRecordTime % 60 + "分");
                            } else {
                                activity.limitTimeTextView.setText("最长录制" + activity.maxRecordTime / 60 + "小时" + activity.maxRecordTime % 60 + "分");
                            }
                            activity.limitTimeLayout.setVisibility(View.VISIBLE);
                            activity.limitHideImageView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ((activity.tickCount * 10) / 60f >= activity.maxRecordTime * 0.8) {
                    // 现在录制的时间以及超过了视频设置的时间的80%
                    try {
                        // Reached once elapsed minutes reach 80% of the estimate: with 17 minutes
                        // the threshold 13.6 is first met at tick 82 (820 s, about 13.67 minutes).
                        // With maxRecordTime still 0, every later tick reaches here and measures
                        // the file.
                        activity.recordFileSize = FileSizeUtils.getFileSize(activity.recordFile);
                        // 95% of 4 GiB is about 4,080,218,931 bytes; the stop applies only while
                        // still recording, and the return skips the free-space check below.
                        if (activity.recordFileSize >= activity.maxRecordBytes * 0.95) {
                            // 停止录制
                            if (activity.isRecording) {
                                AppPaths.logBuffer.append(activity.flag + " -- 4G-stop-record" + " -- " +
                                        System.currentTimeMillis() + " --> ");
                                activity.stopRecording();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every tick, including the first; the available size is divided twice by
                // 1024 to compare in MiB, so 100 MiB or less stops a running recording.
                if (FileSizeUtils.getAvailableSize(activity) / 1024 / 1024 <= 100 && activity.isRecording) {
                    // 100M空间不足,停止录制
                    AppPaths.logBuffer.append(activity.flag + " -- limitSize-stop-record" + " -- " +
                            System.currentTimeMillis() + " --> ");
                    activity.stopRecording();
                }
            }
        }
    }

    private LimitCheckHandler limitHandler;

    private LocationHandler locationHandler;

    /**
     * Re-runs fetchLocation for any message; fetchLocation posts message 1 after an empty result,
     * and the ignore button removes it.
     */
    private static class LocationHandler extends Handler {
        private final WeakReference<CameraAty> activityRef;

        public LocationHandler(CameraAty activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraAty activity = activityRef.get();
            if (activity != null) {
                activity.fetchLocation();
            }
        }
    }

    /**
     * Starts the location provider and updates the address banner from its callback. An empty or
     * "nullnull" address posts another attempt in 5000 ms, so lookups repeat until one yields text
     * or the pending retry is removed by the ignore button or onDestroy. onCreate also calls it
     * directly.
     */
    private void fetchLocation() {

        locationClient.start(getApplicationContext(), new com.nortetor.ip360.utils.location.LocationCallback() {

            @Override
            public void onLocation(String address, Double latitude, Double longitude, String province, String cityCode) {
                locationText = address;
                // Longitude comes first; the photo and video record builders pass this string
                // unchanged to setLongLat.
                longLat = longitude + "," + latitude;
                progressBar.setVisibility(View.GONE);
                Logger.log(locationText);
                if (StringUtils.isEmpty(locationText) || "nullnull".equals(locationText)) {
                    locationHandler.sendEmptyMessageDelayed(1, 5000);
                    if (locationIgnored) {
                        noAddressLayout.setVisibility(View.GONE);
                    } else {
                        noAddressLayout.setVisibility(View.VISIBLE);
                    }
                    addressLayout.setVisibility(View.INVISIBLE);
                } else {
                    noAddressLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.VISIBLE);
                    addressTextView.setVisibility(View.VISIBLE);
                    addressTextView.setText(" 取证地点：" + locationText);
                }
            }
        });
    }

    private LinearLayout limitTimeLayout;
    private TextView limitTimeTextView;
    private ImageView limitHideImageView;
    private ImageView closeImageView;
    private View headerBar;

    /**
     * Only a running video recording asks before discarding; in every other case back closes the
     * screen at once.
     */
    @Override
    public void onBackPressed() {
        if (flag.equals("video") && isRecording) {
            showDiscardDialog("是否确定放弃录像？");
        } else {
            finish();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_ignore:
                noAddressLayout.setVisibility(View.GONE);
                locationHandler.removeMessages(1);
                locationIgnored = true;
                break;
            case R.id.btn_shutter_camera:
                long s = System.currentTimeMillis();
                // A press within 1000 ms of the last accepted one is ignored, so presses at t and
                // t + 800 ms take one picture.
                if (s <= lastShutterTime + 1000) {
                    return;
                }
                lastShutterTime = s;
                // emptyView covers the preview until onResume hides it, and the shutter stays
                // unclickable until the photo is saved, the preview opens or onResume runs.
                emptyView.setVisibility(View.VISIBLE);
                shutterPhotoButton.setClickable(false);
                cameraContainer.takePicture(this);
                AppPaths.logBuffer.append(flag + " -- takePic" + " -- " +
                        System.currentTimeMillis() + " --> ");
                break;
            case R.id.btn_shutter_record:
                if (!isRecording) {
                    // Without a usable location the user must confirm the warning before recording
                    // starts.
                    if (!StringUtils.isEmpty(locationText) && !"nullnull".equals(locationText)) {
                        startRecording();
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(this);
                        confirmDialog.setMessage("未获取到取证位置，继续取证的话对证据有效性产生影响，确认继续吗？");
                        confirmDialog.setConfirmText("确认");
                        confirmDialog.setConfirmListener(() -> startRecording());
                        confirmDialog.show();
                    }
                } else {
                    recordStopSecond = ServerTime.now();
                    // After an accepted stop the button stays unclickable until onResume
                    // re-enables it; a stop within 2 ServerTime seconds only shows a toast and
                    // recording goes on.
                    if ((recordStopSecond - recordStartSecond) > 2) {
                        AppPaths.logBuffer.append(flag + " -- click-stop-record" + " -- " +
                                System.currentTimeMillis() + " --> ");
                        stopRecording();
                        recordButton.setClickable(false);
                    } else {
                        ToastUtil.show(this, "录像时间过短");
                    }
                }
                break;
            case R.id.btn_switch_camera:
                cameraContainer.switchCamera();
                //前置摄像头隐藏闪光灯按钮
                if (cameraContainer.getIsFrontCamera()) {
                    flashButton.setVisibility(View.GONE);
                } else {
                    flashButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_flash_mode:
                // 开启或关闭闪光灯
                if (cameraContainer.getFlashMode() == CameraView.FlashMode.ON) {
                    // Each press moves one step around the cycle ON → OFF → AUTO → TORCH → ON and
                    // sets the matching icon.
                    cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
                    flashButton.setImageResource(R.drawable.flash01_icon);
                } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                    cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
                    flashButton.setImageResource(R.drawable.flash03_icon);
                } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
                    cameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
                    flashButton.setImageResource(R.drawable.flash04_icon);
                } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                    cameraContainer.setFlashMode(CameraView.FlashMode.ON);
                    flashButton.setImageResource(R.drawable.flash02_icon);
                }
                break;
            case R.id.btn_setting:
                startActivity(new Intent(CameraAty.this, PhotoSettingActivity.class));
                break;
            case R.id.ll_limit_time:
                limitTimeLayout.setVisibility(View.INVISIBLE);
                limitHideImageView.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_limit_hide:
                limitTimeLayout.setVisibility(View.VISIBLE);
                limitHideImageView.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_camera_close:
                finish();
                break;
            case R.id.mScreenLockParent:
                // The lock dialog is created once and reused; its confirm listener is replaced on
                // every tap and opens a new CleanDialog each time.
                if (screenLockDialog == null) {
                    screenLockDialog = new ScreenLockDialog(this);
                }
                screenLockDialog.setListener(new ScreenLockDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        cleanDialog = new CleanDialog(CameraAty.this);
                        cleanDialog.show();
                        screenLockDialog.dismiss();
                    }
                });
                screenLockDialog.show();
                break;
        }
    }

    /**
     * Sets up in order: background listener, the three handlers, window flags before
     * setContentView, the permission prompt, intent extras and the first location request, then
     * view lookup and mode-specific layout. The handlers must exist before fetchLocation, since an
     * empty result posts to locationHandler. cameraContainer receives serviceTime and rootPath
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app goes to the background while recording, the video is closed and recorded at once,
        // stamped with startTime plus its metadata duration. Missing duration metadata makes
        // parseLong throw.
        ForegroundHelper.getInstance().addListener(this,
                new ForegroundHelper.Listener() {
                    @Override
                    public void onBackground() {
                        if (!isRecording) {
                            return;
                        }
                        String videoPath = cameraContainer.stopRecord(CameraAty.this);
                        // pauseTime is only filled if no pause was seen; after the record reaches
                        // PreserveFlow, the thread waits 2 s before exiting the whole app.
                        if (pauseTime == 0) {
                            pauseTime = ServerTime.now();
                        }
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        retr.setDataSource(videoPath);
                        long duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        long date = startTime + duration;
                        addVideoRecord(date, duration, videoPath);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        com.blankj.utilcode.util.AppUtils.exitApp();
                    }
                });
        recordStopHandler = new RecordStopHandler(this);
        limitHandler = new LimitCheckHandler(this);
        locationHandler = new LocationHandler(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recordRepository = new PreserveFlow(this);
        permissionChecker = new PermissionChecker(MyApplication.getInstance());
        // Shown before the extras are read; confirming passes request code 1 to the system
        // permission prompt while setup continues.
        if (permissionChecker.needsPermissions(PERMISSIONS)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle("温馨提示");
            confirmDialog.setMessage("" + getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的媒体权限，" + AppPaths.promptText6);
            confirmDialog.setConfirmText("确定");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(CameraAty.this, PERMISSIONS, 1);
                }
            });
            confirmDialog.show();
        }
        flag = getIntent().getStringExtra("flag");
        // With no serviceTime extra the base is 0 and capture times count only ServerTime seconds.
        serviceTime = getIntent().getLongExtra("serviceTime", 0);
        locationText = getIntent().getStringExtra("loc");
        longLat = getIntent().getStringExtra("longlat");
        locationClient = new com.nortetor.ip360.utils.location.LocationProviderFactory().createProvider(0);
        fetchLocation();
        headerBar = findViewById(R.id.camera_header_bar);
        cameraContainer = findViewById(R.id.container);
        cameraContainer.setServerTime(serviceTime);
        shutterPhotoButton = findViewById(R.id.btn_shutter_camera);
        recordButton = findViewById(R.id.btn_shutter_record);
        switchCameraButton = findViewById(R.id.btn_switch_camera);
        flashButton = findViewById(R.id.btn_flash_mode);
        settingButton = findViewById(R.id.btn_setting);
        emptyView = findViewById(R.id.empty_view);

        noAddressLayout = findViewById(R.id.camera_no_address);
        addressLayout = findViewById(R.id.camera_address);
        ignoreButton = findViewById(R.id.camera_ignore);
        addressTextView = findViewById(R.id.camera_address_tv);
        progressBar = findViewById(R.id.camera_progressbar);

        ignoreButton.setOnClickListener(this);
        shutterPhotoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
        ScreenUtils.setFullScreen(this);

        flashButton.setImageResource(R.drawable.flash02_icon);

        switchCameraButton.setOnClickListener(this);
        limitTimeLayout = findViewById(R.id.ll_limit_time);
        limitTimeTextView = findViewById(R.id.tv_limit_time);
        limitHideImageView = findViewById(R.id.iv_limit_hide);
        limitHideImageView.setOnClickListener(this);
        limitTimeLayout.setOnClickListener(this);
        closeImageView = findViewById(R.id.btn_camera_close);
        closeImageView.setOnClickListener(this);
        screenLockParent = findViewById(R.id.mScreenLockParent);
        screenLockParent.setOnClickListener(this);
        cameraContainer.setRootPath(rootPath);
        // Video mode sizes the preview at 1280:720 of the screen width, so 1080 px wide gives 1080
        // * 1280 / 720 = 1920 px high; it hides the photo controls and header and shows the
        // screen-lock area.
        if (flag.equals("video")) {//视频适配显示比例,全面屏
            RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams) cameraContainer.getLayoutParams();
            int width = MyApplication.getInstance().getScreenWidth();
            int screenRadio = 1280;

            cameraParams.height = (int) (width * screenRadio / 720f);
            cameraContainer.setLayoutParams(cameraParams);
            cameraContainer.setFlag(flag);

            switchCameraButton.setVisibility(View.INVISIBLE);
            shutterPhotoButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            headerBar.setVisibility(View.GONE);

            screenLockParent.setVisibility(View.VISIBLE);
            cameraContainer.switchMode(0);
        } else {
            recordButton.setVisibility(View.GONE);
            screenLockParent.setVisibility(View.GONE);
        }
        // Baselines for the drift check in onResume, taken together so both counters start at the
        // same moment.
        resumedTime = ServerTime.now();
        createdTime = System.currentTimeMillis();
        AppManager.getInstance().addActivity(this);
    }

    /**
     * Removes pending messages and nulls each handler so no tick, retry or stop runs after the
     * screen is gone, then stops the location provider.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordStopHandler != null) {
            recordStopHandler.removeCallbacksAndMessages(null); // 移除所有 Callbacks 和 Messages
            recordStopHandler = null;
        }
        if (limitHandler != null) {
            limitHandler.removeCallbacksAndMessages(null); // 移除所有 Callbacks 和 Messages
            limitHandler = null;
        }
        if (locationHandler != null) {
            locationHandler.removeCallbacksAndMessages(null); // 移除所有 Callbacks 和 Messages
            locationHandler = null;
        }
        locationClient.stop();
    }

    /**
     * ServerTime seconds when a recording screen was paused or stopped, 0 otherwise; a nonzero
     * value makes onResume call stopRecording, and openVideoPreview or the file-record branch
     * reset it.
     */
    private int pauseTime;

    /**
     * Marks the pause only while recording and blocks the record button until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRecording) {
            pauseTime = ServerTime.now();
            recordButton.setClickable(false);
        }
    }

    /**
     * The screen stays only when ServerTime seconds and wall seconds since creation differ by less
     * than 5: with 100 wall seconds, 96 to 104 stays, while 95 or 105 finishes.
     */
    @Override
    protected void onResume() {
        emptyView.setVisibility(View.GONE);
        int elapsedTime = ServerTime.now() - resumedTime;
        int normalTime = (int) ((System.currentTimeMillis() - createdTime) / 1000);
        //服务器计时与系统计时相差5秒及以上，退出
        if (elapsedTime > normalTime - 5) {
            if (elapsedTime >= normalTime + 5) {
                finish();
            }
        } else {
            finish();
        }
        // In video mode a pause seen while recording leads to stopRecording here, which keeps the
        // pauseTime already set.
        if (flag.equals("video")) {
            if (pauseTime != 0) {
                stopRecording();
            }
        }
        shutterPhotoButton.setClickable(true);
        recordButton.setClickable(true);
        super.onResume();
    }

    /**
     * Called by cameraContainer with the saved photo path. The auto-save preference decides
     * between preserving the photo here and handing it, with location and capture time, to
     * PhotoPreAct; serviceTime 1,000,000 and 30 ServerTime seconds give a capture time of
     * 1,030,000 ms.
     */
    @Override
    public void onTakePictureEnd(String path) {

        boolean isAutoPreserve = (boolean) SpUtils.get(this, "IP360_user_key", "is_photo_auto_save", 1);
        int mRealtime = ServerTime.now();
        long captureTime = serviceTime + mRealtime * 1000L;
        if (isAutoPreserve) {
            savePhoto(path, captureTime);
        } else {
            Intent intent = new Intent(CameraAty.this, PhotoPreAct.class);
            intent.putExtra("loc", locationText);
            intent.putExtra("longlat", longLat);
            intent.putExtra("type", "photo");
            intent.putExtra("filepath", path);
            intent.putExtra("date", captureTime);
            startActivity(intent);
            shutterPhotoButton.setClickable(true);
        }

    }

    /**
     * Hashes the file on a worker thread, then builds the record and hides the loading dialog on
     * the UI thread. When encodeFile returns null nothing is recorded, the dialog stays up and the
     * shutter stays unclickable.
     */
    private void savePhoto(String path, long time) {
        showLoading("正在保存...");
        new Thread() {
            public void run() {
                super.run();
                String hash = FileUtils.encodeFile(path);
                if (hash != null) {
                    runOnUiThread(() -> {
                        addPhotoRecord(path, time, hash);
                        dismissLoading();
                    });
                }
            }
        }.start();
    }

    /**
     * Fills a photo entry: business type 50001, no duration, minutes fixed at 1, size from
     * FileSizeUtils.convert rounded to a whole number, and the given hash; it then calls
     * startPreserve and re-enables the shutter.
     */
    private void addPhotoRecord(String path, long date, String hash) {
        DownloadInfo entity = new DownloadInfo();
        File file = new File(path);
        double fileSize = FileSizeUtils.convert(file.length(), 1);
        String formatDate = DateUtils.format(new Date(date),
                "yyyy-MM-dd HH:mm:ss");
        entity.setFileName(file.getName());
        entity.setFilePath(file.getAbsolutePath());
        entity.setDuration(null);
        entity.setFileSize(Math.round(fileSize) + "");
        entity.setBusinessType(50001);
        entity.setRecordTime(formatDate);
        // Missing or "nullnull" location text is stored as a fixed placeholder message; both video
        // builders use the same rule.
        if (StringUtils.isEmpty(locationText) || locationText.equals("nullnull")) {
            entity.setLocation("无法获取位置信息");
        } else {
            entity.setLocation(locationText);
        }
        // Key and id are read from the RsaInfo preferences on every record, so each capture uses
        // the values stored at that moment.
        entity.setPriKey((String) SpUtils.get(CameraAty.this, "RsaInfo", "priKey", 0));
        entity.setRsaId((Integer) SpUtils.get(CameraAty.this, "RsaInfo", "rsaId", 2));
        entity.setLongLat(longLat);
        entity.setMinutes(1);
        entity.setFileHash(hash);
        recordRepository.startPreserve(entity);
        shutterPhotoButton.setClickable(true);
    }

    /**
     * Builds a video entry from a known duration in ms, hashing on the calling thread; only the
     * background path in onCreate calls it. The file name is startTime in the pattern
     * yyyyMMdd_HHmmss plus ".mp4", not the recorded file's own name.
     */
    private void addVideoRecord(long date, long duration, String path) {
        long fileSize = 0;
        File file = new File(path);
        try {
            fileSize = FileSizeUtils.getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPaths.logBuffer.append("50003" + " -- " + path + "-size:" + fileSize + " -- " +
                System.currentTimeMillis() + " --> ");
        // Seconds truncate, so 3,725,900 ms gives 3725 s.
        long seconds = duration / 1000;
        recordDurationSeconds = (int) seconds;
        // The getters must run before the minute total below, because they set recordHours,
        // recordMinutes and recordSeconds; 3725 s yields "01:02:05".
        StringBuilder sb = new StringBuilder();
        sb.append(getHourText()).append(":").append(getMinuteText()).append(":")
                .append(getSecondText());

        // 时间
        if (recordSeconds > 0) {
            // A partial minute rounds up: 01:02:05 gives 63 minutes, 01:02:00 gives 62.
            recordTotalMinutes = recordHours * 60 + recordMinutes + 1;
        } else {
            recordTotalMinutes = recordHours * 60 + recordMinutes;
        }

        String formatDate = DateUtils.format(new Date(date),
                "yyyy-MM-dd HH:mm:ss");

        DownloadInfo entity = new DownloadInfo();
        // Formatted with the device's default locale and time zone.
        String fileName = String.format("%s.mp4", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new java.util.Date(startTime)));
        entity.setFileName(fileName);
        entity.setFilePath(path);
        entity.setFileSize(fileSize + "");
        entity.setDuration(sb.toString().trim());
        entity.setBusinessType(50003);
        entity.setRecordTime(formatDate);
        if (StringUtils.isEmpty(locationText) || locationText.equals("nullnull")) {
            entity.setLocation("无法获取位置信息");
        } else {
            entity.setLocation(locationText);
        }
        entity.setPriKey((String) SpUtils.get(CameraAty.this, "RsaInfo", "priKey", 0));
        entity.setRsaId((Integer) SpUtils.get(CameraAty.this, "RsaInfo", "rsaId", 2));
        entity.setLongLat(longLat);
        entity.setMinutes(recordTotalMinutes);
        entity.setFileHash(FileUtils.encodeFile(path));
        // Videos go to begin, while photos use startPreserve.
        recordRepository.begin(entity);
    }

    /**
     * 根据视频文件生成录像存证记录
     *
     * @param time     拍攝時間
     * @param filePath 視頻文件路徑。
     */
    private void addVideoRecordFromFile(long time, String filePath) {
        // time is the capture time in milliseconds since the epoch, as passed by
        // stopRecording. Unlike addVideoRecord, the file's own name is kept.
        long fileSize = 0;
        File file = new File(filePath);
        try {
            fileSize = FileSizeUtils.getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPaths.logBuffer.append("50003" + " -- " + filePath + "-size:" + fileSize + " -- " +
                System.currentTimeMillis() + " --> ");
        // The metadata duration is parsed as a double and divided by 1000, so 3,725,900 ms becomes
        // 3725 s after truncation; a file without duration metadata makes the parse throw.
        String duration;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(filePath);
        duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long seconds = (long) (Double.parseDouble(duration) / 1000f);
        recordDurationSeconds = (int) seconds;
        StringBuilder sb = new StringBuilder();
        sb.append(getHourText()).append(":").append(getMinuteText()).append(":")
                .append(getSecondText());
        // 时间
        if (recordSeconds > 0) {
            // Same round-up of a partial minute as in addVideoRecord.
            recordTotalMinutes = recordHours * 60 + recordMinutes + 1;
        } else {
            recordTotalMinutes = recordHours * 60 + recordMinutes;
        }

        String formatDate = DateUtils.format(new Date(time),
                "yyyy-MM-dd HH:mm:ss");

        // The entity is complete except for the hash, which is set and handed to PreserveFlow only
        // after hashing finishes; the file's own name is kept.
        DownloadInfo entity = new DownloadInfo();
        entity.setFileName(file.getName());
        entity.setFilePath(filePath);
        entity.setFileSize(fileSize + "");
        entity.setDuration(sb.toString().trim());
        entity.setBusinessType(50003);
        entity.setRecordTime(formatDate);
        if (StringUtils.isEmpty(locationText) || locationText.equals("nullnull")) {
            entity.setLocation("无法获取位置信息");
        } else {
            entity.setLocation(locationText);
        }
        entity.setPriKey((String) SpUtils.get(CameraAty.this, "RsaInfo", "priKey", 0));
        entity.setRsaId((Integer) SpUtils.get(CameraAty.this, "RsaInfo", "rsaId", 2));
        entity.setLongLat(longLat);
        entity.setMinutes(recordTotalMinutes);
        // A long video takes long to hash, so it is hashed off the UI thread.
        new Thread() {
            public void run() {
                super.run();
                String hash = FileUtils.encodeFile(filePath);
                // Both the hash assignment and begin run back on the UI thread; a null hash is
                // passed through as is.
                runOnUiThread(() -> {
                    entity.setFileHash(hash);
                    recordRepository.begin(entity);
                });
            }
        }.start();
    }

    /**
     * Hands the stopped video to PhotoPreAct with location and time, and clears pauseTime so the
     * next onResume does not call stopRecording again.
     */
    private void openVideoPreview(long date, String filePath) {
        Intent intent = new Intent(CameraAty.this, PhotoPreAct.class);
        intent.putExtra("loc", locationText);
        intent.putExtra("longlat", longLat);
        intent.putExtra("type", "video");
        intent.putExtra("filepath", filePath);
        intent.putExtra("date", date);
        startActivity(intent);
        pauseTime = 0;
    }

    /**
     * On confirm the screen finishes, recording stops and the returned file is deleted on a worker
     * thread, so no record is created. Cancelling leaves recording running, and a touch outside
     * dismisses the dialog.
     */
    private void showDiscardDialog(String hint) {
        confirmDialog = new ConfirmDialog(CameraAty.this);
        confirmDialog.setMessage(hint);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                finish();
                videoPath = cameraContainer.stopRecord(CameraAty.this);
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            FileUtils.delete(videoPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Refuses to start with 100 MiB or less free, so 99 MiB only shows a toast. Otherwise it
     * resets the tick counter, fixes the start time and starts the camera; the icon, recordFile
     * and limit loop are set only when startRecord reports success. AppPaths.initialized and
     * AppPaths.handler are set either way, so a later message to RecordStopHandler runs its stop
     * path.
     */
    private void startRecording() {
        if (FileSizeUtils.getAvailableSize(CameraAty.this) / 1024 / 1024 <= 100) {
            // 100M空间不足
            AppPaths.logBuffer.append(flag + " -- 内存不足" + " -- " +
                    System.currentTimeMillis() + " --> ");
            ToastUtil.show(CameraAty.this, "内存不足");
        } else {
            AppPaths.logBuffer.append(flag + " -- click-start-record" + " -- " +
                    System.currentTimeMillis() + " --> ");
            tickCount = 0;
            recordStartSecond = ServerTime.now();
            startTime = serviceTime + recordStartSecond * 1000L;
            isRecording = cameraContainer.startRecord();
            if (isRecording) {
                recordButton.setBackgroundResource(R.drawable.begin_icon);
                recordFile = new File(cameraContainer.getRecordPath());
                // The first size check comes 10 s from now, only for a recording that started.
                // tickCount restarts so that first tick measures this recording.
                limitHandler.sendEmptyMessageDelayed(0, 10 * 1000L);
            }
            AppPaths.initialized = true;
            AppPaths.handler = recordStopHandler;
        }
    }

    /**
     * Cancels the limit loop, stops the camera and takes the end time as startTime plus the
     * metadata duration. With AppPaths.initialized set it queries the server through ApiClient and
     * opens the preview with the server time or the computed one; otherwise it builds the record
     * directly from the file.
     */
    private void stopRecording() {
        limitHandler.removeMessages(0);
        final String videoPath = cameraContainer.stopRecord(CameraAty.this);
        isRecording = false;
        recordButton.setClickable(false);
        recordButton.setBackgroundResource(R.drawable.photograph_icon);
        if (pauseTime == 0) {
            pauseTime = ServerTime.now();
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(videoPath);
        // A file without duration metadata makes parseLong throw here, before either branch runs.
        long duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        long time = startTime + duration;
        if (AppPaths.initialized) {
            ApiClient.getInstance().send(new ResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    openVideoPreview(time, videoPath);
                }

                @Override
                public void onSuccess(int statusCode, String rawResponse, ApiResponse parsedResponse) {
                    ServiceTimeBean bean = (ServiceTimeBean) parsedResponse;
                    // Only a non-empty response whose code equals 401 supplies a time; a
                    // getServesTime of 0, any other code, or a failure falls back to the computed
                    // end time.
                    if (!ResponseUtils.isEmpty(bean) && bean.getCode() == 401) {
                        ServiceTimeBean.SystemTime data = bean.getDatas();
                        long date = data.getServesTime();
                        if (date == 0) {
                            date = time;
                        }
                        openVideoPreview(date, videoPath);
                    } else {
                        openVideoPreview(time, videoPath);
                    }
                }
            });
            AppPaths.logBuffer.append("50003" + " -- " + videoPath + " -- " +
                    System.currentTimeMillis() + " --> ");
        } else {
            // Without initialized, the record is created from the file at once, with no preview;
            // pauseTime is cleared so the next onResume does not stop again.
            addVideoRecordFromFile(time, videoPath);
            pauseTime = 0;
        }
    }

    /**
     * 得到自定义的progressDialog
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        // Inflates the loading layout with the message; the dialog is returned cancelable, and
        // showLoading turns that off.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(true);// 可用“返回键”取消
        loadingDialog.setContentView(v);// 设置布局
        return loadingDialog;
    }

    /**
     * Stores the whole hours in recordHours as a side effect; 3725 s gives 1, padded to "01", and
     * values of 10 or more are shown as is.
     */
    public CharSequence getHourText() {
        recordHours = recordDurationSeconds / 3600;
        return recordHours < 10 ? "0" + recordHours : String.valueOf(recordHours);
    }

    /**
     * Minutes within the hour: 3725 / 60 = 62, 62 % 60 = 2, shown as "02".
     */
    public CharSequence getMinuteText() {
        recordMinutes = recordDurationSeconds / 60 % 60;
        return recordMinutes < 10 ? "0" + recordMinutes : String.valueOf(recordMinutes);
    }

    /**
     * Remaining seconds, 3725 % 60 = 5, shown as "05"; any nonzero value makes the minute total
     * round up.
     */
    public CharSequence getSecondText() {
        recordSeconds = recordDurationSeconds % 60;
        return recordSeconds < 10 ? "0" + recordSeconds : String.valueOf(recordSeconds);
    }

    /**
     * loading对话框
     */
    public void showLoading(String text) {
        // Nothing happens once the activity is finishing. The dialog is built once, so its text
        // stays that of the first call; later calls only re-show it, keep it non-cancelable and
        // install a key listener that always returns false, so back does not dismiss it.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(this, text);
        }
        loadingDialog.setCancelable(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (loadingDialog.isShowing()) {

                    }
                }
                return false;
            }
        });
    }

    /**
     * Skipped once the activity is finishing; otherwise a showing dialog is hidden and kept for
     * reuse by showLoading.
     */
    public void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
