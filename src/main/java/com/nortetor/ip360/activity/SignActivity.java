/*
 * Records a short video of the user through a camera preview, lets them replay it, takes a
 * signature drawn in PaintActivity, and uploads both files with form values received in the
 * launching Intent. initData copies the Intent extras into fields, initViews wires the views and
 * starts the camera preview, and onClick drives the flow through the recording, hasVideo and
 * hasSignature flags and the start button's label text. Two Handlers tick once per second: one
 * counts recording seconds and stops recording at 180, the other moves the seek bar during
 * playback. Commit uploads only when both files exist, and commitAgain picks one of two ApiClient
 * calls; the result dialog then closes the related screens.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.linj.camera.view.CameraContainer;
import com.linj.camera.view.CameraView;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.utils.DensityUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.CircleProgressBar;
import com.nortetor.ip360.view.ConfirmDialog;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.listener.ProgressListener;
import app.model.StatusEvent;
import app.util.Logger;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that one switch in onClick serves the signature image, the
 * start, play and restart layouts, and the commit button.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

    private ImageView signImage;
    private ImageView videoPic;
    private Button btnCommit;
    /**
     * The recorded video of this screen; restart sets it to null.
     */
    private String videoPath;
    /**
     * startRecord reports whether recording began, and stopRecord returns the path of the saved
     * video; files go under AppPaths.signFileDir.
     */
    private CameraContainer cameraContainer;
    /**
     * Counts completed one-second ticks of recordHandler while recording; every stop path resets
     * it to 0, and a manual stop needs it above 3.
     */
    private int recordSeconds;
    private TextView timeText;
    /**
     * Assigned only in onPreviewSize and shared by cameraContainer, videoView and videoPic so all
     * three get the same size; play, restart and onResume use it to restore the camera container
     * after playback shrank it.
     */
    private RelativeLayout.LayoutParams videoLayoutParams;
    /**
     * True from a successful startRecord until one of the three stop paths: manual stop, the
     * 180-second limit or onPause.
     */
    private boolean recording;
    /**
     * Together with hasSignature it decides both the commit button's background and whether a
     * commit click uploads anything.
     */
    private boolean hasVideo;
    private VideoView videoView;
    private RelativeLayout controlLayout;
    /**
     * Pixel heights of the camera preview and of the control box; onPreviewSize compares them to
     * centre the preview inside the box.
     */
    private int previewHeight;
    private int controlHeight;
    private ScrollView scrollView;
    private LinearLayout startLayout;
    private LinearLayout playLayout;
    private LinearLayout restartLayout;
    /**
     * Its text also serves as state: onClick treats the label "暂停" as "video is playing" and takes
     * the pause branch.
     */
    private TextView startText;
    private ImageView startIcon;
    private boolean hasSignature;


    /**
     * Static; it is set only from PaintActivity's result and never cleared here.
     */
    private static String paintPath;
    private SeekBar seekBar;
    private int currentPosition;
    /**
     * Read from the Intent with default 0; the value 1 selects submitSignatureAgain and the
     * resubmit routes in the result dialog.
     */
    private int commitAgain;
    private LinearLayout progressLayout;
    private CircleProgressBar progressBar;
    private TextView clickToSignText;
    /**
     * Defaults to 1 when the Intent has no such extra.
     */
    private int fenshu;
    private ConfirmDialog dialog;
    //备注
    private String remark;
    private String pkValue;
    private String notarName;
    private String receiver;
    private String currentAddress;
    private String receiverName;
    private String receiverCardId;
    private String receiverPhoneNum;
    private String receiverEmail;
    private String infoLiveBodyPath;
    private String informLiveBodyPath;
    //户籍所在地
    private String householdRegister;
    private String askLiveBodyPath;
    private String securityNumber;

    private String applyPhoneNumber;
    private String postName;
    private String postNumber;
    private String postAddress;

    /**公证员id*/
    private int notarUserId;

    private int notaryId;
    private int certificateUse;
    private int certificateType;
    private int sourceType;
    private int isSub;

    /**
     * When true, the result dialog's cancel button returns to HomeActivity and closes every other
     * screen.
     */
    private boolean notarFlag;

    // 播放时每秒刷新进度条；what 不为 0 时停止刷新并隐藏进度条
    private Handler playbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 0 is one playback tick; any other what stops the ticking.
            if (msg.what == 0) {
                // playbackTicks counts ticks since the controls were last shown, so they hide on
                // the tick that finds it at 3. Example: a tap on the video sets it to 0, ticks
                // leave it at 1, 2, 3, and the next tick with 3 hides startLayout and shows the
                // seek bar, about four seconds after the tap.
                if (playbackTicks > 2 && videoView.isPlaying()) {
                    startLayout.setVisibility(View.INVISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                }
                playbackTicks++;
                // The what == 0 message reposts itself every second, so the refresh only ends
                // through removeMessages(0), which pausing does, or a message with a nonzero what,
                // which completion sends one second after the end; play starts it again.
                playbackHandler.sendEmptyMessageDelayed(0, 1000);
                // VideoView positions are in milliseconds, and onPrepared sets the seek bar
                // maximum to the duration in milliseconds, so progress and position use the same
                // units.
                currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
            } else {
                // Clears any queued tick so the self-reposting loop ends, then hides and rewinds
                // the seek bar.
                playbackHandler.removeMessages(0);
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
            }
        }
    };
    /**
     * Read and incremented only by playbackHandler; controlLayout's click handler resets it to 0
     * when it shows the controls.
     */
    private int playbackTicks;
    private GoogleApiClient apiClient;

    // 录制计时，满 180 秒自动结束录制
    private Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Increments before comparing, so the message that brings the count to 180 stops the
            // recording instead of displaying it. The first message is posted one second after
            // startRecord, so this happens about 180 seconds in.
            recordSeconds++;
            if (recordSeconds >= 180) {
                // Skips the stop when recording already ended but a tick was still queued.
                if (recording) {
                    hasVideo = true;
                    // Runs the same stop sequence as the manual stop and onPause: save the file,
                    // load it into the VideoView, show a frame as thumbnail, switch to the play
                    // and restart controls, and reset the timer display.
                    videoPath = cameraContainer.stopRecord();
                    recording = false;
                    videoView.setVideoPath(videoPath);
                    // Loads a frame of the video file into videoPic; both caches are skipped so
                    // every call decodes the file currently at videoPath.
                    Glide.with(SignActivity.this).load(videoPath)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(videoPic);
                    videoPic.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.INVISIBLE);
                    restartLayout.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.VISIBLE);
                    updateCommitButton();
                    recordHandler.removeMessages(0);
                    recordSeconds = 0;
                    timeText.setText("00:00");
                    timeText.setVisibility(View.INVISIBLE);
                }
            } else {
                // Shows the elapsed time and schedules the next tick; this is the only place that
                // reposts, so the loop keeps running only while the count is below 180.
                timeText.setText(formatTime(recordSeconds));
                recordHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    /**
     * Changes only the look of the button; the commit case in onClick checks the same two flags,
     * so look and behaviour match.
     */
    private void updateCommitButton() {
        if (hasVideo && hasSignature) {
            btnCommit.setBackgroundResource(R.drawable.round_corner_bg);
        } else {
            btnCommit.setBackgroundResource(R.drawable.round_corner_login_huise);
        }
    }

    /**
     * On API 23 and above, collects whichever of RECORD_AUDIO and CAMERA is not granted, requests
     * them under code 10001 and returns false, so the current tap does nothing and the user must
     * tap again once the permissions are granted. Below API 23 permissions are granted at install
     * time, so it returns true.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> failPermissions = null;
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (failPermissions == null) {
                    failPermissions = new ArrayList<>();
                }
                failPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (failPermissions == null) {
                    failPermissions = new ArrayList<>();
                }
                failPermissions.add(Manifest.permission.CAMERA);
            }
            if (failPermissions == null) {
                return true;
            }
            // Copies the list into an array of its exact size because requestPermissions takes a
            // String array.
            String[] permissions = new String[failPermissions.size()];
            failPermissions.toArray(permissions);
            requestPermissions(permissions, 10001);
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // Int extras fall back to the defaults given here. String extras are null when absent and
        // pass unchanged into the upload calls.
        commitAgain = getIntent().getIntExtra("commitAgain", 0);
        //获取户籍所在地
        householdRegister = getIntent().getStringExtra("huji");
        fenshu = getIntent().getIntExtra("fenshu", 1);
        remark = getIntent().getStringExtra("remark");
        pkValue = getIntent().getStringExtra("pkValue");
        notarName = getIntent().getStringExtra("notarName");
        receiver = getIntent().getStringExtra("receiver");
        currentAddress = getIntent().getStringExtra("currentAddress");
        receiverName = getIntent().getStringExtra("receiverName");
        receiverCardId = getIntent().getStringExtra("receiverCardId");
        receiverPhoneNum = getIntent().getStringExtra("receiverPhoneNum");
        receiverEmail = getIntent().getStringExtra("receiverEmail");
        infoLiveBodyPath = getIntent().getStringExtra("infoLiveBodyPath");
        informLiveBodyPath = getIntent().getStringExtra("informLiveBodyPath");
        askLiveBodyPath = getIntent().getStringExtra("askLiveBodyPath");
        securityNumber = getIntent().getStringExtra("securityNumber");
        // timeText is looked up here rather than in initViews; recordHandler and the stop paths
        // write to it.
        timeText = findViewById(R.id.tv_time);


        applyPhoneNumber = getIntent().getStringExtra("phonenumShenqing");
        postName = getIntent().getStringExtra("postName");
        postNumber = getIntent().getStringExtra("postNum");
        postAddress = getIntent().getStringExtra("postAddress");
        isSub = getIntent().getIntExtra("isSub", 0);
        sourceType = getIntent().getIntExtra("source", 0);
        notaryId = getIntent().getIntExtra("notaryId", 0);
        certificateUse = getIntent().getIntExtra("notaryCertificateUse", 0);
        certificateType = getIntent().getIntExtra("notaryCertificateType", 0);
        /**公证员id*/
        notarUserId = getIntent().getIntExtra("notaryUserId", 0);

        // Defaults to false, which selects the non-home routes in the result dialog.
        notarFlag = getIntent().getBooleanExtra("notarFlag", false);
    }

    @Override
    public void initViews() {
        progressLayout = findViewById(R.id.ll_circleProgressBr);
        progressBar = findViewById(R.id.circleProgressBr);

        scrollView = findViewById(R.id.view_sv);
        clickToSignText = findViewById(R.id.click_to_sign);
        // 添加播放进度控制器

        seekBar = findViewById(R.id.seekbar_video);
        // Seeks only when the user lifts their finger, so a drag causes a single seek instead of
        // one per progress change.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        videoView = findViewById(R.id.videoView);
        // On completion, shows play and restart again and posts what 1 a second later;
        // playbackHandler then stops the repeating tick and resets the seek bar.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                restartLayout.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                videoView.setZOrderMediaOverlay(true);
                startLayout.setVisibility(View.INVISIBLE);
                playbackHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });


        videoPic = findViewById(R.id.videoPic);

        startText = findViewById(R.id.sign_control_tv_start);
        startIcon = findViewById(R.id.sign_control_iv_start);
        startLayout = findViewById(R.id.sign_control_ll_start);
        playLayout = findViewById(R.id.sign_control_ll_play);
        restartLayout = findViewById(R.id.sign_control_ll_restart);
        startLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        restartLayout.setOnClickListener(this);

        btnCommit = findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        controlLayout = findViewById(R.id.sign_activity_rl_control);
        RelativeLayout.LayoutParams controlParames = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        // Sizes the control box to the screen width minus two 15dp margins, at a width-to-height
        // ratio of 69:48. Example: a 1080 px screen at 3x density gives 15dp = 45 px, so (1080 -
        // 90) * 48 / 69 = 47520 / 69 = 688 px after integer division.
        controlParames.height = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(15) * 2) * 48 / 69;
        controlHeight = controlParames.height;
        controlLayout.setLayoutParams(controlParames);
        // The scroll view gets the same LayoutParams object, so it has exactly the control box's
        // height.
        scrollView.setLayoutParams(controlParames);

        cameraContainer = findViewById(R.id.camera_container);
        cameraContainer.setPreviewSizeListener(new CameraView.PreviewSizeListener() {

            @Override
            public void onPreviewSize(int width, int height) {
                videoLayoutParams = (RelativeLayout.LayoutParams) cameraContainer.getLayoutParams();

                // Makes the views' height-to-width ratio equal to the preview's width-to-height
                // ratio. Example: a 640x480 preview with 990 px available gives 990 * 640 / 480 =
                // 1320 px; the multiplication comes first, so integer division truncates only
                // once.
                videoLayoutParams.height = (ScreenUtils.getScreenWidth(SignActivity.this) - DensityUtils.dp2px(15) * 2) * width / height;
                cameraContainer.setLayoutParams(videoLayoutParams);
                videoView.setLayoutParams(videoLayoutParams);
                videoPic.setLayoutParams(videoLayoutParams);
                previewHeight = videoLayoutParams.height;
                // A preview taller than the box is centred by scrolling. Continuing the example,
                // (1320 - 688) / 2 = 316 px is scrolled off the top. A shorter preview is instead
                // padded equally above and below.
                if (previewHeight > controlHeight) {
                    ViewTreeObserver vto = scrollView.getViewTreeObserver();
                    // The listener fires on every layout pass of the scroll view's tree, so the
                    // centring scroll is applied again after each layout.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            // Posting defers the scroll until after the current layout finishes.
                            // fullScroll runs first, and scrollTo then sets the final offset.
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {

                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    scrollView.scrollTo(0, (previewHeight - controlHeight) / 2);
                                }
                            });
                        }
                    });
                } else {
                    scrollView.setPadding(0, (controlHeight - previewHeight) / 2, 0,
                            (controlHeight - previewHeight) / 2);
                    // Pads the bottom of the start controls by the same half-difference, so they
                    // stay inside the padded preview area.
                    startLayout.setPadding(0, 0, 0, (controlHeight - previewHeight) / 2);
                }

            }
        });
        cameraContainer.setRootPath(AppPaths.signFileDir);
        cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
        cameraContainer.setServerTime(-1);
        // The preview starts as soon as the views are built, before any recording permission
        // check; checkPermissions runs only when recording starts.
        cameraContainer.startPreview();
        cameraContainer.setFocusImageVisibility(false);

        signImage = findViewById(R.id.iv_sign);
        signImage.setOnClickListener(this);

        RelativeLayout.LayoutParams signParams = (RelativeLayout.LayoutParams) signImage.getLayoutParams();
        // Signature area height is (screen width - 20dp) * 16 / 35. Example: (1080 - 60) * 16 / 35
        // = 16320 / 35 = 466 px on the 3x screen.
        signParams.height = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(20)) * 16 / 35;
        signImage.setLayoutParams(signParams);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Prepares the seek bar's millisecond range for the tick handler, and re-applies
                // the shared layout params once the video is ready.
                seekBar.setMax(videoView.getDuration());
                videoView.setLayoutParams(videoLayoutParams);
                Logger.log("准备播放 == ");
            }
        });
        // 播放中点击视频区域切换控制按钮和进度条
        controlLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are handled only during playback. Showing the controls resets playbackTicks
                // so the tick handler hides them again after its delay, and hiding them brings the
                // seek bar back at once.
                if (videoView.isPlaying()) {
                    if (startLayout.getVisibility() != View.VISIBLE) {
                        startLayout.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.INVISIBLE);
                        playbackTicks = 0;
                    } else {
                        startLayout.setVisibility(View.INVISIBLE);
                        seekBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * App Indexing 的页面浏览动作
     */
    public Action buildIndexAction() {
        Thing object = new Thing.Builder().setName("Sign Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        Action.Builder actionBuilder = new Action.Builder("http://schema.org/ViewAction");
        actionBuilder.setObject(object);
        actionBuilder.setActionStatus("http://schema.org/CompletedActionStatus");
        return actionBuilder.build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request 100, started from the signature image click, with result code 10001
        // and a non-null Intent; any other result, such as backing out of PaintActivity, leaves
        // the current signature as it is.
        if (requestCode == 100 && resultCode == 10001 && data != null) {
            paintPath = data.getStringExtra("paintPath");
            signImage.setImageBitmap(BitmapFactory.decodeFile(paintPath));
            hasSignature = true;
            clickToSignText.setVisibility(View.GONE);
            updateCommitButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the upload overlay is visible, so the screen cannot be left during
        // a submit.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sign:
                // The signature screen cannot be opened while recording.
                if (recording) {
                    ToastUtil.show(this, "请先结束录制");
                    return;
                }
                startActivityForResult(new Intent(this, PaintActivity.class), 100);
                break;
            case R.id.sign_control_ll_play:
                videoPic.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
                // Shrinks the camera container to 1x1 px instead of removing it, so the VideoView
                // shows in its place; restart and onResume give it videoLayoutParams again.
                cameraContainer.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
                restartLayout.setVisibility(View.INVISIBLE);
                playLayout.setVisibility(View.INVISIBLE);
                // Removing first keeps repeated taps from starting two parallel tick loops.
                playbackHandler.removeMessages(0);
                playbackHandler.sendEmptyMessageDelayed(0, 1000);
                seekBar.setVisibility(View.VISIBLE);
                // Setting the label to "暂停" makes the next start tap take the pause branch below.
                startText.setText("暂停");
                startText.setTextColor(Color.WHITE);
                startIcon.setImageResource(R.drawable.sign_video_stop);
                break;
            case R.id.sign_control_ll_restart:
                // Returns to the camera preview: restores the container size, hides the playback
                // views and resets the start label, so the next start tap begins a new recording.
                videoPath = null;
                cameraContainer.setLayoutParams(videoLayoutParams);
                videoPic.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                startLayout.setVisibility(View.VISIBLE);
                restartLayout.setVisibility(View.INVISIBLE);
                playLayout.setVisibility(View.INVISIBLE);
                startText.setText("开始录制");
                startText.setTextColor(Color.WHITE);
                startIcon.setImageResource(R.drawable.sign_record_start);
                break;
            case R.id.sign_control_ll_start:
                // The permission check runs before both the pause and the record branches, so it
                // also guards pausing.
                if (!checkPermissions()) {
                    return;
                }
                // Pausing keeps the position; the play button later resumes with start() and sets
                // the label to "暂停" again.
                if (startText.getText().toString().equals("暂停")) {
                    videoView.pause();
                    playbackHandler.removeMessages(0);
                    playLayout.setVisibility(View.VISIBLE);
                    restartLayout.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.INVISIBLE);
                    break;
                }
                if (!recording) {
                    // If startRecord fails, recording stays false and nothing on screen changes.
                    recording = cameraContainer.startRecord();
                    if (recording) {
                        timeText.setVisibility(View.VISIBLE);
                        recordHandler.sendEmptyMessageDelayed(0, 1000);
                        startText.setText("结束录制");
                        startText.setTextColor(0xFFFF5555);
                        startIcon.setImageResource(R.drawable.sign_record_stop);
                        // Clearing hasVideo while recording greys out commit, so a half-written
                        // file is never uploaded.
                        hasVideo = false;
                        updateCommitButton();
                    }
                } else {
                    // recordSeconds counts whole ticks, so a stop tap is refused until the fourth
                    // tick, about four seconds in; the toast shows and recording goes on.
                    if (recordSeconds <= 3) {
                        ToastUtil.show(this, "录制时间过短");
                        return;
                    }
                    hasVideo = true;
                    videoPath = cameraContainer.stopRecord();
                    recording = false;
                    videoView.setVideoPath(videoPath);
                    Glide.with(this).load(videoPath)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(videoPic);
                    videoPic.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.INVISIBLE);
                    restartLayout.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.VISIBLE);
                    updateCommitButton();
                    recordHandler.removeMessages(0);
                    recordSeconds = 0;
                    timeText.setText("00:00");
                    timeText.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_commit:
                // The greyed button still receives clicks but does nothing; missing file paths
                // also return without feedback.
                if (hasVideo && hasSignature) {
                    if (StringUtils.isEmpty(videoPath)
                            || StringUtils.isEmpty(paintPath)) {
                        return;
                    }
                    File videoFile = new File(videoPath);
                    File paintFile = new File(paintPath);
                    if (commitAgain == 1) {
                        submitSignatureAgain(videoFile, paintFile);
                    } else {
                        submitSignature(videoFile, paintFile);
                    }
                }

                break;
        }
    }


    /**
     * 提交签字
     *
     * @param videoFile
     * @param paintFile
     */
    private void submitSignature(File videoFile, File paintFile) {
        progressLayout.setVisibility(View.VISIBLE);
        // The arguments are positional and must follow commitSign's parameter order. Here the
        // signature file comes before the video file, while commitSignAgain takes the video file
        // first.
        ApiClient.getInstance().commitSign(pkValue,
                isSub,
                sourceType,
                notaryId,
                notarName,
                fenshu,
                receiver,
                householdRegister,
                currentAddress,
                applyPhoneNumber,
                receiverName,
                receiverCardId,
                receiverPhoneNum,
                receiverEmail,
                paintFile,
                videoFile,
                informLiveBodyPath,
                infoLiveBodyPath,
                certificateUse,
                remark,
                askLiveBodyPath,
                certificateType,
                securityNumber,
                postName,
                postNumber,
                postAddress,
                notarUserId, new ResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request only hides the overlay; no message is shown.
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content, ApiResponse response) {
                        dismissLoadingDialog();
                        // An empty response is reported as a failed submit. Code 200 opens the
                        // result dialog, and any other code shows the server's message as a toast.
                        if (ResponseUtils.isEmpty(response)) {
                            ToastUtil.show(SignActivity.this, "信息提交失败");
                        } else {
                            if (response.getCode() == 200) {
                                showResultDialog(response.getMsg());
                            } else if (response.getCode() == 503) {
                                ToastUtil.show(SignActivity.this, response.getMsg());
                            } else {
                                ToastUtil.show(SignActivity.this, response.getMsg());
                            }
                        }
                        // Hidden after every success outcome, which also allows back navigation
                        // again.
                        progressLayout.setVisibility(View.GONE);
                    }
                }, new ProgressListener() {

                    @Override
                    public void onProgress(int percent) {
                        progressBar.setProgress(percent);
                    }
                });
    }

    /**
     * 重新提交
     *
     * @param videoFile
     * @param paintFile
     */
    private void submitSignatureAgain(File videoFile, File paintFile) {
        progressLayout.setVisibility(View.VISIBLE);
        // The resubmit sends a smaller field set: no isSub, source type, notary id, notary name,
        // security number or notary user id. The shared values are passed in a different order
        // from commitSign.
        ApiClient.getInstance().commitSignAgain(pkValue,
                fenshu,
                receiver,
                householdRegister,
                currentAddress,
                applyPhoneNumber,
                receiverName,
                receiverCardId,
                receiverPhoneNum,
                receiverEmail,
                remark,
                certificateType,
                certificateUse,
                videoFile,
                paintFile,
                infoLiveBodyPath,
                informLiveBodyPath,
                askLiveBodyPath,
                postName,
                postNumber,
                postAddress, new ResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content, ApiResponse response) {
                        dismissLoadingDialog();
                        if (ResponseUtils.isEmpty(response)) {
                            ToastUtil.show(SignActivity.this, "信息提交失败");
                        } else {
                            if (response.getCode() == 200) {
                                showResultDialog(response.getMsg());
                            } else if (response.getCode() == 503) {
                                ToastUtil.show(SignActivity.this, response.getMsg());
                            } else {
                                ToastUtil.show(SignActivity.this, response.getMsg());
                            }
                        }
                        progressLayout.setVisibility(View.GONE);
                    }
                }, new ProgressListener() {

                    @Override
                    public void onProgress(int percent) {
                        progressBar.setProgress(percent);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so that onStart, which comes after onCreate, has a client to connect.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Minutes get a literal "0" prefix and seconds get one only below 10, so 65 gives "01:05".
     * Recording stops at 180, so the largest value shown is 179, which gives "02:59".
     */
    private String formatTime(int time) {
        int minutes = time / 60;
        int seconds = time % 60;
        return seconds > 9 ? ("0" + minutes + ":" + seconds) : ("0" + minutes + ":0" + seconds);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here mirrors the pause button, so returning to the screen shows the play and
        // restart controls.
        if (videoView.isPlaying()) {
            videoView.pause();
            playbackHandler.removeMessages(0);
            seekBar.setVisibility(View.INVISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            restartLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.INVISIBLE);
        }
        // A recording that is still running is stopped and kept as the video, using the same steps
        // as a manual stop, so leaving the screen saves the clip instead of losing it.
        if (recording) {
            hasVideo = true;
            videoPath = cameraContainer.stopRecord();
            recording = false;
            videoView.setVideoPath(videoPath);
            Glide.with(this).load(videoPath)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(videoPic);
            videoPic.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.INVISIBLE);
            restartLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            updateCommitButton();
            recordHandler.removeMessages(0);
            recordSeconds = 0;
            timeText.setText("00:00");
            timeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Accepts the result when the first two entries are granted, or when a single request was
        // made and granted; otherwise it only shows a toast. A denied permission leaves the start
        // button as it was.
        if (requestCode == 10001 && !((grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                || (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
            Toast.makeText(this, "您没有开启相机或麦克风权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a recorded video, shows the thumbnail, removes the VideoView from layout and
        // restores the camera container that playback had shrunk to 1x1.
        if (videoPath != null) {
            videoPic.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            Logger.log("视屏地址 === 不为空");
            cameraContainer.setLayoutParams(videoLayoutParams);
        } else {
            Logger.log("视屏地址 === 为空");

        }
    }

    /**
     * 提交结果对话框
     *
     * @param resultMsg
     */
    private void showResultDialog(final String resultMsg) {
        // A new dialog is created on each call, so the isShowing check below always passes for it.
        dialog = new ConfirmDialog(this);
        dialog.setMessage(resultMsg);
        dialog.setCancelText("返回");
        dialog.setConfirmText("查看进度");
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {

            @Override
            public void onCancel() {
                // Cancel with notarFlag opens HomeActivity with the flag and closes every tracked
                // screen. Without it, the cancel closes the form screens for the first or the
                // repeat submit, and for a repeat submit it also posts StatusEvent(2).
                if (notarFlag) {
                    Intent toNotaryHome = new Intent(SignActivity.this, HomeActivity.class);
                    toNotaryHome.putExtra("notarFlag", notarFlag);
                    startActivity(toNotaryHome);
                    AppManager.getInstance().finishAllActivity();
                    finish();
                } else {
                    if (commitAgain == 1) {
                        EventBus.getDefault().post(new StatusEvent(2));
                        AppManager.getInstance().finishActivity(CommitAgainNotarMsg.class);
                    } else {
                        AppManager.getInstance().finishActivity(CommitMsgActivity.class);
                    }
                    AppManager.getInstance().finishActivity(StatementActivity.class);
                    AppManager.getInstance().finishActivity(QuestionActivity.class);
                    finish();
                }
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm on a repeat submit closes its form and check screens and posts
                // StatusEvent(2). On a first submit it opens MyNotarFile instead. Both paths then
                // close the statement and question screens and this one.
                if (commitAgain == 1) {
                    AppManager.getInstance().finishActivity(CommitAgainNotarMsg.class);
                    AppManager.getInstance().finishActivity(MsgCheckActivity.class);
                    EventBus.getDefault().post(new StatusEvent(2));
                } else {
                    Intent intent = new Intent(SignActivity.this, MyNotarFile.class);
                    startActivity(intent);
                    AppManager.getInstance().finishActivity(CommitMsgActivity.class);
                }
                AppManager.getInstance().finishActivity(StatementActivity.class);
                AppManager.getInstance().finishActivity(QuestionActivity.class);
                finish();

            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            // Set after show so the dialog cannot be dismissed with back or an outside touch; the
            // user must pick one of the two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: connect and start the indexing action here, then end the action and
        // disconnect there.
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, buildIndexAction());
        apiClient.disconnect();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    public String getTitleText() {
        return "录像及签字";
    }
}
