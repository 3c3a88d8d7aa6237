/*
 * Splash screen built on UmengSplashMessageActivity that reads the first-launch flag, checks the
 * phone-state permission and opens HomeActivity. onCustomPretreatment does the setup: below
 * Android M it goes home at once; otherwise, with the permission missing, it shows an explanation
 * dialog whose confirm button requests it, and with the permission held it registers HomeActivity
 * for in-app messages and defers to the superclass. onRequestPermissionsResult and
 * onActivityResult, returning from system settings, keep re-requesting while the permission is
 * missing, then post handler message 99 after two seconds, which calls goHome.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.PermissionChecker;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.inapp.UmengSplashMessageActivity;

import app.config.AppPaths;

public class SplashActivityUmeng extends UmengSplashMessageActivity {
    /**
     * Mirrors app_isFirst_in from preferences, read in onCustomPretreatment.
     */
    private boolean hasLaunchedBefore = false;
    private Context context;
    private ConfirmDialog permissionDialog;
    private PermissionChecker permissionChecker;
    /**
     * Permissions checked and requested under request code 1; the grant check reads only
     * grantResults[0], which matches this array's single entry.
     */
    static final String[] REQUIRED_PERMISSIONS;

    static {
        REQUIRED_PERMISSIONS = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }

    /**
     * Message 99 is the only one handled; the permission paths post it with a 2000 ms delay,
     * keeping the splash on screen before goHome runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    goHome();
                    break;
            }
        }
    };

    /**
     * In the else branch the code stores IsWifi as true and app_isFirst_in as true, so on the next
     * launch hasLaunchedBefore reads true. Both branches open HomeActivity and then finish the splash.
     */
    private void goHome() {
        if (hasLaunchedBefore) {
            homeIntent = new Intent(context, HomeActivity.class);
        } else {
            homeIntent = new Intent(context, HomeActivity.class);
            SpUtils.put(this, "IP360_user_key", "IsWifi", true);
            SpUtils.put(this, "app_key", "app_isFirst_in", true);
        }
        // finish() after startActivity removes the splash from the back stack, so back from
        // HomeActivity does not return here.
        startActivity(homeIntent);
        finish();
    }

    /**
     * Returns the app's version name, or an empty string if the package lookup fails.
     */
    private String getVersionName() {
        PackageManager manager;
        try {
            manager = this.getPackageManager();
            // 根据包名，得到程序信息的类
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Registers HomeActivity by its class path as the main activity for in-app messages; called
     * only on the path where the permission is already held.
     */
    private void setInAppMessageMainActivity() {
        //跳转页面可根据实际需求设置
        InAppMessageManager.getInstance(this).setMainActivityPath("com.nortetor.ip360.activity.HomeActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the return from the app details settings page opened by the denial
        // dialog.
        switch (requestCode) {
            case 1:
                if (permissionChecker.hasMissingPermissions(REQUIRED_PERMISSIONS)) {
                    // 请求权限
                    ActivityCompat.requestPermissions(this,
                            REQUIRED_PERMISSIONS,
                            1);
                } else {
                    handler.sendEmptyMessageDelayed(99,
                            2 * 1000);
                }
                break;
        }
    }

    @Override
    public boolean onCustomPretreatment() {
        // requestWindowFeature has to come before setContentView, which follows it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        context = SplashActivityUmeng.this;

        // the last argument selects the stored value type
        hasLaunchedBefore = (boolean) SpUtils.get(this, "app_key", "app_isFirst_in", 1);
        getVersionName();

        // The app manager is initialized before any branch, including the early exit below Android
        // M.
        MyApplication.getAppManager().init();

        // Before Android M permissions are granted at install time, so no check is needed and
        // goHome runs without delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            goHome();
            return true;
        }
        // 第一步：判断是否已经拥有了权限
        permissionChecker = new PermissionChecker(MyApplication.getInstance());
        // With the permission missing, the method returns true right after showing the dialog,
        // skipping both super.onCustomPretreatment and setInAppMessageMainActivity.
        if (permissionChecker.hasMissingPermissions(REQUIRED_PERMISSIONS)) {
            ConfirmDialog remindDialog = new ConfirmDialog(this);
            remindDialog.setTitle("温馨提示");
            String appName = getResources().getString(com.umeng.umzid.R.string.app_name);
            remindDialog.setContent(appName + AppPaths.promptText5);
            remindDialog.setConfirmText("确定");
            remindDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // 第二步：请求权限
                    ActivityCompat.requestPermissions(SplashActivityUmeng.this,
                            REQUIRED_PERMISSIONS, 1);

                }
            });
            remindDialog.show();
            return true;
        } else {// 如果有权限，则打开配置
            setInAppMessageMainActivity();
        }
        return super.onCustomPretreatment();
    }

    private Intent homeIntent;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // grantResults is empty when the request is cancelled, which falls to the denial
            // branch.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Message msg = new Message();
                    msg.what = 99;
                    handler.sendMessageDelayed(msg, 2000);

                } else {
                    Log.i("请求权限==", "请求权限" + ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    // A new dialog is built on each denial; its cancel button re-requests the
                    // permission if it is still missing or else schedules message 99, and its
                    // confirm button opens the app details settings with request code 1, handled
                    // in onActivityResult.
                    permissionDialog = new ConfirmDialog(this);
                    permissionDialog.setTitle("温馨提示");
                    String appName = getResources().getString(com.umeng.umzid.R.string.app_name);
                    permissionDialog.setContent(appName + "需要读取电话状态权限，请允许");
                    permissionDialog.setCancelText("设置");
                    permissionDialog.setCancelListener(new ConfirmDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            if (permissionChecker.hasMissingPermissions(REQUIRED_PERMISSIONS)) {
                                // 请求权限
                                ActivityCompat.requestPermissions(SplashActivityUmeng.this,
                                        REQUIRED_PERMISSIONS,
                                        1);
                            } else {
                                handler.sendEmptyMessageDelayed(99,
                                        2 * 1000);
                            }
                        }
                    });
                    permissionDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                        }
                    });
                    // Back key presses are consumed and outside touches are disabled after show,
                    // so only the two buttons close the dialog.
                    permissionDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                                return true;
                            else
                                return false;
                        }
                    });
                    if (!permissionDialog.isShowing()) {
                        permissionDialog.show();
                        permissionDialog.setCanceledOnTouchOutside(false);
                    }

                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
