/*
 * Evidence-capture screen for one capture type, chosen by the "flag" extra. A two-page ViewPager
 * shows a capture list (a web list for the two web types) and a finished list, and a detail
 * overlay renames, deletes, previews or uploads one record held in currentFile. Tapping the
 * capture button runs a chain: real-name check, location permission, per-type permission, then
 * startRecordingFlow. That step asks the server for account status and either launches the
 * matching capture activity or parks its Intent until a runtime-permission result arrives.
 * Location, tab counts and the shared AppPaths log buffer are kept as activity state, and
 * onDestroy encrypts the buffer to a file.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.ScreenRecordBean;
import com.nortetor.ip360.bean.UserConfigBean;
import com.nortetor.ip360.modle.ScreenRecordConfigData;
import com.nortetor.ip360.receiver.NetBroadcastReceiver;
import com.nortetor.ip360.utils.AudioPermissionUtils;
import com.nortetor.ip360.utils.CryptoUtils;
import com.nortetor.ip360.utils.DateUtils;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.PermissionChecker;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.location.LocationCallback;
import com.nortetor.ip360.utils.location.LocationProvider;
import com.nortetor.ip360.utils.location.LocationProviderFactory;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import app.timer.ServerTime;
import app.config.AppPaths;
import app.db.DeleteManager;
import app.db.RecordDao;
import app.keep.finish.KeepFinishFragment2;
import app.keep.finish.RecordFragment;
import app.common.core.fragment.WebFragment;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadInfo;
import app.download.MessageCenter;
import app.download.PreserveFlow;
import app.util.Logger;
import app.util.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存证界面
 */
public class PhotoListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult uses them to pick
     * which parked Intent to start: 1 for camera, 2 for camera plus microphone, and
     * audioRequestCode 3 for microphone only.
     */
    private int cameraRequestCode = 1;
    private int cameraAudioRequestCode = 2;

    /**
     * Arrays handed to requestPermissions. Order matters for CAMERA_AUDIO_PERMISSIONS, because
     * onRequestPermissionsResult reads grantResults[0] and grantResults[1] by position.
     */
    static String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    static String[] CAMERA_AUDIO_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    static String[] AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Capture Intents built in startRecordingFlow while a permission is still missing;
     * onRequestPermissionsResult starts the one matching its request code once granted. Video and
     * screen recording share pendingCameraIntent, so whichever is built later replaces the other.
     */
    private Intent pendingPhotoIntent;
    private Intent pendingCameraIntent;

    private ViewPager viewPager;
    private TextView recordTab;
    private TextView finishTab;
    private Button rightButton;
    private LinearLayout redIndicator;

    /**
     * Screen width read in initData. Half of it is both the indicator's width and the distance its
     * slide animations travel.
     */
    private int screenWidth;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    /**
     * Page last selected: 0 is the capture or web list, 1 the finished list. updateTabIndicator
     * compares the new position against this before onPageSelected overwrites it.
     */
    private int currentPage = 0;

    private TextView takePhotoText;
    private ImageView takePhotoImage;
    /**
     * Capture-button icon, picked by flag in initData and applied to takePhotoImage in bindViews.
     * When flag matches no type it stays the photo icon.
     */
    private int takePhotoIconRes = R.drawable.shouye_paizhao_icon;
    private List<Fragment> fragments;
    private PhotoPagerAdapter pagerAdapter;
    private LinearLayout detailLayout;
    private Button detailLeftButton;
    private Button detailRightButton;
    private ImageView detailImage;
    private Button preserveButton;
    private ImageView detailVideoImage;
    private ImageView detailRecordImage;
    private RelativeLayout videoRowLayout;
    private LinearLayout takePhotoLayout;
    private EditText filenameEdit;
    private TextView locationText;
    private TextView dateText;
    private TextView sizeText;
    private String pageTitle;
    private int audioRequestCode = 3;
    /**
     * Location source created and started in initData and stopped in onDestroy. Its callback fills
     * the coordinate and address fields, which go into the photo, video, screen-record and audio
     * capture Intents as extras. Until a fix arrives, those extras carry "0.0,0.0" and a null
     * address.
     */
    private LocationProvider mLocationProvider;
    private double longtitude;
    private double latitude;
    private String address;
    private int textColorRes = R.color.text_theme_color;
    private Button leftTextButton;
    private RecordFragment recordFragment;
    private KeepFinishFragment2 photoFragment;
    /**
     * Set by setPhotoCount when the server count differs from the previous one. onPageSelected
     * consumes it, for the web types only, to refresh the page just shown and then clear it.
     */
    private boolean countChanged;
    private ImageView titleLeftIcon;
    private WebFragment webFragment;
    private TextView videoTimeText;
    private RelativeLayout videoTimeLayout;
    private TextView fileTimeText;
    private View colorLine;
    private NetBroadcastReceiver netBroadcastReceiver = null;

    private View lineView;

    /**
     * Installed on the file-name field by showDetail and the length watcher. Per InputFilter
     * rules, returning "" drops the typed text when the pattern finds a match in it, and returning
     * null keeps the text as typed.
     */
    private InputFilter fileNameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Logger.log(source.toString());
            Logger.log(dest.toString());
            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) {
                return "";
            } else {
                return null;
            }
        }
    };
    /**
     * Consulted by checkLocationPermission and checkPermissionsFor to decide whether an
     * explanation dialog must come before any request.
     */
    private final PermissionChecker permissionChecker = new PermissionChecker(MyApplication.getContext());
    private ConfirmDialog deleteDialog;
    private ConfirmDialog knowDialog;
    private ConfirmDialog currentDialog;
    /**
     * Request code for WebSearchActivity and ScreenRecordActivity. onActivityResult refreshes the
     * web list when either returns result code 1.
     */
    private int detailRequestCode = 300;
    /**
     * Balance text worked out in the status-0 branch of startRecordingFlow and forwarded to
     * AccountPayActivity by showPayDialog.
     */
    private String accountBalence;
    // 取证类型：50001 拍照，50002 录音，50003 录像，50005 录屏，30001 网页，30002 网页录屏
    private int flag;
    /**
     * Receives the what=1 message that verifyFileIntegrity posts after an MD5 match, and starts
     * the upload for that record.
     */
    private DetailHandler handler;
    private PreserveFlow presenter;
    /**
     * Set by fragments through setDisplayMode. A value of 1 makes onPageSelected refresh the
     * finished list every time page 1 is shown.
     */
    private int displayMode;
    /**
     * Last counts shown in the tab labels. photoCount feeds the countChanged check in
     * setPhotoCount; videoCount is the base that decreaseVideoCount subtracts from.
     */
    private int photoCount;
    private int videoCount;
    private Intent pendingLiveIntent;


    /**
     * Builds non-view state: the handler, the presenter, both page fragments, the location lookup,
     * the per-type icon, the indicator animations and the network receiver.
     */
    @Override
    public void initData() {
        // Created with the no-argument Handler constructor, so its messages run on the looper of
        // the thread that calls initData. onDestroy clears it and sets it to null.
        handler = new DetailHandler(this);
        // Reads the stored userId through SpUtils and tags the shared log buffer with it. Capture
        // timing lines are appended after it, and onDestroy writes out and clears the buffer.
        int userId = (int) SpUtils.get(this, "IP360_user_key", "userId", 2);
        AppPaths.logBuffer = AppPaths.logBuffer.append(userId + " == ");
        // A missing extra gives 0, which matches none of the type branches below, so pageTitle
        // stays null and the photo icon is kept.
        flag = getIntent().getIntExtra("flag", 0);

        //初始化逻辑处理类
        presenter = new PreserveFlow(PhotoListActivity.this);

        //实例化Fragment
        Bundle bundle = new Bundle();
        // Each fragment gets the same flag in its arguments.
        bundle.putInt("flag", flag);

        recordFragment = new RecordFragment();
        recordFragment.setArguments(bundle);
        photoFragment = new KeepFinishFragment2();
        photoFragment.setArguments(bundle);
        webFragment = new WebFragment();
        webFragment.setArguments(bundle);
        fragments = new ArrayList<>();
        // The first page is the web list for the two web types and the capture list otherwise. The
        // finished list is always second, which matches PhotoPagerAdapter's fixed count of 2 and
        // the position checks in onPageSelected.
        if (flag == 30002 || flag == 30001) {
            fragments.add(webFragment);
        } else {
            fragments.add(recordFragment);
        }
        fragments.add(photoFragment);
        //根据不同类型作出相应界面配置以及初始化变量
        mLocationProvider = new LocationProviderFactory().createProvider(0);
        requestLocation();

        if (flag == 50001) {
            pageTitle = "";
            takePhotoIconRes = R.drawable.shouye_paizhao_icon;
        } else if (flag == 50003) {
            pageTitle = "";
            takePhotoIconRes = R.drawable.shouye_luxiang_icon;
        } else if (flag == 50002) {
            pageTitle = "";
            takePhotoIconRes = R.drawable.shouye_luying_icon;
        } else if (flag == 30001) {
            pageTitle = "";
            takePhotoIconRes = R.drawable.shouye_wangye_icon;
        } else if (flag == 30002) {
            pageTitle = "";
            takePhotoIconRes = R.drawable.shouye_shiping_icon;
        } else if (flag == 50005) {
            pageTitle = "";
            takePhotoIconRes = R.drawable.shouye_luping_icon;
        }
        screenWidth = MyApplication.getInstance().getScreenWidth();
        // The indicator moves by half the screen width over 100 ms, and setFillAfter keeps it at
        // its end position so it stays under the selected tab. On a 1080 px screen it moves 540
        // px.
        slideInAnimation = new TranslateAnimation(screenWidth / 2, 0, 0, 0);
        slideInAnimation.setDuration(100);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation = new TranslateAnimation(0, screenWidth / 2, 0, 0);
        slideOutAnimation.setDuration(100);
        slideOutAnimation.setFillAfter(true);

        AppManager.getInstance().addActivity(this);

        // Listens for connectivity changes through NetBroadcastReceiver while the screen exists.
        // onDestroy unregisters it and nulls the field, so registration happens once per instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (netBroadcastReceiver == null) {
            netBroadcastReceiver = new NetBroadcastReceiver();
        }
        registerReceiver(netBroadcastReceiver, intentFilter);
    }

    /**
     * Looks up views and applies the type-dependent layout using flag and takePhotoIconRes from
     * initData, then routes every click to onClick. At the end it re-posts qualifying stored
     * download records.
     */
    @Override
    public void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.photolist_viewPager);
        recordTab = (TextView) findViewById(R.id.photolist_record);
        recordTab.setTextColor(getResources().getColor(textColorRes));
        colorLine = findViewById(R.id.color_line);
        colorLine.setBackgroundColor(getResources().getColor(textColorRes));
        finishTab = (TextView) findViewById(R.id.photolist_finish);
        takePhotoText = (TextView) findViewById(R.id.photolist_takephoto);
        takePhotoLayout = (LinearLayout) findViewById(R.id.photolist_ll_takephoto);

        rightButton = (Button) findViewById(R.id.btn_title_right);
        leftTextButton = (Button) findViewById(R.id.btn_title_left_text);
        takePhotoImage = (ImageView) findViewById(R.id.photolist_takephoto_iv);
        titleLeftIcon = (ImageView) findViewById(R.id.btn_title_left);
        titleLeftIcon.setOnClickListener(this);

        takePhotoImage.setImageResource(takePhotoIconRes);

        // The indicator is half the screen wide (one tab's width) and 3 dp tall, matching the
        // half-width slide set up in initData.
        redIndicator = (LinearLayout) findViewById(R.id.red_line);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(PhotoListActivity.this) / 2, ScreenUtils.dp2px(PhotoListActivity.this, 3.0F));
        redIndicator.setLayoutParams(params);

        rightButton.setText("");
        rightButton.setVisibility(View.VISIBLE);
        // The web types hide the right title button from the start. onPageSelected shows it on
        // page 1 and hides it again on page 0.
        if (flag == 30001 || flag == 30002) {
            recordTab.setText("");
            rightButton.setVisibility(View.GONE);
        }
        leftTextButton.setText("");
        takePhotoLayout.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        finishTab.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftTextButton.setOnClickListener(this);

        // PhotoPagerAdapter reads the fragments list filled in initData.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //详情
        detailLayout = (LinearLayout) findViewById(R.id.photolist_detail);
        detailLeftButton = (Button) findViewById(R.id.photolist_detail_title_left);
        detailRightButton = (Button) findViewById(R.id.photolist_detail_title_right);
        detailImage = (ImageView) findViewById(R.id.photolist_detail_iv_photo);
        preserveButton = (Button) findViewById(R.id.photolist_detail_btn_preserved);
        filenameEdit = (EditText) findViewById(R.id.photolist_detail_tv_filename);
        locationText = (TextView) findViewById(R.id.photolist_detail_tv_loc);
        dateText = (TextView) findViewById(R.id.photolist_detail_tv_date);
        sizeText = (TextView) findViewById(R.id.photolist_detail_tv_filesize);
        detailVideoImage = (ImageView) findViewById(R.id.photolist_detail_iv_video);
        videoRowLayout = (RelativeLayout) findViewById(R.id.photolist_detail_rl_video);
        detailRecordImage = (ImageView) findViewById(R.id.photolist_detail_iv_record);
        videoTimeText = (TextView) findViewById(R.id.photolist_detail_tv_videotime);
        videoTimeLayout = (RelativeLayout) findViewById(R.id.photolist_detail_videotime_rl);
        fileTimeText = (TextView) findViewById(R.id.photolist_detail_tv_filetime);
        lineView = findViewById(R.id.photolist_detail_line);

        videoRowLayout.setOnClickListener(this);
        detailImage.setOnClickListener(this);
        detailLeftButton.setOnClickListener(this);
        detailRightButton.setOnClickListener(this);
        preserveButton.setOnClickListener(this);

        // Overlay layout per type. Photos keep the image view. Video, audio and screen recording
        // replace it with the playable row, a duration row and a separator line; audio also shows
        // a fixed record icon.
        if (flag == 50001) {
            takePhotoText.setText("");
        } else if (flag == 50003) {
            takePhotoText.setText("");
            detailImage.setVisibility(View.GONE);
            videoRowLayout.setVisibility(View.VISIBLE);
            videoTimeLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else if (flag == 50002) {
            takePhotoText.setText("");
            detailImage.setVisibility(View.GONE);
            videoRowLayout.setVisibility(View.VISIBLE);
            videoTimeLayout.setVisibility(View.VISIBLE);
            detailRecordImage.setImageResource(R.drawable.lyqz);
            detailRecordImage.setVisibility(View.VISIBLE);
            fileTimeText.setText("");
            lineView.setVisibility(View.VISIBLE);
        } else if (flag == 30001) {
            takePhotoText.setText("");
        } else if (flag == 30002) {
            takePhotoText.setText("");
        } else if (flag == 50005) {
            takePhotoText.setText("");
            detailImage.setVisibility(View.GONE);
            videoRowLayout.setVisibility(View.VISIBLE);
            videoTimeLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Order matters: updateTabIndicator must see the old currentPage to decide whether the
            // page really changed, so currentPage is assigned only afterwards.
            @Override
            public void onPageSelected(int position) {
                updateTabIndicator(position);
                currentPage = position;
                // Page 1 is the finished list. Any selection mode still open on the capture list
                // is closed, an analytics event is logged for the type, and the list is refreshed
                // when displayMode is 1 or when a web type's count has changed.
                if (position == 1) {
                    rightButton.setVisibility(View.VISIBLE);
                    if (rightButton.getText().equals("")) {
                        recordFragment.hidePopup();
                        rightButton.setText("");
                        showBackButton();
                        leftTextButton.setVisibility(View.GONE);
                        takePhotoLayout.setVisibility(View.VISIBLE);
                    }
                    rightButton.setText("");
                    //统计
                    if (flag == 50001) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "photo_saveFinish");
                    } else if (flag == 50003) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "video_saveFinish");
                    } else if (flag == 50002) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "tape_saveFinish");
                    } else if (flag == 30001) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "web_saveFinish");
                    } else if (flag == 30002) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "WebScreenVideoEvidence_saveFinish");
                    }
                    //list
                    if (displayMode == 1) {
                        photoFragment.onRefresh();
                    }
                    rightButton.setVisibility(View.VISIBLE);
                    //判断个数是否改变
                    if (countChanged && (flag == 30002 || flag == 30001)) {
                        photoFragment.onRefresh();
                        countChanged = false;
                    }
                } else {
                    if (flag == 50001) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "photo_saveRecord");
                    } else if (flag == 50003) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "video_saveRecord");
                    } else if (flag == 50002) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "tape_saveRecord");
                    } else if (flag == 30001) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "web_saveRecord");
                    } else if (flag == 30002) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "WebScreenVideoEvidence_saveRecord");
                    }
                    if (rightButton.getText().toString().equals("")) {
                        showBackButton();
                        photoFragment.hidePopup();
                        leftTextButton.setVisibility(View.GONE);
                        takePhotoLayout.setVisibility(View.VISIBLE);
                    }
                    rightButton.setText("");
                    // An empty capture list has nothing to select, so the right button, which
                    // enters selection mode, is hidden. The web types always hide it here.
                    if (recordFragment.getItemCount() == 0) {
                        rightButton.setVisibility(View.GONE);
                    }
                    if (flag == 30001 || flag == 30002) {
                        rightButton.setVisibility(View.GONE);
                    }
                    //判断个数是否改变
                    if (countChanged && (flag == 30002 || flag == 30001)) {
                        webFragment.onRefresh();
                        countChanged = false;
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                //滑动中一直调用
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        filenameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the name passes 50 characters, the filters are replaced by a length cap
                // equal to the current length plus fileNameFilter, so the name cannot grow past
                // that point. For example, pasting 60 characters fixes the cap at 60. showDetail
                // resets the filters for each record.
                if (s.length() > 50) {
                    filenameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length()), fileNameFilter});
                }
            }
        });

        // On each view setup, every DeleteManager record whose status is 3, 32 or 33 is posted to
        // MessageCenter as its own what=112 message. An empty list posts nothing.
        List<DownloadInfo> list = DeleteManager.getInstance().queryAll();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getStatus() == 3 || list.get(i).getStatus() == 32 || list.get(i).getStatus() == 33) {
                    Message message = new Message();
                    message.obj = list.get(i);
                    message.what = 112;
                    MessageCenter.getInstance().sendMessage(message);
                }
            }
        }
    }


    /**
     * Returns the title chosen by flag in initData, or null when flag matched no type.
     */
    @Override
    public String getTitleText() {
        return pageTitle;
    }

    /**
     * Opens the system settings page for this app. From Gingerbread on it uses the app details
     * action with a package URI. On Froyo and earlier it targets the settings app's
     * InstalledAppDetails activity, with the package name as an extra.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Confirming removes the open record from RecordDao by id, then deletes its file, and closes
     * the overlay. A file-deletion exception is only printed; the overlay still closes and the
     * database row is already gone.
     */
    private void showDeleteDialog(String s) {
        deleteDialog = new ConfirmDialog(this);
        deleteDialog.setMessage(s);
        deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                RecordDao.getInstance().delete(currentFile.getId());
                try {
                    FileUtils.deleteFile(currentFile.getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailLayout.setVisibility(View.GONE);
            }
        });
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
            deleteDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Confirming opens AccountPayActivity with the balance text from startRecordingFlow. The new
     * dialog replaces whatever currentDialog referenced before.
     */
    private void showPayDialog(String s) {
        currentDialog = new ConfirmDialog(this);
        currentDialog.setMessage(s);
        currentDialog.setConfirmText("");
        currentDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(PhotoListActivity.this, AccountPayActivity.class);
                intent.putExtra("accountBalance", accountBalence);
                startActivity(intent);
            }
        });
        if (!currentDialog.isShowing()) {
            currentDialog.show();
            currentDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Used when microphone access is missing below Android 6.0, or after a refused microphone
     * request. Confirming goes to openPermissionSettings, which picks a settings screen by device
     * manufacturer.
     */
    private void showMicPermissionDialog() {
        currentDialog = new ConfirmDialog(this);
        currentDialog.setMessage("您没有开启麦克风权限！");
        currentDialog.setTitleText("");
        currentDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                openPermissionSettings();
            }
        });
        if (!currentDialog.isShowing()) {
            currentDialog.show();
            currentDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Last step of the capture chain, reached from checkPermissionsFor or a grant callback, with
     * the capture type passed as requestCode. Offline, it stops with a toast. Otherwise it shows a
     * loading dialog and asks the server for account status. The dialog is dismissed in the
     * capture branches, in the status-0 and non-200 branches, or inside openWebEvidence and
     * openScreenRecordEvidence.
     */
    final void startRecordingFlow(final int requestCode) {
        // Opens a timing span that ServerTime.markEnd closes just before a capture screen is
        // launched or its permission is requested.
        ServerTime.markStart();
        if (!NetworkUtils.isConnected(this)) {
            ToastUtil.show(this, "");
            return;
        }
        showLoadingDialog("");
        ApiClient.getInstance().checkAccountStatus(requestCode, 1, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                AccountStatusBean bean = (AccountStatusBean) response;
                if (ResponseUtils.isNull(bean)) {
                    dismissLoadingDialog();
                    ToastUtil.show(PhotoListActivity.this, "");
                    return;
                }
                // With status 1 the server time and the RSA id and key from the response are
                // stored under "RsaInfo", a timing line is logged, and the flow branches on the
                // capture type. Status 0 is handled further down.
                if (bean.getCode() == 200) {
                    if (bean.getDatas().getStatus() == 1) {
                        Long serverTime = bean.getDatas().getServesTime();
                        // new Date takes epoch milliseconds. The formatted string is only logged;
                        // the raw value travels to the capture activity as the "serviceTime"
                        // extra.
                        String dateStr = DateUtils.format(new Date(serverTime), "yyyy-MM-dd HH:mm:ss");
                        Log.i("", "dateStr" + dateStr);
                        SpUtils.put(PhotoListActivity.this, "RsaInfo", "rsaId", bean.getDatas().getRsaId());
                        SpUtils.put(PhotoListActivity.this, "RsaInfo", "", bean.getDatas().getPrivateKey());
                        AppPaths.logBuffer.append(requestCode + "-- response-complite-serverTime:" + serverTime + " -- " + System.currentTimeMillis() + " --> ");
                        switch (requestCode) {
                            case 30002:
                                MobclickAgent.onEvent(PhotoListActivity.this, "WebScreenVideoEvidence_newtask");
                                openScreenRecordEvidence(accountBalence, serverTime);
                                break;
                            case 30001:
                                MobclickAgent.onEvent(PhotoListActivity.this, "WebEvidence_newtask");
                                openWebEvidence(serverTime);
                                break;
                            case 50001:
                                MobclickAgent.onEvent(PhotoListActivity.this, "photo_beginPhoto");
                                dismissLoadingDialog();
                                // isCameraAvailable tests access by opening the camera. If that
                                // fails, the Intent is parked in pendingPhotoIntent. On Android
                                // 6.0 and later an explanation dialog then leads to a system
                                // request answered in onRequestPermissionsResult under
                                // cameraRequestCode; older versions go straight to the denial
                                // dialog.
                                boolean hasCamera = isCameraAvailable();
                                ServerTime.markEnd();
                                Intent intent = new Intent(PhotoListActivity.this, CameraAty.class);
                                intent.putExtra("serviceTime", serverTime);
                                intent.putExtra("flag", "camera");
                                intent.putExtra("", address);
                                intent.putExtra("longlat", longtitude + "," + latitude);
                                if (hasCamera) {
                                    startActivity(intent);
                                } else {
                                    pendingPhotoIntent = intent;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
                                        confirmDialog.setTitleText("");
                                        confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机权限，" + AppPaths.promptText1);
                                        confirmDialog.setConfirmText("");
                                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                PhotoListActivity.this.requestPermissions(PhotoListActivity.CAMERA_PERMISSIONS, cameraRequestCode);
                                            }
                                        });
                                        confirmDialog.show();
                                    } else {
                                        showCameraDeniedDialog("您没有开启拍照权限！");
                                    }
                                }
                                break;
                            case 50003:
                                MobclickAgent.onEvent(PhotoListActivity.this, "video_beginVideo");
                                dismissLoadingDialog();
                                // Video needs both the camera probe and microphone permission.
                                // Missing either parks the Intent in pendingCameraIntent and
                                // requests both under cameraAudioRequestCode, so the result
                                // handler expects two grant results.
                                boolean audioGranted = hasAudioPermission();
                                boolean cameraAvailable = isCameraAvailable();

                                Intent intent2 = new Intent(PhotoListActivity.this, CameraAty.class);
                                intent2.putExtra("flag", "video");
                                intent2.putExtra("serviceTime", serverTime);
                                intent2.putExtra("", address);
                                intent2.putExtra("longlat", longtitude + "," + latitude);

                                ServerTime.markEnd();
                                if (cameraAvailable && audioGranted) {
                                    startActivity(intent2);
                                } else {
                                    pendingCameraIntent = intent2;
                                    //检测是不是需要申请权限的设备(设备版本大于等于6.0)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
                                        confirmDialog.setTitleText("");
                                        confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机和麦克风权限，" + AppPaths.promptText1);
                                        confirmDialog.setConfirmText("");
                                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                PhotoListActivity.this.requestPermissions(PhotoListActivity.CAMERA_AUDIO_PERMISSIONS, cameraAudioRequestCode);
                                            }
                                        });
                                        confirmDialog.show();
                                    } else {
                                        showCameraDeniedDialog("您没有开启录像或麦克风权限！");
                                    }
                                }
                                break;
                            case 50005:
                                MobclickAgent.onEvent(PhotoListActivity.this, "tape_beginTape");
                                dismissLoadingDialog();
                                Intent intent22 = new Intent(PhotoListActivity.this, APPScreenRecordActivity.class);
                                intent22.putExtra("serviceTime", serverTime);
                                intent22.putExtra("", address);
                                intent22.putExtra("longlat", longtitude + "," + latitude);
                                intent22.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // The timing span is closed only when the screen-record service is
                                // not already running.
                                if (!isScreenRecordServiceRunning()) {
                                    ServerTime.markEnd();
                                }
                                // Unlike photo and video, screen recording requests camera and
                                // microphone directly on Android 6.0 and later, with no
                                // explanation dialog first. The result goes through the same
                                // cameraAudioRequestCode branch.
                                boolean hasAudio = hasAudioPermission();
                                boolean hasCam = isCameraAvailable();
                                if (hasCam && hasAudio) {
                                    startActivity(intent22);
                                } else {
                                    pendingCameraIntent = intent22;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        PhotoListActivity.this.requestPermissions(PhotoListActivity.CAMERA_AUDIO_PERMISSIONS, cameraAudioRequestCode);
                                    } else {
                                        showCameraDeniedDialog("您没有开启相机或麦克风权限！");
                                    }
                                }
                                break;
                            case 50002:
                                MobclickAgent.onEvent(PhotoListActivity.this, "tape_beginTape");
                                dismissLoadingDialog();
                                Intent intent3 = new Intent(PhotoListActivity.this, LiveRecordImplementationActivity.class);
                                intent3.putExtra("serviceTime", serverTime);
                                intent3.putExtra("", address);
                                intent3.putExtra("longlat", longtitude + "," + latitude);
                                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                //动态申请录音权限
                                ServerTime.markEnd();
                                // Audio capture needs only the microphone. A miss parks the Intent
                                // in pendingLiveIntent for audioRequestCode, or shows
                                // showMicPermissionDialog below Android 6.0.
                                boolean audioPermission = hasAudioPermission();
                                if (audioPermission) {
                                    startActivity(intent3);
                                } else {
                                    pendingLiveIntent = intent3;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
                                        confirmDialog.setTitleText("");
                                        confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的麦克风权限，" + AppPaths.promptText2);
                                        confirmDialog.setConfirmText("");
                                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                PhotoListActivity.this.requestPermissions(PhotoListActivity.AUDIO_PERMISSIONS, audioRequestCode);
                                            }
                                        });
                                        confirmDialog.show();
                                    } else {
                                        showMicPermissionDialog();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (bean.getDatas().getStatus() == 0) {
                        dismissLoadingDialog();
                        int code = bean.getDatas().getCode();
                        if (code == 301 || code == 409) {
                            showMessageDialog(bean.getDatas().getShowText());
                        } else {
                            int temp = bean.getDatas().getAccountBalance();
                            if (temp == 0) {
                                accountBalence = "";
                            } else {
                                accountBalence = "" + temp * 0.01;
                            }
                            showPayDialog("");
                        }
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.show(PhotoListActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }

    /**
     * Renames a record on the server. Only on a 200 reply is the local name updated, matched by
     * file path. Mode 1 (from the preserve button) then continues to verifyAndUpload; any other
     * mode (the save dialog passes 2) closes the overlay. Other codes show the server message and
     * leave the database name as it was, even though callers have already set the new name on
     * currentFile.
     */
    private void renameRecord(final int id, final String fileName, final int mode) {
        ApiClient.getInstance().renameFile(id, fileName, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String s, ApiResponse response) {
                com.blankj.utilcode.util.LogUtils.d("==============" + response.getCode() + "==" + response.getMsg() + "==" + response);
                if (response.getCode() == 200) {
                    //更新本地数据库
                    RecordDao.getInstance().updateFileName(fileName, currentFile.getFilePath());
                    if (mode == 1) {
                        verifyAndUpload(currentFile);
                    } else {
                        detailLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(PhotoListActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }

    /**
     * Opens the overlay for one record and makes it currentFile, which the delete, rename,
     * preserve and preview handlers all read. The preview is chosen by flag: Glide loads the file
     * into the photo or video thumbnail, while audio shows only its duration.
     */
    public void showDetail(DownloadInfo downloadInfo) {
        justOpened = true;
        currentFile = downloadInfo;
        filenameEdit.setText("");
        detailLayout.setVisibility(View.VISIBLE);
        if (flag == 50001) {
            Glide.with(PhotoListActivity.this).load(downloadInfo.getFilePath()).into(detailImage);
        } else if (flag == 50003 || flag == 50005) {
            Glide.with(PhotoListActivity.this).load(downloadInfo.getFilePath()).into(detailVideoImage);
            videoTimeText.setText(downloadInfo.getDuration());
        } else if (flag == 50002) {
            videoTimeText.setText(downloadInfo.getDuration());
        }

        // Filters are reset before the name is set, dropping any length cap the watcher left from
        // a previous record.
        filenameEdit.setFilters(new InputFilter[]{fileNameFilter});
        filenameEdit.setText(downloadInfo.getFileName());
        // Measured now for the first tap on the field, which puts the cursor four characters
        // before the end, just ahead of an extension such as ".jpg". For "IMG1.jpg" (length 8) the
        // cursor lands at 4.
        final int nameLength = downloadInfo.getFileName().length();
        locationText.setText(downloadInfo.getLocation());
        dateText.setText(downloadInfo.getCreateTime());
        // getFileSize must be a decimal number as text; Long.parseLong throws
        // NumberFormatException on anything else.
        sizeText.setText(FileSizeUtils.formatSize(Long.parseLong(downloadInfo.getFileSize())));
        filenameEdit.setCursorVisible(false);
        filenameEdit.requestFocus();
        filenameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filenameEdit.setCursorVisible(true);
                if (justOpened) {
                    filenameEdit.setSelection(nameLength - 4);
                    justOpened = false;
                }
            }
        });
    }

    /**
     * justOpened is true from showDetail until the first tap on the name field. currentFile is the
     * record the overlay shows, and stays set after the overlay is hidden.
     */
    private boolean justOpened;
    private DownloadInfo currentFile;

    /**
     * Upload path for the open record. A missing file ends with a toast; otherwise
     * verifyFileIntegrity compares the file's MD5 with the stored value before any upload starts.
     */
    public void verifyAndUpload(final DownloadInfo downloadInfo) {
        Logger.log("" + downloadInfo.getFilePath());
        //1.判断文件是否还存在
        boolean fileExists = fileExists(downloadInfo.getFilePath());

        if (!fileExists) {
            ToastUtil.show(this, "文件已被删除");
        } else {
            //2.如果存在则计算本地文件的MD5，
            // 并与数据库对比一致则上传图片
            // 不一致则提示文件状态的变化（删除或改变）
            verifyFileIntegrity(downloadInfo);
        }
    }

    /**
     * File.exists also returns true for a directory at that path.
     */
    private boolean fileExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the file on a new thread. Only when the hash equals the stored MD5 does it post
     * what=1 with the record to DetailHandler, which picks the upload call. A null hash ends the
     * flow with no message, and a different hash shows the tamper notice instead.
     */
    private void verifyFileIntegrity(final DownloadInfo downloadInfo) {
        showLoadingDialog("");
        new Thread() {
            @Override
            public void run() {
                super.run();
                String md5 = FileUtils.getMd5(downloadInfo.getFilePath());
                dismissLoadingDialog();
                if (md5 != null) {
                    if (md5.equals(downloadInfo.getMd5())) {
                        handler.sendMessage(handler.obtainMessage(1, downloadInfo));
                    } else {
                        ToastUtil.show(PhotoListActivity.this, "文件被非法篡改");
                    }
                }
            }
        }.start();
    }

    /**
     * Shared denial dialog for the camera and camera-plus-microphone cases. Confirming opens the
     * manufacturer-specific permission screen through openPermissionSettings.
     */
    private void showCameraDeniedDialog(String s) {
        currentDialog = new ConfirmDialog(PhotoListActivity.this);
        currentDialog.setMessage(s);
        currentDialog.setTitleText("");
        currentDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                openPermissionSettings();
            }
        });
        if (!currentDialog.isShowing()) {
            currentDialog.show();
            currentDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Asks whether to keep the edited name. Cancel closes the overlay without saving. Confirm
     * writes the name into currentFile, then either renames on the server with mode 2 (closing the
     * overlay on success) or, for a record with server id 0, starts the preserve flow with the new
     * name.
     */
    private void showSaveRenameDialog(final String s) {
        ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
        confirmDialog.setMessage("是否保存当前修改的内容？");
        confirmDialog.setCancelText("");
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                detailLayout.setVisibility(View.GONE);
            }
        });
        confirmDialog.setConfirmText("");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                currentFile.setFileName(s);
                //联网修改
                if (currentFile.getServerId() != 0) {
                    renameRecord(currentFile.getServerId(), s, 2);
                } else {
                    presenter.startPreserve(currentFile);
                }
            }

        });
        confirmDialog.show();
    }

    /**
     * Plain message dialog, used for the 301 and 409 status texts. Like the others, it replaces
     * the reference held in currentDialog.
     */
    private void showMessageDialog(String s) {
        currentDialog = new ConfirmDialog(PhotoListActivity.this);
        currentDialog.setMessage(s);
        if (!currentDialog.isShowing()) {
            currentDialog.setCanceledOnTouchOutside(true);
            currentDialog.show();
        }
    }

    /**
     * Fetches counts for a source type. The bean wraps a JSON string with its own code: a payload
     * such as {"code":200,"datas":{"number":"7"}} sets the finished tab to 7 and may flag
     * countChanged. For web types, datas.failedNumber also sets the first tab. A non-200 code at
     * either level shows its message, and the loading dialog is dismissed after handling.
     */
    public void requestPhotoCounts(int sourceType) {
        ApiClient.getInstance().getEvidenceCount(sourceType, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String s, ApiResponse response) {
                BaseStringBean bean = (BaseStringBean) response;
                if (bean.getCode() == 200) {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(bean.getData());
                    if (json.getIntValue("code") == 200) {
                        com.alibaba.fastjson.JSONObject json2 = json.getJSONObject("datas");
                        String numberStr = json2.getString("number");
                        String videoNumberStr = json2.getString("failedNumber");
                        if (!StringUtils.isEmpty(numberStr)) {
                            int number = Integer.parseInt(numberStr);
                            setPhotoCount(number);
                        }
                        if (flag == 30001 || flag == 30002) {
                            if (!StringUtils.isEmpty(videoNumberStr)) {
                                int failedNumber = Integer.parseInt(videoNumberStr);
                                setVideoCount(failedNumber);
                            }
                        }
                    } else {
                        ToastUtil.show(PhotoListActivity.this, json.getString("msg"));
                    }
                } else {
                    ToastUtil.show(PhotoListActivity.this, bean.getMessage());
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
            }
        });
    }

    /**
     * Each callback call overwrites the stored address and coordinates, so a capture uses the most
     * recent result the provider delivered.
     */
    private void requestLocation() {
        mLocationProvider.start(getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocation(String address, Double latitude, Double longitude, String province, String cityCode) {
                PhotoListActivity.this.address = address;
                longtitude = latitude;
                PhotoListActivity.this.latitude = longitude;
            }
        });
    }

    /**
     * Shown by the capture button when the stored real-name state is not verified. Confirming
     * opens AccountMagActivity.
     */
    private void showRealNameDialog(String s) {
        knowDialog = new ConfirmDialog(PhotoListActivity.this);
        knowDialog.setMessage(s);
        knowDialog.setContentLayout(R.layout.dialog_iknow);
        knowDialog.setTitleText("");
        knowDialog.setConfirmText("");
        knowDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(PhotoListActivity.this, AccountMagActivity.class));
            }
        });
        if (!knowDialog.isShowing()) {
            knowDialog.setCanceledOnTouchOutside(true);
            knowDialog.show();
        }
    }

    //判读相机是否可用
    public boolean isCameraAvailable() {
        // Tests access by opening the default camera and writing its parameters back. Any
        // exception, including refused permission or a camera in use, counts as unavailable.
        // Release runs in its own try, so a release failure cannot change the result.
        boolean result = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            result = false;
        }
        try {
            if (mCamera != null) {
                mCamera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lets a fragment show or hide the right title button, except on page 1, where the button
     * always stays visible.
     */
    public void setTakePhotoVisibility(int v) {
        if (currentPage == 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(v);
        }
    }

    /**
     * Serves the two fragments built in initData. getCount is fixed at 2, which matches the list's
     * size on every path through initData.
     */
    private class PhotoPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public PhotoPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Passes the timeout to the finished list, and to the web list for web types, before the base
     * class handles it.
     */
    @Override
    protected void onRequestTimeout() {
        photoFragment.onRequestTimeout();
        if (flag == 30002 || flag == 30001) {
            webFragment.onRequestTimeout();
        }
        super.onRequestTimeout();
    }

    public void hideDetail() {
        detailLayout.setVisibility(View.GONE);
    }

    /**
     * Second request for web capture. The user-config payload is a JSON string that must carry
     * code 200; its datas.isSecond and the server time go to WebSearchActivity, started for result
     * under detailRequestCode. A JSONException is only printed and no screen opens.
     */
    private void openWebEvidence(final Long serviceTime) {
        ServerTime.markEnd();

        ApiClient.getInstance().getUserConfig(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String s, ApiResponse response) {
                dismissLoadingDialog();
                UserConfigBean bean = (UserConfigBean) response;
                Log.i("", "用户配置信息" + bean.getData());
                if (bean.getCode() == 200) {
                    String data = bean.getData();
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.getInt("code");
                        if (code == 200) {
                            JSONObject datas = json.getJSONObject("datas");
                            int isSecond = datas.getInt("isSecond");
                            Intent intent = new Intent(PhotoListActivity.this, WebSearchActivity.class);
                            intent.putExtra("serviceTime", serviceTime);
                            intent.putExtra("isSecond", isSecond);
                            startActivityForResult(intent, detailRequestCode);
                            Log.i("", "用户配置信息" + bean.getData());
                        } else {
                            ToastUtil.show(PhotoListActivity.this, json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(PhotoListActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
                ToastUtil.show(PhotoListActivity.this, "");
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Second request for web screen recording. The config payload's datas is parsed with fastjson
     * into ScreenRecordConfigData and passed, with the server time, to ScreenRecordActivity,
     * started for result under detailRequestCode.
     */
    private void openScreenRecordEvidence(String accountBalance, final long serviceTime) {
        ServerTime.markEnd();

        ApiClient.getInstance().getScreenRecordConfig(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String s, ApiResponse response) {
                dismissLoadingDialog();
                ScreenRecordBean bean = (ScreenRecordBean) response;
                if (bean.getCode() == 200) {
                    String data = bean.getData();
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.getInt("code");
                        if (code == 200) {
                            String datas = json.getString("datas");
                            ScreenRecordConfigData configData = JSON.parseObject(datas, ScreenRecordConfigData.class);
                            Log.i("datas", "===" + datas);
                            Intent intent = new Intent(PhotoListActivity.this, ScreenRecordActivity.class);
                            intent.putExtra("configData", configData);
                            intent.putExtra("serviceTime", serviceTime);
                            startActivityForResult(intent, detailRequestCode);
                        } else {
                            ToastUtil.show(PhotoListActivity.this, json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(PhotoListActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error) {
                Log.i("==========", "" + error);
                dismissLoadingDialog();
                ToastUtil.show(PhotoListActivity.this, "");
            }
        });
    }

    /**
     * Result code 1 from either web capture activity refreshes the web list, for web types only.
     * Other codes and request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == detailRequestCode) {
            if (resultCode == 1) {
                if (flag == 30001 || flag == 30002) {
                    webFragment.onRefresh();
                }
            }

        }
    }

    /**
     * Scans every running service that ActivityManager reports for the ScreenRecordService class
     * name. onClick uses the result to block audio and video capture, and the 50005 branch of
     * startRecordingFlow uses it to skip ServerTime.markEnd.
     */
    private boolean isScreenRecordServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.nortetor.ip360.service.ScreenRecordService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * From Android 6.0 on, this is the runtime permission state. Below that it trusts
     * MyApplication's flag first and falls back to AudioPermissionUtils.
     */
    private boolean hasAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED;
        } else {
            if (MyApplication.getInstance().isRecordAudioAllowed()) {
                return true;
            } else {
                return AudioPermissionUtils.hasPermission(this);
            }
        }
    }

    /**
     * Back first closes the detail overlay. Otherwise a nonzero AppPaths.sequenceNumber opens
     * WebActivity instead of leaving; the title-bar back icon in onClick follows the same rule.
     */
    @Override
    public void onBackPressed() {
        if (detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.setVisibility(View.GONE);
        } else {
            if (AppPaths.sequenceNumber == 0) {
                super.onBackPressed();
            } else {
                startActivity(new Intent(PhotoListActivity.this, WebActivity.class));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photolist;
    }


    /**
     * Single click handler for the title bar, the tabs, the capture button and the detail overlay,
     * switched on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                if (AppPaths.sequenceNumber == 0) {
                    PhotoListActivity.this.finish();
                } else {
                    startActivity(new Intent(PhotoListActivity.this, WebActivity.class));
                }
                break;
            // Acts on whichever page is showing: page 1 toggles the finished list's edit mode,
            // page 0 selects every capture record.
            case R.id.btn_title_left_text:
                if (currentPage == 1) {
                    photoFragment.toggleEditMode();
                } else {
                    recordFragment.selectAll();
                }
                break;
            // The right button's current text decides the branch: enter selection on the finished
            // list, leave selection on either page, or enter selection on the capture list. Each
            // branch switches the back button, left text button and capture button together, in
            // the same way as onPageSelected and setTitleAndShowButton.
            case R.id.btn_title_right:
                if (rightButton.getText().toString().equals("")) {
                    if (flag == 50001) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "photo_select");
                    } else if (flag == 50003) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "video_select");
                    } else if (flag == 50002) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "tape_select");
                    } else if (flag == 30001) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "WebEvidence_choice");
                    } else if (flag == 30002) {
                        MobclickAgent.onEvent(PhotoListActivity.this, "WebScreenVideoEvidence_choice");
                    }
                    //对图片列表加锁
                    if (photoFragment.getItemCount() > 0) {
                        photoFragment.lockList();
                        leftTextButton.setVisibility(View.VISIBLE);
                        super.hideBackButton();
                        rightButton.setText("");
                        photoFragment.showPopup();
                        takePhotoLayout.setVisibility(View.GONE);
                    }
                } else if (rightButton.getText().toString().equals("")) {
                    if (currentPage == 1) {
                        photoFragment.hidePopup();
                        rightButton.setText("");
                        super.showBackButton();
                        leftTextButton.setVisibility(View.GONE);
                        takePhotoLayout.setVisibility(View.VISIBLE);
                    } else {
                        recordFragment.hidePopup();
                        rightButton.setText("");
                        super.showBackButton();
                        leftTextButton.setVisibility(View.GONE);
                        takePhotoLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (rightButton.getText().toString().equals("")) {
                        recordFragment.lockList();
                        leftTextButton.setVisibility(View.VISIBLE);
                        super.hideBackButton();
                        rightButton.setText("");
                        recordFragment.showPopup();
                        takePhotoLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.photolist_ll_takephoto:
                AppPaths.logBuffer.append(flag + " -- click-bottom-start -- " + System.currentTimeMillis() + " --> ");
                // The real-name state is stored per account, under "realName" followed by the
                // stored userAccount value.
                int mode = (int) SpUtils.get(PhotoListActivity.this, "IP360_user_key", "realName" + (String) SpUtils.get(this, "IP360_user_key", "userAccount", 0), 2);
                // 2 表示已实名认证
                if (mode == 2) {
                    // Audio and video capture are refused while the screen-record service is
                    // running; the toast names the blocked type.
                    if ((flag == 50002 || (flag == 50003)) && isScreenRecordServiceRunning()) {
                        if (flag == 50003) {
                            ToastUtil.show(PhotoListActivity.this, "录屏取证中录像取证不可用");
                        } else {
                            ToastUtil.show(PhotoListActivity.this, "录屏取证中录音取证不可用");
                        }
                        return;
                    }
                    // Starts the permission chain: location first, then the per-type permissions
                    // in checkPermissionsFor, then startRecordingFlow.
                    checkLocationPermission(this.flag);
                } else {
                    showRealNameDialog("为了保障您的合法权益，界定权利归属，请进行实名认证。");
                }
                break;
            case R.id.photolist_detail_title_left:
                MobclickAgent.onEvent(PhotoListActivity.this, "photo_details_saveRecord");
                // The trimmed name gets the type's extension when it lacks one, so "note" becomes
                // "note.wav" for audio and "pic" becomes "pic.jpg" for photos. Only a changed name
                // asks for confirmation; an unchanged one just closes the overlay. An empty name
                // shows a toast.
                String s = filenameEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(s)) {
                    if (flag == 50002) {
                        if (!s.endsWith(".wav")) {
                            s += ".wav";
                        }
                    } else if (flag == 50003 || flag == 50005) {
                        if (!s.endsWith("")) {
                            s += "";
                        }
                    } else if (flag == 50001) {
                        if (!s.endsWith(".jpg")) {
                            s += ".jpg";
                        }
                    }
                    if (!TextUtils.equals(s, currentFile.getFileName())) {
                        showSaveRenameDialog(s);
                    } else {
                        detailLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(this, "文件名称不能为空");
                }
                break;
            case R.id.photolist_detail_title_right:
                //删除
                showDeleteDialog("");
                break;
            case R.id.photolist_detail_btn_preserved:
                // Applies the same extension rule as the save button, then stores the name on
                // currentFile before either upload path reads it.
                String fileName = filenameEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(fileName)) {
                    if (flag == 50002) {
                        if (!fileName.endsWith(".wav")) {
                            fileName += ".wav";
                        }
                    } else if (flag == 50003 || flag == 50005) {
                        if (!fileName.endsWith("")) {
                            fileName += "";
                        }
                    } else if (flag == 50001) {
                        if (!fileName.endsWith(".jpg")) {
                            fileName += ".jpg";
                        }
                    }
                    currentFile.setFileName(fileName);
                    // A record on the server is renamed first; the rename then verifies and uploads it.
                    if (currentFile.getServerId() != 0) {
                        renameRecord(currentFile.getServerId(), fileName, 1);
                    } else {
                        verifyAndUpload(currentFile);
                    }
                } else {
                    ToastUtil.show(this, "文件名称不能为空");
                    return;
                }
                break;
            case R.id.photolist_finish:
                viewPager.setCurrentItem(1);
                break;
            case R.id.photolist_record:
                viewPager.setCurrentItem(0);
                break;
            case R.id.photolist_detail_rl_video:
                // Audio opens RecordDetailActivity with the duration converted to seconds by
                // parseDurationSeconds. Video and screen recording open VideoDetailActivity
                // without a duration.
                if (flag == 50002) {
                    //录音详情界面
                    Intent intent = new Intent(PhotoListActivity.this, RecordDetailActivity.class);
                    intent.putExtra("url", currentFile.getFilePath());
                    intent.putExtra("fileDuration", parseDurationSeconds(currentFile.getDuration()));
                    intent.putExtra("fileLocation", currentFile.getLocation());
                    intent.putExtra("time", currentFile.getCreateTime());
                    startActivity(intent);
                } else if (flag == 50003 || flag == 50005) {
                    //视频详情界面
                    Intent intent = new Intent(PhotoListActivity.this, VideoDetailActivity.class);
                    intent.putExtra("url", currentFile.getFilePath());
                    intent.putExtra("fileLocation", currentFile.getLocation());
                    intent.putExtra("time", currentFile.getCreateTime());
                    startActivity(intent);
                }
                break;
            case R.id.photolist_detail_iv_photo:
                //详情
                Intent intent = new Intent(PhotoListActivity.this, PhotoDetailNewActivity.class);
                intent.putExtra("url", currentFile.getFilePath());
                intent.putExtra("fileLocation", currentFile.getLocation());
                intent.putExtra("time", currentFile.getCreateTime());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Tear-down: logs the shared buffer, stops location updates, persists the buffer in the
     * background, unregisters the network receiver and drops pending handler messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("" + AppPaths.logBuffer.toString());
        mLocationProvider.stop();
        // The buffer is encrypted with CryptoUtils on a separate thread, written to .app_act.log
        // under AppPaths.appDir, and then cleared. If encryption throws, the write receives null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encrypted;
                try {
                    encrypted = CryptoUtils.encrypt(AppPaths.logBuffer.toString(), "PLACEHOLDER_KEY_");
                } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException
                        | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException
                        | IllegalBlockSizeException e) {
                    e.printStackTrace();
                    encrypted = null;
                }
                FileUtils.writeFile(PhotoListActivity.this, AppPaths.appDir + "/.app_act.log", encrypted);
                AppPaths.logBuffer.setLength(0);
            }
        }).start();
        if (netBroadcastReceiver != null) {
            unregisterReceiver(netBroadcastReceiver);
            netBroadcastReceiver = null;
        }
        if (handler != null) {
            // Removing pending messages and nulling the handler keeps a queued what=1 message from
            // starting an upload after the screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so the WebActivity redirect in onBackPressed and the refresh in
        // onResume react only to a value set after this screen last paused.
        AppPaths.sequenceNumber = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("" + AppPaths.sequenceNumber + "" + AppPaths.needRefresh);
        // The web list refreshes when sequenceNumber is 2 or needRefresh is 1. needRefresh is
        // cleared only inside the web-type branch.
        if (AppPaths.sequenceNumber == 2 || AppPaths.needRefresh == 1) {
            if (flag == 30001 || flag == 30002) {
                webFragment.onRefresh();
                AppPaths.needRefresh = 0;
            }
        }
    }

    /**
     * Converts "H:MM:SS" text to seconds: "01:02:03" gives 3600 + 120 + 3 = 3723. Null, empty, or
     * anything without exactly three colon-separated parts gives 0, and a non-numeric part throws
     * NumberFormatException.
     */
    private int parseDurationSeconds(String duration) {
        int fileDuration = 0;
        if (!StringUtils.isEmpty(duration)) {
            String[] hhmmss = duration.split(":");
            if (hhmmss.length == 3) {
                int hour = Integer.parseInt(hhmmss[0]);
                hour *= 60 * 60;
                int minute = Integer.parseInt(hhmmss[1]);
                minute *= 60;
                int second = Integer.parseInt(hhmmss[2]);
                fileDuration = hour + minute + second;
            }
        }
        return fileDuration;
    }

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity reachable. Messages that arrive after it has been collected are dropped.
     */
    private static class DetailHandler extends Handler {

        private WeakReference<PhotoListActivity> target;

        public DetailHandler(PhotoListActivity target) {
            super();
            this.target = new WeakReference<PhotoListActivity>(target);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            PhotoListActivity thisActivity = target.get();
            if (thisActivity != null) {
                if (msg.what == 1) {
                    // A record with server id 0 goes through retryUploadOnly; one with an id goes
                    // through retryUpload with mode 2.
                    if (((DownloadInfo) msg.obj).getServerId() == 0) {
                        thisActivity.presenter.retryUploadOnly((DownloadInfo) msg.obj);
                    } else {
                        thisActivity.presenter.retryUpload((DownloadInfo) msg.obj, 2);
                    }
                }
            }
        }
    }


    /**
     * Acts only on a real page change. Moving to page 1 slides the indicator right by half the
     * screen and highlights the finished tab; moving to page 0 slides it back and highlights the
     * first tab.
     */
    private void updateTabIndicator(int position) {
        if (position != currentPage) {
            if (position == 1) {
                redIndicator.startAnimation(slideOutAnimation);
                recordTab.setTextColor(getResources().getColor(R.color.text_color));
                finishTab.setTextColor(getResources().getColor(textColorRes));
            } else {
                recordTab.setTextColor(getResources().getColor(textColorRes));
                finishTab.setTextColor(getResources().getColor(R.color.text_color));
                redIndicator.startAnimation(slideInAnimation);
            }
        }
    }

    public void refreshList() {
        photoFragment.onRefresh();
    }

    /**
     * Flags countChanged only when the value differs, for example from 5 to 6. Setting the same
     * value again leaves the flag as it was.
     */
    public void setPhotoCount(int count) {
        if (photoCount != count) {
            countChanged = true;
        }
        photoCount = count;
        finishTab.setText("" + count + ")");
    }

    /**
     * Adds a delta (negative to subtract) to the finished count and relabels the tab, without
     * flagging countChanged.
     */
    public void addPhotoCount(int amount) {
        photoCount += amount;
        finishTab.setText("" + photoCount + ")");
    }

    /**
     * Relabels the first tab and stores the count as the base that decreaseVideoCount subtracts
     * from.
     */
    public void setVideoCount(int count) {
        if (flag != 30001 && flag != 30002) {
            recordTab.setText("" + count + ")");
        } else {
            recordTab.setText("" + count + ")");
        }
        videoCount = count;
    }

    /**
     * Changes the label only when amount is at most videoCount, so the label never goes negative.
     * With videoCount 4 and amount 1 it shows 3, but videoCount stays 4.
     */
    public void decreaseVideoCount(int amount) {
        if (videoCount >= amount) {
            if (flag != 30001 && flag != 30002) {
                recordTab.setText("" + (videoCount - amount) + ")");
            } else {
                recordTab.setText("" + (videoCount - amount) + ")");
            }
        }
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Returns the title bar to its normal state after a fragment leaves selection: sets the right
     * button text, shows back, hides the left text button and shows the capture button.
     */
    public void setTitleAndShowButton(String title) {
        rightButton.setText(title);
        super.showBackButton();
        leftTextButton.setVisibility(View.GONE);
        takePhotoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Per-type step after location: photo needs the camera, audio the microphone, video both. When
     * any is missing, the explanation dialog's confirm starts an AndPermission request whose grant
     * callback calls startRecordingFlow. Web types, screen recording and unknown codes go straight
     * to startRecordingFlow, which makes its own camera and microphone checks for screen
     * recording.
     */
    final void checkPermissionsFor(final int requestCode) {
        if (requestCode == 50001) {
            if (permissionChecker.lacksPermissions(Manifest.permission.CAMERA)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
                confirmDialog.setTitleText("");
                confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机权限，" + AppPaths.promptText1);
                confirmDialog.setConfirmText("");
                confirmDialog.setConfirmListener(new CameraPermissionListener(PhotoListActivity.this, requestCode));
                confirmDialog.show();
            } else {
                startRecordingFlow(requestCode);
            }
        } else if (requestCode == 50002) {
            if (permissionChecker.lacksPermissions(Manifest.permission.RECORD_AUDIO)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
                confirmDialog.setTitleText("");
                confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的麦克风权限，" + AppPaths.promptText2);
                confirmDialog.setConfirmText("");
                confirmDialog.setConfirmListener(new AudioPermissionListener(PhotoListActivity.this, requestCode));
                confirmDialog.show();
            } else {
                startRecordingFlow(requestCode);
            }
        } else if (requestCode == 50003) {
            if (permissionChecker.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
                confirmDialog.setTitleText("");
                confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机和麦克风权限，" + AppPaths.promptText1);
                confirmDialog.setConfirmText("");
                confirmDialog.setConfirmListener(new CameraAudioPermissionListener(PhotoListActivity.this, requestCode));
                confirmDialog.show();
            } else {
                startRecordingFlow(requestCode);
            }
        } else {
            startRecordingFlow(requestCode);
        }
    }

    /**
     * First permission step. With both location permissions present it moves on to
     * checkPermissionsFor. Otherwise only a grant after confirming the dialog continues the chain;
     * a refusal ends it at the settings dialog.
     */
    private void checkLocationPermission(final int requestCode) {
        if (permissionChecker.lacksPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(PhotoListActivity.this);
            confirmDialog.setTitleText("");
            confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的位置权限，" + AppPaths.promptText3);
            confirmDialog.setConfirmText("");
            confirmDialog.setConfirmListener(new LocationPermissionListener(this, requestCode));
            confirmDialog.show();
        } else {
            checkPermissionsFor(requestCode);
        }
    }

    /**
     * Answers the requests made from startRecordingFlow and starts the parked Intent for the
     * matching code. In the single-permission tests && binds tighter than ||, so denial is shown
     * for an empty result, or for a denied first result whose first permission is the expected
     * one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals(Manifest.permission.CAMERA)) {
                showCameraDeniedDialog("您没有开启相机权限！");
            } else {
                startActivity(pendingPhotoIntent);
            }
        } else if (requestCode == cameraAudioRequestCode) {
            // Both camera and microphone must be granted. Fewer than two results also counts as
            // refused.
            if (grantResults.length < 2 || grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                showCameraDeniedDialog("您没有开启相机或麦克风权限！");
            } else {
                PhotoListActivity.this.startActivity(pendingCameraIntent);
            }
        } else if (requestCode == audioRequestCode) {
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                showMicPermissionDialog();
            } else {
                PhotoListActivity.this.startActivity(pendingLiveIntent);
            }
        }
    }

    /**
     * Picks a settings screen by Build.MANUFACTURER, compared case-sensitively with equals. Each
     * vendor route falls back to the app details page when it cannot start, and unmatched
     * manufacturers go straight there.
     */
    public void openPermissionSettings() {
        String manufacturer = Build.MANUFACTURER;
        if ("".equals(manufacturer)) {
            openHuaweiPermissions();
        } else if ("vivo".equals(manufacturer)) {
            openVivoManager();
        } else if ("OPPO".equals(manufacturer)) {
            openOppoSafeCenter();
        } else if ("Coolpad".equals(manufacturer)) {
            openCoolpadSecurity();
        } else if ("".equals(manufacturer)) {
            openAppSettings(PhotoListActivity.this);
        } else if ("".equals(manufacturer)) {
            openMiuiPermissions();
        } else if ("samsung".equals(manufacturer)) {
            openSamsungSettings();
        } else {
            openAppDetailSettings();
        }
    }

    private void openSamsungSettings() {
        openAppDetailSettings();
    }

    /**
     * Tries a vendor permission-editor activity for this package. An ActivityNotFoundException
     * falls back to the app details page.
     */
    private void openMiuiPermissions() {
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getPackageName());
            startActivity(localIntent);
        } catch (ActivityNotFoundException e) {
            openAppDetailSettings();
        }
    }

    /**
     * Any exception while launching the vendor permission manager shows a toast, prints the error
     * and falls back to the app details page.
     */
    private void openHuaweiPermissions() {
        try {
            Intent intent = new Intent("");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(this, "");
            e.printStackTrace();
            openAppDetailSettings();
        }
    }

    /**
     * Standard app details settings for this package. A launch failure is only printed, so this is
     * the last fallback.
     */
    private void openAppDetailSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a vendor security app by package name through launchOtherApp, which does nothing when
     * that package is not installed.
     */
    private void openCoolpadSecurity() {
        launchOtherApp("com.yulong.android.security:remote");
    }

    private void openOppoSafeCenter() {
        launchOtherApp("com.coloros.safecenter");
    }

    private void openVivoManager() {
        launchOtherApp("com.bairenkeji.icaller");
    }


    /**
     * Starts the first launcher activity of the given package. An uninstalled package returns
     * silently, a package with no launcher activity does nothing, and a failed start falls back to
     * the app details page. The loop only logs each candidate.
     */
    private void launchOtherApp(String packageName) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        Log.i("MainActivity", "resolveinfoList" + resolveinfoList.size());
        for (int i = 0; i < resolveinfoList.size(); i++) {
            Log.i("MainActivity", resolveinfoList.get(i).activityInfo.packageName + resolveinfoList.get(i).activityInfo.name);
        }
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName2 = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName2, className);
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (Exception e) {
                openAppDetailSettings();
                e.printStackTrace();
            }
        }
    }

}
