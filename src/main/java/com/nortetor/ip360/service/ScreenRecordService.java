/*
 * Records the screen to an MP4 file as a foreground service, then turns the finished file into a
 * signed database record. onStartCommand reads the capture settings from the intent, builds the
 * MediaProjection, prepares the MediaRecorder and mirrors the screen into its surface through a
 * VirtualDisplay, then starts recording at once or after 2 s. While recording, a one-second Timer
 * drives TimerHandler on the main thread to update the overlay clock, enforce the optional time
 * limit and watch file growth and free storage. A check 10 s after start estimates the longest
 * possible recording. The ForegroundHelper stop callback stops capture and calls saveRecord, while
 * onDestroy releases the recorder, projection, display, wake lock and overlays and may open the
 * preview screen.
 */
package com.nortetor.ip360.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.APPScreenRecordActivity;
import com.nortetor.ip360.activity.PhotoPreAct;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.utils.DateUtils;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.ForegroundHelper;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.appclean.AppCleanFlags;

import app.timer.ServerTime;
import app.config.AppPaths;
import app.db.RecordDao;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadInfo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenRecordService extends Service {
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * Projection result code and data from the start intent; createProjection hands both to
     * MediaProjectionManager, so they must be set before it runs.
     */
    private int resultCode;
    private Intent projectionData;
    /**
     * Requested capture size in pixels, default 720 by 1280. setupRecorder and
     * createVirtualDisplay swap the pair in landscape, and width * 3 * height sets the bit rate.
     */
    private int videoWidth;
    private int videoHeight;
    private int screenDensity;
    private boolean audioEnabled;
    private long serviceTime;
    private String filePath;
    private String location;
    private String longLat;
    private Surface recorderSurface;
    /**
     * Clock view in the non-touchable overlay. It is assigned only by addToucherView, so it stays
     * null without overlay permission, and onDestroy tests it to decide whether that overlay must
     * be removed.
     */
    TextView recordTimeView;
    private Timer timer;
    /**
     * Seconds counted by TimerHandler since the timer started; compared with limitTime on each
     * tick and reset to 0 by message 1.
     */
    private int elapsedSeconds;
    /**
     * True only when the overlays were added in onCreate. startTimer is called only when this is
     * true, so without overlay permission there is no clock, no time limit and no file-growth
     * check.
     */
    private boolean overlayShown;
    private TimerHandler timerHandler;
    private RecordStartHandler startHandler;
    /**
     * Optional limit in seconds (default 30), enforced by TimerHandler only while the timer runs.
     */
    private boolean limitEnabled;
    private int limitTime;
    /**
     * When true, recording is started 2000 ms later by RecordStartHandler instead of inside
     * onStartCommand.
     */
    private boolean delayStart;
    private File recordFile;
    private LimitTimeHandler limitHandler;
    // LimitTimeHandler 处理消息的次数
    private int limitCheckCount;
    /**
     * Size ceiling of 4 GiB (4,294,967,296 bytes) that LimitTimeHandler divides by the first 10 s
     * of output to estimate the maximum duration.
     */
    private long maxFileBytes = 4L * 1024 * 1024 * 1024;
    /**
     * Bytes written during the first 10 s of recording; the divisor of the duration estimate.
     */
    private long fileSizeBytes;
    /**
     * Estimated longest recording, held in minutes, shown in the limit overlay.
     */
    private long maxDurationSec;
    private LinearLayout limitLayout;
    private ImageView hideButton;
    private TextView limitText;
    /**
     * Set once TimerHandler has taken the shared wake lock, so that later ticks skip acquiring it
     * again.
     */
    private Boolean wakeLockAcquired = false;
    private Configuration currentConfig;

    // 上次读取到的文件大小（用于检测是否停录）
    private long lastFileSize = -1;
    /**
     * Latest size read by readFileSize. It is compared with lastFileSize, whose -1 start keeps the
     * first read from ever matching, and it keeps its old value when a read throws.
     */
    private long recordedSize;
    /**
     * Keeps the low-storage toast to at most one showing per service instance.
     */
    private boolean lowStorageWarned = false;

    /**
     * The service is only started, never bound; returning null refuses any binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            }
        }
    } // onConfigurationChanged

    /**
     * Sets up everything that does not depend on the start intent: the stop callback, handlers,
     * overlays and foreground notification. The handlers must exist before onStartCommand, which
     * posts messages to them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The stop callback clears the recorder's error listener, stops and resets the recorder,
        // stops the projection, then calls saveRecord, which ends by exiting the app.
        ForegroundHelper.getInstance().register(this, new ForegroundHelper.Listener() {
            @Override
            public void onStopRecord() {
                if (mediaRecorder != null) {
                    mediaRecorder.setOnErrorListener(null);
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                }

                if (mediaProjection != null) {
                    mediaProjection.stop();
                    mediaProjection = null;
                }

                saveRecord();

            }
        });
        // 初始化Handler
        limitHandler = new LimitTimeHandler(this);
        startHandler = new RecordStartHandler(this);
        // Created on the main thread in onCreate, so its messages, including those sent from the
        // Timer thread, are handled on the main looper where views may be changed.
        timerHandler = new TimerHandler(this);

        // 添加悬浮窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the overlays need the draw-over-other-apps permission; without it
            // overlayShown stays false.
            if (Settings.canDrawOverlays(this)) {
                addToucherView();
                overlayShown = true;
            }
        } else {
            addToucherView();
            overlayShown = true;
        }

        // From API 26 a notification channel is created and the service is promoted to the
        // foreground; tapping the notification opens APPScreenRecordActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("com.nortetor.service",
                    "com.example.service.screenRecorder", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.nortetor.service");
            builder.setSmallIcon(R.drawable.tubiao);
            builder.setContentTitle(getResources().getString(com.umeng.umzid.R.string.app_name));
            builder.setContentText("录屏取证中...");
            builder.setWhen(System.currentTimeMillis());
            Intent intent = new Intent(this, APPScreenRecordActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            startForeground(0x64, notification);
        }
    }

    /**
     * Teardown runs in this order: wake lock, virtual display, recorder, projection, then the
     * timer and handlers, then the overlay windows, and finally the optional preview.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed service records nothing: closing the app's screens later must not stop and save again.
        ForegroundHelper.getInstance().unregister(this);

        // The wake lock lives on MyApplication and is shared with setupRecorder and TimerHandler;
        // it is released only if it is currently held.
        if (MyApplication.getInstance().wakeLock != null && MyApplication.getInstance().wakeLock.isHeld())
            MyApplication.getInstance().wakeLock.release();

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.stop();
            mediaRecorder.reset();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (overlayShown) {
            // 通知 TimerHandler 重置计时并取消计时器
            if (timerHandler != null) timerHandler.sendEmptyMessage(1);
        }
        // Cancelling the Timer stops further ticks from being scheduled; ticks already queued on
        // the handler are dropped just below.
        if (timer != null) timer.cancel();

        if (timerHandler != null) {
            // Removing all callbacks and messages drops pending ticks. timerHandler becomes null
            // here and nowhere else, which is the case startTimer's task tests for.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
        // Dropping the pending delayed start means a service destroyed within the 2 s delay never
        // starts the recorder.
        if (startHandler != null) {
            startHandler.removeCallbacksAndMessages(null);
            startHandler = null;
        }
        // recordTimeView is non-null only if addToucherView ran, so it gates removal of
        // toucherLayout; timeLayout is tested for the same reason.
        if (recordTimeView != null) {
            windowManager.removeView(toucherLayout);
        }
        if (timeLayout != null) {
            windowManager.removeView(timeLayout);
        }

        // AppCleanFlags.showPreview decides whether the preview screen opens. It is set back to
        // true below, so clearing it suppresses the preview for this one destroy only.
        if (AppCleanFlags.showPreview) {
            ApiClient.getInstance().getAccountStatus(50005, 1, new ResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // When the status request fails, the time is built locally from serviceTime
                    // plus the ServerTime offset in seconds, converted to milliseconds. For
                    // example, a start of 1000 ms with an offset of 3 s gives 4000.
                    long date = serviceTime + ServerTime.getOffsetSeconds() * 1000L;
                    Intent intent = new Intent(ScreenRecordService.this, PhotoPreAct.class);
                    intent.putExtra("loc", ScreenRecordService.this.location);
                    intent.putExtra("longlat", ScreenRecordService.this.longLat);
                    intent.putExtra("type", "video");
                    intent.putExtra("evidenceType", 50005);
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("date", date);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onSuccess(int s, String errorInfo, ApiResponse response) {

                    // On success, the preview opens only when the bean is non-empty, its code is
                    // 200 and its status is 1, and it carries the server time from the response
                    // instead of the local estimate. In every other case nothing is shown.
                    AccountStatusBean bean = (AccountStatusBean) response;
                    if (!ResponseUtils.isEmpty(bean)) {
                        if (bean.getCode() == 200) {
                            if (bean.getDatas().getStatus() == 1) {
                                Long date = bean.getDatas().getServesTime();
                                Intent intent = new Intent(ScreenRecordService.this, PhotoPreAct.class);
                                intent.putExtra("loc", ScreenRecordService.this.location);
                                intent.putExtra("longlat", ScreenRecordService.this.longLat);
                                intent.putExtra("type", "video");
                                intent.putExtra("evidenceType", 50005);
                                intent.putExtra("filepath", filePath);
                                intent.putExtra("date", date);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                        }

                    }
                }
            });

        }
        AppCleanFlags.showPreview = true;
        stopForeground(true);
    }

    /**
     * Reads the capture settings from the intent and builds the pipeline in a fixed order:
     * projection, callback, recorder (whose prepare yields the surface), then the virtual display
     * that draws into that surface.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // serviceTime falls back to the current time when the extra is absent; it becomes the
        // record's createTime and the base of the preview date.
        serviceTime = intent.getLongExtra("serviceTime", System.currentTimeMillis());
        resultCode = intent.getIntExtra("code", -1);
        projectionData = intent.getParcelableExtra("data");
        videoWidth = intent.getIntExtra("width", 720);//获取视频宽度
        videoHeight = intent.getIntExtra("height", 1280);//获取视频高度
        screenDensity = intent.getIntExtra("density", 1);//获取屏幕密度
        intent.getIntExtra("quality", 1);//获取视频清晰度
        audioEnabled = intent.getBooleanExtra("audio", false);//获取音频是否开启
        Log.i("尺寸", "====" + videoWidth + "*" + videoHeight);
        limitEnabled = intent.getBooleanExtra("limit", false);//获取是否设置限制
        limitTime = intent.getIntExtra("limitTime", 30);
        delayStart = intent.getBooleanExtra("delay", false);//获取是否延迟启动
        // filePath has no default; it is the recorder output, the file whose size is watched and
        // the path stored in the database.
        filePath = intent.getStringExtra("filePath");//文件存储位置
        filePath.substring(filePath.lastIndexOf("/") + 1);
        location = intent.getStringExtra("loc");//获取地址位置
        longLat = intent.getStringExtra("longlat");//经纬度
        // 创建媒体投影
        mediaProjection = createProjection();
        // From API 34 a callback must be registered before the projection's virtual display is created.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // 配置 MediaRecorder
        setupRecorder();
        // 创建虚拟显示
        virtualDisplay = createVirtualDisplay();

        // Both branches run the same start steps: start the recorder, post the 10 s limit check,
        // and start the timer if the overlays exist. RecordStartHandler repeats these steps for
        // the delayed case, so a change to one path belongs in the other.
        if (delayStart) {
            //延迟 2 秒启动
            if (startHandler != null) {
                startHandler.sendEmptyMessageDelayed(1, 2000);
            }
        } else {
            // 开始录制
            mediaRecorder.start();
            //十秒检测写入
            if (limitHandler != null) {
                limitHandler.sendEmptyMessageDelayed(0, 10000);
            }
            if (overlayShown) {
                startTimer();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so onStartCommand never runs again without the projection extras.
        return START_NOT_STICKY;
    }

    // 创建MediaProjection（截屏，就需要创建一个MediaProjection）
    private MediaProjection createProjection() {
        // 通过MediaProjectionManager创建一个MediaProjection对象
        return ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(resultCode, projectionData);
    }

    // 配置 MediaRecorder
    @SuppressLint({"WrongConstant", "InvalidWakeLockTag", "WakelockTimeout"})
    private void setupRecorder() {
        // 1. 创建媒体录制者Recorder
        mediaRecorder = new MediaRecorder();
        // 2. 调用Recorder.setAudioSource,选择音频源 //setAudioSource(诊断系统中的音频源):MediaRecorder.AudioSource.MIC 麦克风
        if (audioEnabled)
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 3. 调用Recorder.setVideoSource,选择视频源,设置一个Surface作为预览的输入源 //setVideoSource(诊断系统中的视频源):MediaRecorder.VideoSource.SURFACE 录屏
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        // 4. 调用Recorder.setOutputFormat,设置输出格式 //setOutputFormat(指定的输出格式):MediaRecorder.OutputFormat.MPEG_4
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 6. 调用Recorder.setOutputFile,设置输出文件(比如：输出的文件名) //setOutputFile(指定的路径)
        recordFile = new File(filePath);
        // recordFile points at the same path; LimitTimeHandler and readFileSize measure it while
        // recording runs.
        mediaRecorder.setOutputFile(filePath);
        // 7. 调用Recorder.setVideoSize,设置视频分辨率(比如：尺寸大小720P)
        currentConfig = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = currentConfig.orientation; //获取屏幕方向
        // currentConfig is stored here and read again by createVirtualDisplay, so setupRecorder
        // must run first. In landscape both swap width and height so the recorder and display
        // sizes match; for example, 720x1280 becomes 1280x720.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mediaRecorder.setVideoSize(videoHeight, videoWidth);
        } else {
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
        }

        // 8. 调用Recorder.setVideoFrameRate,设置视频录制的帧数(比如：帧率30fps)     //setVideoFrameRate(低于30)
        // 9. 调用Recorder.setVideoEncodingBitRate,设置视频编码比特率      //setVideoEncodingBitRate(视频清晰度)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audioEnabled)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Bit rate grows with the capture area: 720 * 3 * 1280 = 2,764,800 bits per second with
        // the defaults.
        mediaRecorder.setVideoEncodingBitRate(videoWidth * 3 * videoHeight);
        mediaRecorder.setVideoFrameRate(30);

        // If prepare throws, the exception is only printed and recorderSurface stays null, so the
        // virtual display is then created without a surface.
        try {//进入准备状态
            // 10. 调用Recorder.prepare，进入准备状态
            mediaRecorder.prepare();
            // 11. 调用surface = Recorder.getSurface(),返回一个Surface自己
            recorderSurface = mediaRecorder.getSurface();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        // The FULL_WAKE_LOCK is created once and kept on MyApplication, then acquired each time
        // setupRecorder runs; onDestroy releases it if it is held.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            if (MyApplication.getInstance().wakeLock == null)
                MyApplication.getInstance().wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
            MyApplication.getInstance().wakeLock.acquire();
        }
    }

    /**
     * Assigned in addToucherView and reused by addLimitOverlay and onDestroy; addLimitOverlay is
     * called only after it is assigned.
     */
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    LinearLayout toucherLayout;
    FrameLayout timeLayout;
    /**
     * Shared by both touch listeners: the time of the last ACTION_DOWN and whether the last
     * gesture counted as a drag.
     */
    private long tapDownTime;
    private boolean dragged;

    /**
     * Adds the touchable limit window at the right edge, four fifths of the way down the screen.
     * It holds a hint text and a hide button that toggle each other, and both can be dragged.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addLimitOverlay() {
        WindowManager.LayoutParams timeParams = new WindowManager.LayoutParams();
        //类型
        int version = Build.VERSION.SDK_INT;
        // The window type depends on the platform: TYPE_APPLICATION_OVERLAY from API 26,
        // TYPE_PHONE on API 25 and TYPE_SYSTEM_ALERT below that.
        if (version >= Build.VERSION_CODES.O) {
            timeParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (version > Build.VERSION_CODES.N) {
                timeParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                timeParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        //设置效果为背景透明
        timeParams.format = PixelFormat.RGBA_8888;
        //设置flags
        timeParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 设置窗口初始停靠位置.
        timeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        timeParams.x = 0;
        // For a 1920 px tall screen, y = 1920 * 4 / 5 = 1536 pixels from the top.
        timeParams.y = ScreenUtils.getScreenHeight() * 4 / 5;
        //设置悬浮窗口长宽数据
        timeParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        timeParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        timeLayout = (FrameLayout) LayoutInflater.from(getApplication()).inflate(R.layout.toucherlayout_time, null);
        windowManager.addView(timeLayout, timeParams);
        timeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        limitLayout = timeLayout.findViewById(R.id.ll_limit_time);
        limitText = timeLayout.findViewById(R.id.tv_limit_time);
        hideButton = timeLayout.findViewById(R.id.iv_limit_hide);
        // A tap and a drag are told apart by press length. An UP arriving within
        // ViewConfiguration.getTapTimeout() calls performClick and the listener returns false; a
        // longer press counts as a drag and returns true.
        limitLayout.setOnTouchListener((v, event) -> {
            if (v == null || event == null) {
                return false;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    tapDownTime = System.currentTimeMillis();
                    dragged = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Gravity is RIGHT, so x counts from the right edge and is taken as ScreenUtils.getScreenWidth()
                    // minus the finger's raw X.
                    timeParams.x = (int) (ScreenUtils.getScreenWidth() - event.getRawX());
                    timeParams.y = (int) event.getRawY();
                    windowManager.updateViewLayout(timeLayout, timeParams);
                    break;

                case MotionEvent.ACTION_UP:
                    //从按下到抬起小于点击超时时间时判断为点击,否则不响应点击事件
                    if ((System.currentTimeMillis() - tapDownTime) < ViewConfiguration.getTapTimeout()) {
                        v.performClick();
                        dragged = false;
                    } else {
                        dragged = true;
                    }
                    // 这里是移动后相应UP事件
                    if (ScreenUtils.getScreenWidth() != 0) {
                        // After every gesture x goes back to 0, so the window snaps to the right
                        // edge while keeping the dragged y.
                        timeParams.x = 0;
                        windowManager.updateViewLayout(timeLayout, timeParams);
                    }
                    // 拖拽后加停靠事件
                    break;
            }

            return dragged;

        });
        // Same handling as limitLayout, applied to the hide button. On a 1080 px wide screen with
        // the finger at raw X 900, x becomes 180, the window's distance from the right edge.
        hideButton.setOnTouchListener((v, event) -> {
            if (v == null || event == null) {
                return false;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    tapDownTime = System.currentTimeMillis();
                    dragged = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    timeParams.x = (int) (ScreenUtils.getScreenWidth() - event.getRawX());
                    timeParams.y = (int) event.getRawY();
                    windowManager.updateViewLayout(timeLayout, timeParams);
                    break;

                case MotionEvent.ACTION_UP:
                    //从按下到抬起小于点击超时时间时判断为点击,否则不响应点击事件
                    if ((System.currentTimeMillis() - tapDownTime) < ViewConfiguration.getTapTimeout()) {
                        v.performClick();
                        dragged = false;
                    } else {
                        dragged = true;
                    }
                    // 这里是移动后相应UP事件
                    if (ScreenUtils.getScreenWidth() != 0) {
                        timeParams.x = 0;
                        windowManager.updateViewLayout(timeLayout, timeParams);
                    }
                    // 拖拽后加停靠事件
                    break;
            }
            return dragged;
        });
        // Tapping the button shows the hint for 5000 ms, then hides it and shows the button again.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limitLayout.setVisibility(view.VISIBLE);
                hideButton.setVisibility(view.GONE);
                limitLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (limitLayout != null) {
                            limitLayout.setVisibility(view.GONE);
                            hideButton.setVisibility(view.VISIBLE);
                        }
                    }
                }, 5000);
            }
        });
        // Tapping the hint hides it at once and brings the button back.
        limitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limitLayout.setVisibility(view.GONE);
                hideButton.setVisibility(view.VISIBLE);
            }
        });


    }

    /**
     * Adds the clock window at the top right: 300 by 50 pixels, one twentieth of the screen height
     * down. FLAG_NOT_TOUCHABLE lets touches pass through to whatever lies beneath. It also assigns
     * windowManager, which addLimitOverlay needs, so it calls that method last.
     */
    private void addToucherView() {

        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) (getApplication().getSystemService(Context.WINDOW_SERVICE));
        //类型
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (version > Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        //设置效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置flags
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 设置窗口初始停靠位置.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.x = 0;
        // For a 1920 px tall screen, this is 1920 / 20 = 96 pixels from the top.
        layoutParams.y = ScreenUtils.getScreenHeight() / 20;
        //设置悬浮窗口长宽数据
        layoutParams.width = 300;
        layoutParams.height = 50;
        toucherLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.toucherlayout, null);
        toucherLayout.setGravity(Gravity.RIGHT);
        windowManager.addView(toucherLayout, layoutParams);
        toucherLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        recordTimeView = toucherLayout.findViewById(R.id.imageButton1);
        addLimitOverlay();
    }

    // 创建虚拟显示
    private VirtualDisplay createVirtualDisplay() {
        // Mirrors the screen into recorderSurface with AUTO_MIRROR, at the recorder's size and the
        // given density, swapping the sizes in landscape exactly as setupRecorder does.
        if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mediaProjection.createVirtualDisplay("-- demo-SR-Service --",
                    videoHeight, videoWidth, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorderSurface, null, null);

        } else {
            return mediaProjection.createVirtualDisplay("-- demo-SR-Service --",
                    videoWidth, videoHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorderSurface, null, null);
        }
    }

    /**
     * Whole seconds of the saved video. getHours, getMinutes and getSeconds split it into the
     * three fields below as a side effect.
     */
    private int totalSeconds;

    private int hoursValue;

    private int minutesValue;

    private int secondsValue;
    /**
     * Duration in minutes, rounded up whenever seconds remain; stored on the record.
     */
    private int totalMinutes;
    String secondsText;
    String minutesText;
    String hoursText;
    String timeText;
    /**
     * Runs the delayed start. It holds the service only weakly, so the pending 2 s message does
     * not keep a destroyed service alive, and it does nothing once the service has been collected.
     */
    private static class RecordStartHandler extends Handler {
        private final WeakReference<ScreenRecordService> serviceRef;

        public RecordStartHandler(ScreenRecordService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScreenRecordService service = serviceRef.get();
            if (service != null) {
                // 开始录制
                service.mediaRecorder.start();
                //十秒检测写入
                if (service.limitHandler != null) {
                    service.limitHandler.sendEmptyMessageDelayed(0, 10000);
                }
                if (service.overlayShown) {
                    service.startTimer();
                }
            }
        }
    }

    /**
     * Handles the one-second ticks. Message 0 updates the clock, checks the time limit and the
     * storage warning, then advances elapsedSeconds; any other message resets the count and
     * cancels the timer. Every message first takes the wake lock once, then samples the file size
     * on even seconds.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<ScreenRecordService> serviceRef;

        public TimerHandler(ScreenRecordService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @SuppressLint("InvalidWakeLockTag")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScreenRecordService service = serviceRef.get();
            if (service != null) {
                if (!service.wakeLockAcquired) {
                    PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                    if (pm != null) {
                        if (MyApplication.getInstance().wakeLock == null)
                            MyApplication.getInstance().wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
                        // Reference counting is switched off before acquiring, so however often
                        // acquire is called, a single release frees the lock.
                        MyApplication.getInstance().wakeLock.setReferenceCounted(false);
                        MyApplication.getInstance().wakeLock.acquire();
                        service.wakeLockAcquired = true;
                    }
                }
                // 每隔2s读取一次文件大小
                if (service.elapsedSeconds % 2 == 0) {
                    service.lastFileSize = service.readFileSize();
                }
                if (msg.what == 0) {
                    service.recordTimeView.setText(service.formatElapsed(service.elapsedSeconds));
                    // elapsedSeconds is checked before it is incremented, so with limitTime 30 the
                    // stop comes on the tick that shows 00:00:31, about 31 s in.
                    if (service.limitEnabled
                            && service.elapsedSeconds > service.limitTime) {
                        service.stopSelf();
                    }
                    // 剩余容量不足且还没提示过 → 提示一次
                    if (!service.lowStorageWarned &&
                            FileSizeUtils.getAvailableSize(service) - 123289600L <= 500 * 1024 * 1024L) {
                        ToastUtils.showLong("内存不足，请注意使用");
                        service.lowStorageWarned = true;
                    }
                    service.elapsedSeconds++;
                } else {
                    // Message 1 comes from onDestroy.
                    service.elapsedSeconds = 0;
                    // 安全地取消计时器
                    if (service.timer != null) {
                        service.timer.cancel();
                    }
                }
            }
        }

    }

    /**
     * Formats seconds as zero-padded HH:MM:SS. For example, 3725 gives 5 s, 62 total minutes, 2
     * minutes and 1 hour, so "01:02:05". Hours are not capped, so 360000 s shows as "100:00:00".
     */
    private String formatElapsed(int time) {
        int second = time % 60;
        int totalMin = time / 60;
        int minute = totalMin % 60;
        int hour = totalMin / 60;

        secondsText = "" + second;
        minutesText = "" + minute;
        hoursText = "" + hour;
        if (second < 10) {
            secondsText = "0" + second;
        }
        if (minute < 10) {
            minutesText = "0" + minute;
        }
        if (hour < 10) {
            hoursText = "0" + hour;
        }
        timeText = hoursText + ":" + minutesText + ":" + secondsText;
        return timeText;
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // Schedules the tick with no initial delay and a 1000 ms period on the Timer's own thread.
        // The task only posts message 0, so the view work happens on the handler's main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 在子线程中使用timerHandler发送消息
                if (timerHandler != null) {
                    timerHandler.sendEmptyMessage(0);
                } else {
                    // 如果timerHandler为null，在当前线程准备Looper并重新创建
                    Looper.prepare();
                    // With timerHandler null, the task binds a new handler to the timer thread's
                    // own looper; Looper.loop() then keeps this run from returning until that
                    // looper quits.
                    timerHandler = new TimerHandler(ScreenRecordService.this);
                    Looper.loop();
                }
            }
        }, 0, 1000);
    }

    /**
     * Handles the check posted 10 s after recording starts. Work is done only when limitCheckCount
     * is 1 and the file exists. It uses the bytes written in those 10 s to estimate how many
     * minutes fit under 4 GiB, or under free space less 100 MiB when that is smaller, and shows
     * the result in the limit overlay for 5 s.
     */
    private static class LimitTimeHandler extends Handler {
        private final WeakReference<ScreenRecordService> serviceRef;

        public LimitTimeHandler(ScreenRecordService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScreenRecordService service = serviceRef.get();
            if (service != null) {
                service.limitCheckCount++;
                if (service.limitCheckCount == 1 && service.recordFile.exists()) {
                    try {
                        service.fileSizeBytes = FileSizeUtils.getFileSize(service.recordFile);
                        // The number of 10 s chunks that fit, times 10, divided by 60 gives
                        // minutes. With 20 MiB written: 4294967296 / 20971520 = 204, and 204 * 10
                        // / 60 = 34 minutes. A zero-byte file makes the division throw
                        // ArithmeticException, which the catch absorbs, so no hint appears.
                        service.maxDurationSec = (service.maxFileBytes / service.fileSizeBytes) * 10 / 60;//以分钟计算
                        // Free space less 100 MiB (104,857,600 bytes) replaces the 4 GiB ceiling
                        // when it is the smaller of the two.
                        if ((FileSizeUtils.getAvailableSize(service) - 100 * 1024 * 1024) < service.maxFileBytes) {
                            service.maxDurationSec = ((FileSizeUtils.getAvailableSize(service) - 100 * 1024 * 1024) / service.fileSizeBytes) * 10 / 60;
                        }
                        // Below 60 minutes only minutes are shown, as 34 minutes in the example
                        // above; 130 minutes is shown as 2 hours 10 minutes.
                        if (service.maxDurationSec / 60 == 0)
                            service.limitText.setText("最长录制" + service.maxDurationSec % 60 + "分");
                        else
                            service.limitText.setText("最长录制" + service.maxDurationSec / 60 + "小时" + service.maxDurationSec % 60 + "分");
                        service.limitLayout.setVisibility(View.VISIBLE);
                        service.hideButton.setVisibility(View.INVISIBLE);
                        // After 5000 ms the hint is hidden and the button is shown again, the same
                        // toggle the overlay's own click handlers perform.
                        service.limitLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (service != null) {
                                    service.limitLayout.setVisibility(View.INVISIBLE);
                                    service.hideButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 读取文件大小；与上一次读取的大小相等 ⇒ 认为录制已停止，结束服务
     */
    private long readFileSize() {
        try {
            recordedSize = FileSizeUtils.getFileSize(recordFile);
            // 如果文件大小与上一次相同，说明 MediaRecorder 已停写
            if (recordedSize == lastFileSize) {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A size read that throws also stops the service.
            stopSelf();
        }
        return recordedSize;
    }

    /**
     * Builds the database record for the finished file: size, duration from the video metadata,
     * creation time from serviceTime, location, RSA data from SpUtils, file hash, and a signature
     * over name, time, location and hash. The record is inserted only if signing does not throw,
     * because both calls share one try. It finishes by sleeping 2000 ms on the calling thread and
     * exiting the app.
     */
    private void saveRecord() {
        File file = new File(filePath);
        long size = 0;
        try {
            // A failed size read leaves size at 0, which is still logged and stored.
            size = FileSizeUtils.getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPaths.logBuffer.append("50005 -- " + filePath + "-size:" + size + " -- " + System.currentTimeMillis() + " --> ");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = null;
        long durationMs = 0l;
        retriever.setDataSource(filePath);

        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A missing duration leaves durationMs at 0, which gives "00:00:00" and 0 minutes.
        if (duration != null) {
            durationMs = Long.parseLong(duration);
        }
        LogUtils.i("-----", "durationStr--" + durationMs);

        totalSeconds = (int) (durationMs / 1000);

        StringBuilder sb = new StringBuilder();
        // The getters fill hoursValue, minutesValue and secondsValue as they run, so this line
        // must come before totalMinutes is computed. For example, 125,500 ms gives totalSeconds
        // 125 and "00:02:05", and the 5 leftover seconds round totalMinutes up to 3.
        sb.append(getHours()).append(":").append(getMinutes()).append(":").append(getSeconds());
        if (secondsValue > 0)
            totalMinutes = hoursValue * 60 + minutesValue + 1;
        else
            totalMinutes = (hoursValue * 60 + minutesValue);

        // createTime is the start time taken from the intent, formatted as yyyy-MM-dd HH:mm:ss.
        String createTime = DateUtils.format(new Date(serviceTime), "yyyy-MM-dd HH:mm:ss");
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileName(file.getName());
        downloadInfo.setFilePath(filePath);
        downloadInfo.setFileSize(size + "");
        downloadInfo.setDuration(sb.toString().trim());
        downloadInfo.setEvidenceType(50005);
        downloadInfo.setCreateTime(createTime);
        // An empty location, or the string "nullnull", is replaced by a fixed no-location text
        // before it enters the signature.
        if (StringUtils.isEmpty(location) || location.equals("nullnull")) {
            downloadInfo.setLocation("无法获取位置信息");
        } else {
            downloadInfo.setLocation(location);
        }
        downloadInfo.setPrivateKey((String) SpUtils.get(this, "RsaInfo", "priKey", 0));
        downloadInfo.setRsaId((Integer) SpUtils.get(this, "RsaInfo", "rsaId", 2));
        downloadInfo.setLongLat(longLat);
        downloadInfo.setDurationMinutes(totalMinutes);
        downloadInfo.setFileHash(FileUtils.getFileHash(filePath));

        // 生成sign
        String privateKey = downloadInfo.getPrivateKey();
        try {
            // The signed text is file name, creation time, location and file hash joined with no
            // separators, in that order.
            downloadInfo.setSign(FileUtils.sign(downloadInfo.getFileName() + downloadInfo.getCreateTime() + downloadInfo.getLocation() + downloadInfo.getFileHash(), privateKey));
            RecordDao.getInstance().insert(downloadInfo);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("xyz---Exception:" + e.getMessage());
        }
        try {
            // Blocks the calling thread for 2000 ms before AppUtils.exitApp closes the app.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AppUtils.exitApp();
    }


    /**
     * Each getter returns one two-digit part of totalSeconds and stores it in its field for
     * saveRecord's minute count; for example, 3725 gives seconds "05".
     */
    public CharSequence getSeconds() {
        secondsValue = totalSeconds % (60);
        if (secondsValue < 10) {
            return "0" + secondsValue;
        }
        return String.valueOf(secondsValue);
    }

    /**
     * Minutes within the hour, computed as (totalSeconds / 60) % 60; for example, 3725 gives 2,
     * returned as "02".
     */
    public CharSequence getMinutes() {
        minutesValue = ((totalSeconds / 60) % 60);
        if (minutesValue < 10) {
            return "0" + minutesValue;
        }
        return String.valueOf(minutesValue);
    }

    /**
     * Whole hours, not capped: 3725 / 3600 = 1, padded to "01", while 100 or more hours come back
     * unpadded.
     */
    public CharSequence getHours() {
        hoursValue = (totalSeconds / 3600);
        if (hoursValue < 10) {
            return "0" + hoursValue;
        }
        return String.valueOf(hoursValue);
    }


}
