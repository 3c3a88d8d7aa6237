/*
 * Shows the signed-in user's account page and lets them change it. Personal info comes from an
 * intent bundle or from the server, is kept in personalMsg, and refreshPersonalInfo draws the
 * balance, avatar, real-name states and bound phone and email from it. The phone, email and
 * real-name rows start other screens with request codes 0–4, and onActivityResult writes their
 * results back into both the views and personalMsg. An avatar change runs as a chain: the popup
 * starts the camera (101) or the gallery (102), then a crop (103), then a Base64 upload, then the
 * portrait update. The popup and onActivityResult share photoUri and headViewFile along that
 * chain. A keyboard watcher shows and hides the nickname input bar, and EventBus events,
 * registered in initData and unregistered in onDestroy, trigger a reload.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.utils.DensityUtils;
import com.nortetor.ip360.utils.ImageLoader;
import com.nortetor.ip360.utils.LogUtils;
import com.nortetor.ip360.utils.MmkvStore;
import com.nortetor.ip360.utils.PermissionChecker;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.listener.KeyboardHeightWatcher;
import app.model.UpdatePersonalMsgEvent;

import app.util.Logger;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is the click listener for the phone, email and real-name rows, which onClick
 * dispatches by view id. Every other view gets its own anonymous listener.
 */
public class AccountMagActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout phoneBindLayout, mailBindLayout, certificationLayout;
    private TextView mobileText, emailText, realNameText, realNameStatusText,
            companyStatusText;
    private ImageView nextArrow;
    /**
     * Both are first seeded from intent extras in initData, and refreshPersonalInfo overwrites
     * them once the personal info arrives.
     */
    private String iconUrl, balanceCount;
    private TextView balanceText;

    /**头像上传**/
    private PopupWindow popupWindow;//头像弹窗
    private ImageView headImage;//头像view
    /**
     * The same file is the camera's output, the crop's output, and the file decoded once the crop
     * returns (request 103).
     */
    private File headViewFile;//头像文件
    private List<File> headImageList = new ArrayList<>();
    /**
     * This URI points at headViewFile. It is passed as EXTRA_OUTPUT to the camera and to the crop,
     * and it is the data of the media-scan broadcast, so it must be set before any of requests
     * 101–103 come back.
     */
    private Uri photoUri;
    /**
     * Holds the file URL from a successful upload, which is then passed on to updateHeadPortrait.
     */
    private String headUrl;
    private PermissionChecker permissionChecker;
    /**
     * Both permissions are requested together under code 10001, and onRequestPermissionsResult
     * reads grantResults[0] and [1] in this same order.
     */
    static String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RelativeLayout nicknameLayout;
    private TextView nicknameText;

    private LinearLayout inputLayout;
    private EditText inputEdit;
    private TextView sendText;
    private InputMethodManager inputMethodManager;
    /**
     * Rebuilt on every showHeadPopup call and shared by all four clickable views in the popup.
     */
    private View.OnClickListener popupClickListener;
    private ConfirmDialog dialog;
    /**
     * Cached by getKeyboardHeight each time it measures the visible frame.
     */
    private View decorView;

    /**
     * Second step of an avatar change, called only from uploadHeadImage's success path with the
     * uploaded URL. It starts no loading dialog of its own and instead dismisses the one
     * uploadHeadImage opened. Success needs both the wrapper code and the inner JSON "code" to be
     * 200.
     */
    private void updateHeadPortrait(String filePath) {
        ApiClient.getInstance().updateHeadPortrait(filePath, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response, ApiResponse objectResp) {
                dismissLoadingDialog();
                BaseStringBean mBaseStringBean = ((BaseStringBean) objectResp);
                if (mBaseStringBean.getCode() == 200) {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON
                            .parseObject(mBaseStringBean.getData());
                    if (jsonObject.getIntValue("code") == 200) {
                        jsonObject.getJSONObject("datas");
                        ToastUtil.show(AccountMagActivity.this, "头像修改成功");
                        // Result code 1 tells the calling screen that account data changed.
                        setResult(1);
                    } else {
                        ToastUtil.show(AccountMagActivity.this, "头像修改失败");
                    }
                } else {
                    ToastUtil.show(AccountMagActivity.this, mBaseStringBean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                dismissLoadingDialog();
                ToastUtil.show(AccountMagActivity.this, "网络链接超时，请重试！");
            }
        });
    }

    /**
     * The argument here is the Base64 JPEG from bitmapToBase64, as the request-103 branch calls
     * it. The loading dialog spans both requests: this method dismisses it only on failure,
     * otherwise updateHeadPortrait does.
     */
    private void uploadHeadImage(String filePath) {
        showLoading("");
        ApiClient.getInstance().uploadHeadImage(filePath, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response, ApiResponse objectResp) {
                BaseStringBean mBaseStringBean = ((BaseStringBean) objectResp);
                if (mBaseStringBean.getCode() == 200) {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON
                            .parseObject(mBaseStringBean.getData());
                    if (jsonObject.getIntValue("code") == 200) {
                        // The uploaded file's URL is read from datas.fileUrl of the inner JSON and
                        // sent on to set the portrait.
                        jsonObject = jsonObject.getJSONObject("datas");
                        headUrl = jsonObject.getString("fileUrl");
                        updateHeadPortrait(headUrl);
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.show(AccountMagActivity.this, "头像上传失败");
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.show(AccountMagActivity.this, mBaseStringBean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                dismissLoadingDialog();
                ToastUtil.show(AccountMagActivity.this, "网络链接超时，请重试！");
            }
        });
    }

    /**
     * 用户个人信息
     */
    private PersonalMsgBean personalMsg;
    /**
     * Draws personalMsg onto the views. It is called after a network load and when a bean arrives
     * in the intent bundle. A non-200 code shows only the server's msg and leaves every view as it
     * was.
     */
    private void refreshPersonalInfo() {
        // The account name is only used below, as the suffix of the cached real-name key.
        String userName = (String) SpUtils.get(this, "IP360_user_key","userAccount",0);
        if (ResponseUtils.isNull(personalMsg)) {
            ToastUtil.show(this,"");
        } else {

            if (personalMsg.getCode() == 200) {
                double accountBalance = personalMsg.getDatas().getAccountBalance();
                DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
                // The balance is scaled by 0.01 and formatted to two decimals, so accountBalance
                // 12345 becomes "123.45".
                balanceCount = df.format(0.01 * accountBalance);// 小数取两位
                balanceText.setText("" + balanceCount);
                iconUrl = personalMsg.getDatas().getHeadPortraitPath();
                // The avatar is loaded only when a URL exists, otherwise the head_bg placeholder
                // set in initViews stays.
                if (!StringUtils.isEmpty(iconUrl)) {
                    ImageLoader.load(iconUrl, headImage);
                }
                // Real-name states 1 to 4 each make the arrow visible. State 1 is further split on
                // whether realName and cardId are both non-empty, and only that case changes the
                // text color. Any other state value leaves the row untouched.
                if (personalMsg.getDatas().getRealNameState() == 1) {
                    if ((!StringUtils.isEmpty(personalMsg.getDatas().getRealName()))
                            && (!StringUtils.isEmpty(personalMsg.getDatas()
                            .getCardId()))) {
                        realNameText.setText("");
                        nextArrow.setVisibility(View.VISIBLE);
                        realNameText.setTextColor(0xff56c729);
                    } else {
                        realNameText.setText("");
                        nextArrow.setVisibility(View.VISIBLE);
                    }

                } else if (personalMsg.getDatas().getRealNameState() == 2) {
                    realNameText.setText("");
                    nextArrow.setVisibility(View.VISIBLE);
                    realNameText.setTextColor(0xff56c729);
                } else if (personalMsg.getDatas().getRealNameState() == 3) {
                    realNameText.setText("");
                    nextArrow.setVisibility(View.VISIBLE);
                    realNameText.setTextColor(0xffffd666);
                } else if (personalMsg.getDatas().getRealNameState() == 4) {
                    realNameText.setText("");
                    nextArrow.setVisibility(View.VISIBLE);
                    realNameText.setTextColor(getResources().getColor(
                            R.color.text_color_red));
                }
                // States 1, 3 and 4 get the _nor label and only state 2 gets _sel with a color.
                // Other values keep whatever label is shown.
                if (personalMsg.getDatas().getRealNameState() == 1
                        || personalMsg.getDatas().getRealNameState() == 4) {
                    realNameStatusText.setText(R.string.realname_personal_nor);
                } else if (personalMsg.getDatas().getRealNameState() == 2) {
                    realNameStatusText.setText(R.string.realname_personal_sel);
                    realNameStatusText.setTextColor(0xff56c729);
                } else if (personalMsg.getDatas().getRealNameState() == 3) {
                    realNameStatusText.setText(R.string.realname_personal_nor);
                }

                // Only enterprise states 1 and 2 change the company label. Any other value keeps
                // the current text.
                if (personalMsg.getDatas().getEnterpriseRealNameState() == 1){
                    companyStatusText.setText("");
                    companyStatusText.setText(R.string.realname_company_nor);
                } else  if (personalMsg.getDatas().getEnterpriseRealNameState() == 2) {
                    companyStatusText.setText(R.string.realname_company_sel);
                    companyStatusText.setTextColor(0xff56c729);
                }

                // Caches 2 when the personal real-name state is 2 and 1 for every other state,
                // under "realName" plus the account name. For account "abc" the key is
                // "realNameabc", so accounts on one device do not share the value.
                int realNames = 1;
                if (personalMsg.getDatas().getRealNameState() == 2) {
                    realNames = 2;
                }
                SpUtils.put(this,"IP360_user_key", "realName" + userName,realNames);

                // The phone and email labels are overwritten only when a value is bound, so an
                // unbound account keeps the layout's default text and color.
                if (!ResponseUtils.isEmpty(personalMsg.getDatas().getBindedMobile())) {
                    mobileText.setText(personalMsg.getDatas().getBindedMobile());
                    mobileText.setTextColor(getResources().getColor(R.color.text_color));
                }
                if (!ResponseUtils.isEmpty(personalMsg.getDatas().getBindedEmail())) {
                    emailText.setText(personalMsg.getDatas().getBindedEmail());
                    emailText.setTextColor(getResources().getColor(R.color.text_color));
                }
            } else {
                ToastUtil.show(this, personalMsg.getMsg());
            }
        }
    }

    /**
     * Compresses to JPEG at quality 50 and encodes with Base64.DEFAULT, which wraps the output
     * into lines. A null bitmap yields null.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                baos.flush();
                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // after close still returns every written byte, and the second close in finally is
                // harmless.
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the trimmed nickname. On inner code 200 it clears the input, shows the new name and
     * sets result 1. Otherwise it toasts the inner msg or the wrapper message.
     */
    private void updateNickname(String text) {
        showLoading("");
        ApiClient.getInstance().updateNickname(text, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response, ApiResponse objectResp) {
                dismissLoadingDialog();
                SnapShotBean mSnapShotBean = ((SnapShotBean) objectResp);
                if (mSnapShotBean.getCode() == 200) {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON
                            .parseObject(mSnapShotBean.getData());
                    String datas = jsonObject.getString("datas");
                    if (jsonObject.getIntValue("code") == 200) {
                        inputEdit.setText("");
                        nicknameText.setText(text);
                        setResult(1);
                    } else {
                        ToastUtil.show(AccountMagActivity.this, jsonObject.getString("msg"));
                    }
                } else {
                    ToastUtil.show(AccountMagActivity.this, mSnapShotBean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                dismissLoadingDialog();
                ToastUtil.show(AccountMagActivity.this, "网络链接超时，请重试！");
            }
        });
    }

    /**
     * Builds a new full-screen, focusable popup on every call, so a second call replaces the
     * popupWindow reference.
     */
    private void showHeadPopup() {
        View customView = LayoutInflater.from(this).inflate(R.layout.popup_more_bottomlayout, null);
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the private mLayoutInScreen flag is set by reflection. If the
            // field is missing or inaccessible, the exception is only printed and the popup is
            // still shown.
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        TextView headshotTv = customView.findViewById(R.id.popup_bottom_download);
        TextView photoAlbumTv = customView.findViewById(R.id.popup_bottom_remark);
        TextView cancelTv = customView.findViewById(R.id.popup_bottom_cancel);
        View cancelVv = customView.findViewById(R.id.popup_bottom_cancleview);

        headshotTv.setText("");
        photoAlbumTv.setText("");

        popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dimmed background view and the cancel text both just dismiss the popup.
                switch (v.getId()) {
                    case R.id.popup_bottom_cancleview:
                    case R.id.popup_bottom_cancel:
                        popupWindow.dismiss();
                        break;
                    case R.id.popup_bottom_download:
                        // On M and later, missing runtime permissions lead to an explanation
                        // dialog whose confirm requests both permissions under code 10001. The
                        // return leaves the popup open, and once both are granted
                        // onRequestPermissionsResult shows the popup again. Below M there are no
                        // runtime grants, so the camera is probed directly instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (permissionChecker.lacksPermissions(cameraPermissions)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(AccountMagActivity.this);
                                confirmDialog.setTitleText("");
                                confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机和媒体权限，" + AppPaths.promptText1);
                                confirmDialog.setConfirmText("");
                                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions(AccountMagActivity.this, cameraPermissions, 10001);
                                    }
                                });
                                confirmDialog.show();
                                return;
                            }
                        } else {
                            if (!isCameraAvailable()) {
                                showPermissionDialog("您没有开启拍照权限！");
                                return;
                            }
                        }
                        Intent intentBC = new Intent();
                        // 指定开启系统相机的Action
                        intentBC.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A fixed file name in AppPaths.headDir, so each new capture overwrites
                        // the last one.
                        headViewFile = new File(AppPaths.headDir, "header_view.jpg");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            photoUri = FileProvider.getUriForFile(AccountMagActivity.this, AppPaths.packageName + ".fileprovider", headViewFile);
                            // 添加权限
                            intentBC.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else{
                            photoUri = Uri.fromFile(headViewFile);
                        }
                        intentBC.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // The result arrives as request 101, which then starts the crop.
                        startActivityForResult(intentBC, 101);
                        popupWindow.dismiss();
                        break;
                    // The gallery path uses the same permission gate as the camera path before
                    // opening the picker.
                    case R.id.popup_bottom_remark:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (permissionChecker.lacksPermissions(cameraPermissions)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(AccountMagActivity.this);
                                confirmDialog.setTitleText("");
                                confirmDialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机和媒体权限，" + AppPaths.promptText1);
                                confirmDialog.setConfirmText("");
                                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions(AccountMagActivity.this, cameraPermissions, 10001);
                                    }
                                });
                                confirmDialog.show();
                                return;
                            }
                        } else {
                            if (!isCameraAvailable()) {
                                showPermissionDialog("您没有开启拍照权限！");
                                return;
                            }
                        }

                        Intent intent = new Intent(Intent.ACTION_PICK);
                        headViewFile = new File(AppPaths.headDir, "header_view.jpg");
                        photoUri = Uri.fromFile(headViewFile);

                        intent.setType("image/*");
                        intent.putExtra("crop", true);
                        intent.putExtra("scale", true);
                        // The picked image returns as request 102, which starts the crop.
                        startActivityForResult(intent, 102);
                        popupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        headshotTv.setOnClickListener(popupClickListener);
        photoAlbumTv.setOnClickListener(popupClickListener);
        cancelTv.setOnClickListener(popupClickListener);
        cancelVv.setOnClickListener(popupClickListener);

        // Anchored at the bottom, and since the popup is match_parent in both directions it covers
        // the whole window.
        popupWindow.showAtLocation(customView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * The dialog is kept in the dialog field and replaced on each call. Confirming opens this
     * app's details page in system settings through a "package:" URI built from getPackageName().
     */
    private void showPermissionDialog(String dialogTitle) {
        dialog = new ConfirmDialog(AccountMagActivity.this);
        dialog.setMessage(dialogTitle);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 判断相机是否可用
     */
    public boolean isCameraAvailable() {
        Camera camera = null;
        boolean isCameraAvailable;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            isCameraAvailable = true;
        }
        catch ( Exception e ) {
            isCameraAvailable = false;
        }
        // A camera that opened is released even when the parameter step threw, so the device is
        // never left held by this probe.
        if ( camera != null ) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCameraAvailable;
    }

    /**
     * Returns, in pixels, the full display height minus the bottom of the visible frame. A 2340 px
     * display whose visible frame ends at 1500 gives 840.
     */
    public int getKeyboardHeight() {
        Rect r = new Rect();
        decorView = getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        Context ctx = decorView.getContext();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels - r.bottom;
    }

    /**
     * 设置基本信息
     */
    public void loadPersonalMsg() {
        showLoading("");
        ApiClient.getInstance().getPersonalMsg(new ResponseHandler() {
            @Override
            public void onSuccess(int i, String s, ApiResponse apiResponse) {
                dismissLoadingDialog();
                personalMsg = (PersonalMsgBean) apiResponse;
                refreshPersonalInfo();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dismissLoadingDialog();
                ToastUtil.show(AccountMagActivity.this, "网络链接超时，请重试！");
            }
        });
    }

    /**
     * Toggling the soft keyboard is how the nickname bar is opened, because the keyboard watcher
     * shows the bar when the keyboard appears.
     */
    public void toggleKeyboard() {
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void initData() {
        String userName = (String) SpUtils.get(this, "IP360_user_key","userAccount",0);
        permissionChecker = new PermissionChecker(this);
        // Intent extras seed the avatar URL and balance before the server's answer replaces them.
        iconUrl = getIntent().getStringExtra("iconUrl");
        balanceCount = getIntent().getStringExtra("balanceCount");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        loadPersonalMsg();

        // Paired with the unregister in onDestroy, so updatePersonalMsg only receives events while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_accountmsg;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void initViews() {
        phoneBindLayout = findViewById(R.id.rl_bind_phonum);
        phoneBindLayout.setOnClickListener(this);
        mailBindLayout = findViewById(R.id.rl_bind_mail);
        mailBindLayout.setOnClickListener(this);
        certificationLayout = findViewById(R.id.rl_Certification);
        certificationLayout.setOnClickListener(this);

        mobileText = findViewById(R.id.tv_bindphonenum);
        emailText = findViewById(R.id.tv_bindemail);
        realNameText = findViewById(R.id.tv_realname);
        realNameStatusText = findViewById(R.id.tv_realname_status);
        companyStatusText = findViewById(R.id.tv_realname_company_status);
        nextArrow = findViewById(R.id.iv_next_renzheng);

        SimpleDateFormat yearsdf = new SimpleDateFormat("");
        Calendar calendar = Calendar.getInstance();
        int year = Integer.parseInt(yearsdf.format(calendar.getTime()));
        balanceText = findViewById(R.id.tv_account_balance);

        nicknameLayout = findViewById(R.id.rl_nickname);
        // Tapping the nickname row only toggles the keyboard, and the input bar appears through
        // the watcher below.
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
            }
        });

        nicknameText = findViewById(R.id.tv_nickname);

        inputLayout = findViewById(R.id.activity_account_input_ll);
        inputEdit = findViewById(R.id.activity_account_input_et);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputEdit, 0);

        sendText = findViewById(R.id.activity_account_input_send);
        // The text is trimmed before checking and sending, so "  Tom " is sent as "Tom" and input
        // made only of spaces is rejected with a toast.
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    ToastUtil.show(AccountMagActivity.this, "昵称不能为空");
                } else {
                    updateNickname(inputEdit.getText().toString().trim());
                }
            }
        });
        // When the keyboard hides, the bar is hidden and its text cleared. When it shows, the bar
        // appears, takes focus and gets 5dp padding plus the measured keyboard height at the
        // bottom. The callback's own argument is not used, since getKeyboardHeight is measured
        // instead.
        KeyboardHeightWatcher.attach(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int i) {
                Logger.log("");
                inputLayout.setVisibility(View.GONE);
                inputEdit.setText("");
            }

            @Override
            public void onKeyboardShown(int i) {
                Logger.log("");
                inputLayout.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                int padding = DensityUtils.dp2px(5);
                inputLayout.setPadding(padding, padding, padding, padding + getKeyboardHeight());
            }
        });

        LinearLayout headLayout = findViewById(R.id.rl_headview);
        headImage = findViewById(R.id.iv_headview);
        // The placeholder stays until refreshPersonalInfo finds an avatar URL.
        headImage.setImageDrawable(getResources().getDrawable(R.drawable.head_bg));
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeadPopup();
            }
        });

        // A caller can pass an already-loaded bean as Serializable "bean" inside a bundle named
        // "bean", which fills the page at once. The network load started in initData replaces it
        // later.
        Bundle bundle = getIntent().getBundleExtra("bean");
        if (bundle != null) {
            personalMsg = (PersonalMsgBean) bundle.getSerializable("bean");
            refreshPersonalInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(1);
        LogUtils.log(requestCode + "");
        switch (requestCode) {
            // A return from either real-name screen started with code 0 reloads all personal info
            // from the server.
            case 0: // 账户：实名认证
                loadPersonalMsg();
                break;
            case 1: // 账户：绑定邮箱
                // The bind screens report success with result code 200. Both the label and the
                // cached personalMsg are updated, so the next tap on the row opens the rebind
                // screen.
                if (resultCode == 200) {
                    emailText.setText(data.getStringExtra("bindedEmail"));
                    personalMsg.getDatas().setBindedEmail(data.getStringExtra("bindedEmail"));
                }
                break;
            case 2: // 账户：更换绑定邮箱
                if (resultCode == 200) {
                    emailText.setText(data.getStringExtra("bindedEmail"));
                    personalMsg.getDatas().setBindedEmail(data.getStringExtra("bindedEmail"));
                }
                break;
            case 3: // 账户：绑定手机号
                if (resultCode == 200) {
                    mobileText.setText(data.getStringExtra("bindedMobile"));
                    personalMsg.getDatas().setBindedMobile(data.getStringExtra("bindedMobile"));
                }
                break;
            case 4: // 账户：更换绑定手机
                if (resultCode == 200) {
                    mobileText.setText(data.getStringExtra("bindedMobile"));
                    personalMsg.getDatas().setBindedMobile(data.getStringExtra("bindedMobile"));
                }
                break;
            case 101: // 拍照
                // Only a camera result that is not cancelled is cropped. The crop reads and
                // overwrites the same photoUri as a 1:1 image of 300×300.
                if (resultCode != RESULT_CANCELED) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("scale", true);
                    // 指定裁剪完成以后的图片所保存的位置
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // 按正方形裁切
                    // aspectX,aspectY是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // outputX,outputY 是剪裁图片的宽高
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);

                    // Read and write grants let the crop app both open the capture and write the
                    // result back through the content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    startActivityForResult(intent, 103);
                }
                break;
            case 102: // 从相册中选取
                // The gallery's returned URI is the crop input, and the output goes to photoUri.
                // With "return-data" false, the result is written to that URI rather than returned
                // inside the intent.
                if (data != null) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(data.getData(), "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // 按正方形裁切
                    //aspectX,aspectY是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("return-data", false);
                    MmkvStore.INSTANCE.grantUriPermissions(this, intent, photoUri);
                    startActivityForResult(intent, 103);
                }
                break;
            case 103: // 裁剪完成后处理
                // Both crop paths write into headViewFile, so decoding that file works whichever
                // source was used. The bitmap is shown, then Base64-encoded and uploaded, which
                // starts the upload-then-portrait chain.
                if (data != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(photoUri);
                    sendBroadcast(intent);
                    Bitmap b = BitmapFactory.decodeFile(headViewFile.getPath());
                    headImage.setImageBitmap(b);
                    uploadHeadImage(bitmapToBase64(b));
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View arg0) {
        // Each row needs the personal info, which is missing until it has loaded.
        if (personalMsg == null || personalMsg.getDatas() == null) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.rl_Certification:
                MobclickAgent.onEvent(this, "PersonalCenter_realname");
                if (personalMsg.getDatas().getRealNameState() == 1) {
                    Intent mIntent = new Intent(AccountMagActivity.this, RealNameCertification.class);
                    mIntent.putExtra("publicKey", personalMsg.getDatas().getPublicKey());
                    if ((!StringUtils.isEmpty(personalMsg.getDatas().getRealName()))
                            && (!StringUtils.isEmpty(personalMsg.getDatas().getCardId()))){
                        mIntent.putExtra("realName", personalMsg.getDatas().getRealName());
                        mIntent.putExtra("cardId", personalMsg.getDatas().getCardId());
                    }
                    startActivityForResult(mIntent, 0);
                } else if (personalMsg.getDatas().getRealNameState() == 2) {
                    Intent mIntent = new Intent(AccountMagActivity.this, RealNameInfoActivity.class);
                    mIntent.putExtra("realName", personalMsg.getDatas().getRealName());
                    mIntent.putExtra("cardId", personalMsg.getDatas().getCardId());
                    mIntent.putExtra("state", personalMsg.getDatas().getRealNameState());
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(AccountMagActivity.this, RealNameInfoActivity.class);
                    mIntent.putExtra("state", personalMsg.getDatas().getRealNameState());
                    mIntent.putExtra("publicKey", personalMsg.getDatas().getPublicKey());
                    mIntent.putExtra("realName", personalMsg.getDatas().getRealName());
                    mIntent.putExtra("cardId", personalMsg.getDatas().getCardId());
                    startActivityForResult(mIntent, 0);
                }
                break;
            case R.id.rl_bind_mail:
                // With no bound email the bind screen opens with code 1, otherwise the rebind
                // screen opens with code 2 and the current address. Both results are handled in
                // onActivityResult.
                if (ResponseUtils.isEmpty(personalMsg.getDatas().getBindedEmail())) {
                    Intent intentEmial = new Intent(AccountMagActivity.this, BindEmialActivity.class);
                    startActivityForResult(intentEmial, 1);
                } else {
                    String emailStr = personalMsg.getDatas().getBindedEmail();
                    Intent intentEmails = new Intent(AccountMagActivity.this, ReBindEmailActivity.class);
                    intentEmails.putExtra("bindedEmail", emailStr);
                    startActivityForResult(intentEmails, 2);
                }
                break;
            case R.id.rl_bind_phonum:
                // The phone row works the same way with codes 3 and 4. The current number travels
                // under the extra key "bindedMonile" exactly as spelled, which the rebind screen
                // must read.
                if (ResponseUtils.isEmpty(personalMsg.getDatas().getBindedMobile())) {
                    Intent intentHone = new Intent(AccountMagActivity.this, BindPhoNumActivity.class);
                    startActivityForResult(intentHone, 3);
                } else {
                    String bindedMonile = personalMsg.getDatas().getBindedMobile();
                    Intent intent = new Intent(this, ReBindPhoNumActivity.class);
                    intent.putExtra("bindedMonile", bindedMonile);
                    startActivityForResult(intent, 4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in initData. Without it the bus would keep a reference to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        if (requestCode == 10001) {
            if ((grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                showPermissionDialog("您没有开启拍照或SD访问权限！");
            } else {
                showHeadPopup();
            }
        }
    }

    @Subscribe
    public void updatePersonalMsg(UpdatePersonalMsgEvent event) {
        loadPersonalMsg();
    }
}
