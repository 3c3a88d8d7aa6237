/*
 * Runs a screen-recording evidence capture. A tap on the start button checks that WiFi is off,
 * gets overlay and screen-capture consent, fetches the server time, and starts ScreenRecordService
 * with a file path named from that time. Alongside this, an AppCheckDialog runs an environment
 * check; its callbacks stop the service and then either delete the file or ask through
 * showDiscardDialog whether to keep it. Keeping it fetches the server time again and opens
 * PhotoPreAct with the file and location. The recording flag is re-read from the running-service
 * list in onResume, and a LocationProvider started in initData and stopped in onDestroy fills the
 * location fields asynchronously.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.service.ScreenRecordService;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.appclean.AppCheckDialog;
import com.nortetor.ip360.utils.appclean.AppCleanFlags;
import com.nortetor.ip360.utils.appclean.CheckCallback;
import com.nortetor.ip360.utils.location.LocationCallback;
import com.nortetor.ip360.utils.location.LocationProvider;
import com.nortetor.ip360.utils.location.LocationProviderFactory;
import com.nortetor.ip360.view.ConfirmDialog;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***************************************************************************************
 *
 * 类描述：屏幕录制
 *
 *
 ***************************************************************************************/
public class APPScreenRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its label switches between start and stop text, but onClick picks the start or stop branch
     * from the recording flag, not from the label.
     */
    private TextView startButton;
    private TextView voiceToggle;
    private ImageView guideImage;
    private ImageView helpImage;
    private int densityDpi;
    /**
     * Created once in initData on Lollipop and newer and reused: each start writes its extras onto
     * this same Intent, replacing earlier values with the same keys, and stopRecording passes it
     * to stopService.
     */
    private Intent serviceIntent;
    /**
     * Seeded from the launching Intent's "loc" and "longlat" extras, then overwritten whenever the
     * location callback fires; both go into the service Intent and the preview Intent.
     */
    private String location, longLat;
    private double longitude, latitude;
    private LinearLayout screenRecordParent;
    private boolean overlayRequested; // 用来标记是否已请求权限
    /**
     * Local view of whether ScreenRecordService runs; onResume replaces it with the real service
     * state each time the screen returns.
     */
    private boolean recording = false;
    private LocationProvider locationHelper;
    private AppCheckDialog cleanHelper;
    /**
     * Set from the sound popup; 0 is forwarded to the service as audio=true, any other value as
     * audio=false.
     */
    private int audioMode = 0;
    private ConfirmDialog dialog;
    /**
     * Static, so it keeps the last path assigned by any instance of this activity; it is set only
     * after a successful server-time reply and read for deletion and for the preview Intent.
     */
    private static String filePath;
    /**
     * Built on first use and reused; onClick dismisses it before starting or stopping and when the
     * root layout is tapped.
     */
    private PopupWindow voicePopup;

    /**
     * 根据时间生成文件名
     */
    public static String formatFileName(String extension, long date) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(date));
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }
        return timestamp + extension;
    }

    /**
     * 方法描述：初始化位置服务
     */
    private void initLocation() {
        // Results arrive later through the callback, so the location fields may still hold the
        // Intent values, or null, when recording starts. lat and lng are unboxed into double
        // fields, so a null coordinate would throw.
        locationHelper.start(this.getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocation(String address, Double lat, Double lng, String province, String cityCode) {
                location = address;
                latitude = lat;
                longitude = lng;
                // Longitude comes first: lng 1.5 and lat 2.5 give "1.5,2.5".
                longLat = longitude + "," + latitude;
            }
        });
    }

    /**
     * 方法描述：获取分辨率参数
     */
    private void initDensity() {
        WindowManager mWindowManager = getWindowManager();
        Display mDisplay = mWindowManager.getDefaultDisplay();
        DisplayMetrics mMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mMetrics);
        // Forwarded to the service as the "density" extra.
        densityDpi = mMetrics.densityDpi;
    }

    /**
     * 方法描述：检查当前服务是否在运行
     */
    private boolean isServiceRunning() {
        // Matched against the class name as a literal string, so renaming or moving
        // ScreenRecordService means updating this text.
        String serviceName = "com.nortetor.ip360.service.ScreenRecordService";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(runningService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showDiscardDialog() {
        // Cleared first, so the activity treats the recording as finished whichever button the
        // user picks.
        recording = false;
        // The dialog is built once, but both listeners are set again on every call.
        if (dialog == null) {
            dialog = new ConfirmDialog(this);
            dialog.setLayoutRes(R.layout.dialog_confirm_cancle);
            dialog.setMessage("取证环境二次验证未通过，如果保存该条证据，将对该条证据的有效性产生影响，您是否保存？");
            dialog.setMessageGravity(Gravity.START);
            dialog.setCancelText("作废");
            dialog.setConfirmText("继续保存");
        }
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Fetches the server time again; the preview receives it as "date" together with
                // the same evidence type 50005. A failure, an error response or a non-200 code
                // only shows a toast and leaves the file in place.
                ApiClient.getInstance().requestAccountStatus(50005, 1, new ResponseHandler() {
                    @Override
                    public void onFailure(int code, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.showLong("取证时间异常");
                    }

                    @Override
                    public void onSuccess(int code, String responseBody, ApiResponse message) {
                        AccountStatusBean resp = (AccountStatusBean) message;
                        if (!ResponseUtils.isError(resp)) {
                            if (resp.getCode() == 200) {
                                long timeMillis = resp.getDatas().getServesTime();
                                Intent intents = new Intent(APPScreenRecordActivity.this, PhotoPreAct.class);
                                intents.putExtra("loc", location);
                                intents.putExtra("longlat", longLat);
                                intents.putExtra("type", "video");
                                intents.putExtra("evidenceType", 50005);
                                intents.putExtra("filepath", filePath);
                                intents.putExtra("date", timeMillis);
                                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intents);
                            } else {
                                ToastUtils.showLong("取证时间异常");
                            }
                        } else {
                            ToastUtils.showLong("取证时间异常");
                        }
                    }
                });
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                try {
                    // Deleting the recorded file voids the evidence; a failed delete is only
                    // logged, and the toast still reports it as voided.
                    FileUtils.deleteFile(filePath);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Closes the loading dialog that stopRecording opened.
                dismissLoadingDialog();
                ToastUtils.showLong("该取证证据已作废");
            }
        });

        dialog.show();
    }

    /**
     * 方法描述：弹出声音模式选择
     */
    private void showVoicePopup() {
        // Built once; its listener refers to the same popup, so every selection also closes it.
        if (voicePopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_screen_voice_set, null);
            int width = com.blankj.utilcode.util.SizeUtils.dp2px(174f);
            int height = com.blankj.utilcode.util.SizeUtils.dp2px(98f);
            voicePopup = new PopupWindow(contentView, width, height);
            RadioGroup mRadioGroups = (RadioGroup) contentView.findViewById(R.id.mItemSRVSelectParent);
            mRadioGroups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    com.blankj.utilcode.util.LogUtils.d("===========" + radioId + "===" + (radioId == R.id.mItemSRVSelect1));
                    // Only the first radio button keeps sound; any other checked id means silent.
                    if (radioId == R.id.mItemSRVSelect1) {
                        audioMode = 0; // 全部声音
                    } else {
                        audioMode = 1; // 静音
                    }
                    voicePopup.dismiss();
                }
            });
        }
        // Shown as a drop-down anchored under the voice toggle.
        voicePopup.showAsDropDown(voiceToggle);
    }

    /**
     * 方法描述：申请授权
     */
    private void requestScreenCapture() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = projectionManager.createScreenCaptureIntent();
        // Request code 1000 is the one onActivityResult matches; the user's consent or refusal
        // comes back there.
        startActivityForResult(permissionIntent, 1000);
    }

    private void showStopState() {
        startButton.setText("停止录屏");
    }

    private void showStartState() {
        startButton.setText("开始录屏");
        startButton.setBackgroundResource(R.drawable.start_screenrecord_bg);
    }

    private void stopRecording() {
        // The loading dialog stays up until dismissLoadingDialog runs, either from a check
        // callback, from the discard dialog's cancel path, or from onPause.
        showLoading("加载中");
        // serviceIntent is null below Lollipop, so then no service is stopped and the wake lock is
        // left alone.
        if (serviceIntent != null) {
            stopService(serviceIntent);
            if (serviceIntent != null && MyApplication.getInstance().wakeLock != null) {
                // Releases the application's wake lock only while it is held, since releasing an
                // unheld reference-counted lock throws.
                if (MyApplication.getInstance().wakeLock.isHeld()) {
                    MyApplication.getInstance().wakeLock.release();
                }
            }
        }
        // The recording flag is not changed here; callers clear it, and onResume re-reads the
        // service state.
        showStartState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_appscreenrecord;
    }

    @Override
    public String getTitleText() {
        return "录屏取证功能引导";
    }


    @Override
    public void initData() {
        MyApplication.getInstance().init();
        // Starting values for the location fields until the provider reports.
        location = getIntent().getStringExtra("loc");
        longLat = getIntent().getStringExtra("longlat");
        initDensity();
        LocationProviderFactory mLocationProviderFactory = new LocationProviderFactory();
        locationHelper = mLocationProviderFactory.createProvider(0);
        initLocation();
        // Without this Intent, onActivityResult and stopRecording skip the service entirely;
        // onClick also refuses to start on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            serviceIntent = new Intent(APPScreenRecordActivity.this, ScreenRecordService.class);
        }
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public void initViews() {
        screenRecordParent = (LinearLayout) findViewById(R.id.mScreenRecordParent);
        voiceToggle = (TextView) findViewById(R.id.mSRVoiceToggleSet);
        guideImage = (ImageView) findViewById(R.id.iv_screenrecord_guide);
        helpImage = (ImageView) findViewById(R.id.iv_screenrecord_help);
        guideImage.setImageResource(R.drawable.screenrecord_guide);
        helpImage.setImageResource(R.drawable.screenrecord_help);

        startButton = (TextView) findViewById(R.id.start_screenrecord);
        startButton.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        screenRecordParent.setOnClickListener(this);
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.blankj.utilcode.util.LogUtils.d("放回过来===" + requestCode + "=" + resultCode);
        // Only the screen-capture consent request is handled here; a refusal just shows a toast.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                com.blankj.utilcode.util.LogUtils.d("开始录制服务===" + serviceIntent);
                // The status request is asynchronous: the service starts only inside onSuccess,
                // while the check dialog below is shown at once without waiting for the reply.
                if (serviceIntent != null) {
                    ApiClient.getInstance().requestAccountStatus(50005, 1, new ResponseHandler() {
                        @Override
                        public void onFailure(int code, Header[] arg1, byte[] arg2,
                                              Throwable arg3) {
                            ToastUtils.showLong("取证时间异常");
                        }

                        @Override
                        public void onSuccess(int code, String responseBody, ApiResponse message) {
                            AccountStatusBean resp = (AccountStatusBean) message;
                            if (!ResponseUtils.isError(resp)) {
                                if (resp.getCode() == 200) {
                                    // Server time, not device time, names the file and is also
                                    // sent as serviceTime; the name shows that time in the
                                    // device's time zone.
                                    long timeMillis = resp.getDatas().getServesTime();
                                    // The consent result code and Intent are forwarded to the
                                    // service along with the sound choice and screen density.
                                    serviceIntent.putExtra("code", resultCode);
                                    serviceIntent.putExtra("data", data);
                                    serviceIntent.putExtra("audio", audioMode == 0);
                                    serviceIntent.putExtra("density", densityDpi);
                                    serviceIntent.putExtra("quality", 6);
                                    serviceIntent.putExtra("limitTime", 0);
                                    serviceIntent.putExtra("limit", false);
                                    serviceIntent.putExtra("delay", false);
                                    // The path is screenVideoDir, a slash, then a name such as
                                    // yyyyMMdd_HHmmss.mp4 built from the server time.
                                    filePath = AppPaths.screenVideoDir + "/" + formatFileName("mp4", timeMillis);
                                    serviceIntent.putExtra("filePath", filePath);
                                    serviceIntent.putExtra("loc", location);
                                    serviceIntent.putExtra("longlat", longLat);
                                    serviceIntent.putExtra("serviceTime", timeMillis);
                                    startService(serviceIntent);
                                    // Starting is reached only while recording is false, so this
                                    // toggle sets it to true.
                                    recording = !recording;
                                    showStopState();
                                    ToastUtil.show(APPScreenRecordActivity.this, "开始录制");
                                } else {
                                    ToastUtils.showLong("取证时间异常");
                                }
                            } else {
                                ToastUtils.showLong("取证时间异常");
                            }
                        }
                    });
                    // One AppCheckDialog is kept for both checks, show when starting and
                    // finishCheck when stopping, and each path installs its own callback just
                    // before.
                    if (cleanHelper == null) {
                        cleanHelper = new AppCheckDialog(this);
                    }
                    cleanHelper.setCallback(new CheckCallback() {
                        @Override
                        public void onStartResult(boolean isCloseEnv) {
                            // isCloseEnv true (the environment failed) stops the recording and
                            // deletes the file; false changes nothing.
                            if (isCloseEnv) {
                                // checking is cleared on this path and on onEndResult(false), but not
                                // on onEndResult(true).
                                AppCleanFlags.checking = false;
                                stopRecording();
                                recording = false;
                                try {
                                    // Deletes whatever filePath holds now; it is assigned only
                                    // when a status reply succeeds.
                                    FileUtils.deleteFile(filePath);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onEndResult(boolean isCloseEnv) {
                            // A true result stops the service and keeps the file with no prompt; a
                            // false one stops it and asks whether to keep the evidence.
                            if (isCloseEnv) {
                                stopRecording();
                            } else {
                                AppCleanFlags.checking = false;
                                stopRecording();
                                showDiscardDialog();
                            }
                        }
                    });
                    cleanHelper.show();
                }
            } else {
                Toast.makeText(this, "拒绝权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_screenrecord:
                // The WiFi check runs before the recording branch, so it blocks stopping as well
                // as starting. The dialog here is a local variable that hides the field of the
                // same name.
                if (NetworkUtils.isWifiConnected(this)) {
                    ConfirmDialog dialog = new ConfirmDialog(APPScreenRecordActivity.this);
                    dialog.setLayoutRes(R.layout.dialog_iknow);
                    dialog.setMessage("为了进一步确保证据的清洁性，请您先关闭手机WIFI再使用此功能！");
                    dialog.show();
                    return;
                }

                if (voicePopup != null) {
                    voicePopup.dismiss();
                }
                com.blankj.utilcode.util.LogUtils.d("开始录制服务===" + recording + "==" + overlayRequested);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!recording) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // After the first tap opens the overlay settings, the next tap goes on
                            // to screen capture whether or not permission was granted, and the
                            // flag is cleared so a later start checks again.
                            if (!Settings.canDrawOverlays(this) && !overlayRequested) {
                                // 申请悬浮窗权限
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                                overlayRequested = true;
                            } else {
                                // 请求录屏权限
                                requestScreenCapture();
                                overlayRequested = false;
                            }
                        } else {
                            // 低于 Android M 的设备不需要悬浮窗权限
                            requestScreenCapture();
                        }
                    } else {
                        if (cleanHelper == null) {
                            cleanHelper = new AppCheckDialog(this);
                        }
                        if (cleanHelper != null) {
                            // The same outcomes as the start-check callbacks in onActivityResult,
                            // applied when the user stops a recording.
                            cleanHelper.setCallback(new CheckCallback() {
                                @Override
                                public void onStartResult(boolean isCloseEnv) {
                                    if (isCloseEnv) {
                                        AppCleanFlags.checking = false;
                                        stopRecording();
                                        recording = false;
                                        try {
                                            FileUtils.deleteFile(filePath);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dismissLoadingDialog();
                                    }
                                }

                                @Override
                                public void onEndResult(boolean isCloseEnv) {
                                    if (isCloseEnv) {
                                        stopRecording();
                                    } else {
                                        AppCleanFlags.checking = false;
                                        stopRecording();
                                        showDiscardDialog();
                                    }
                                }
                            });
                            // Stopping uses finishCheck, while the start path uses show.
                            cleanHelper.finishCheck();
                        }
                    }
                } else {
                    // Below Lollipop, neither starting nor stopping is possible.
                    ToastUtil.show(this, "仅支持安卓5.0及以上系统");
                }
                break;
            case R.id.mScreenRecordParent:
                // Tapping the page background closes the sound popup.
                if (voicePopup != null) {
                    voicePopup.dismiss();
                }
                break;
            case R.id.mSRVoiceToggleSet:
                // Shows the popup when it is absent or hidden, and hides it when it is showing.
                if (voicePopup == null) {
                    showVoicePopup();
                } else {
                    if (voicePopup.isShowing()) {
                        voicePopup.dismiss();
                    } else {
                        showVoicePopup();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in initData.
        locationHelper.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any loading dialog that stopRecording left up when the screen is left.
        dismissLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service can outlive this activity, so the flag and the button label are rebuilt from
        // the running-service list on every resume.
        recording = isServiceRunning();
        com.blankj.utilcode.util.LogUtils.d("测试AB = ", " = " + recording);
        if (recording) {
            showStopState();
        } else {
            showStartState();
        }
    }
}
