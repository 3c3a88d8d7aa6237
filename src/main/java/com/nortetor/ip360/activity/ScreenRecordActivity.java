/*
 * Collects an evidence name, URL, remark, record type and recording duration for a web-page video
 * capture, then submits them after an account check. initData reads a server time and a config
 * object from the launching Intent and turns the config into parallel text and value lists.
 * initViews wires the inputs and two full-screen bottom popups whose wheels set the indexes used
 * at submission. Confirm runs onClick validation, then checkAccountStatus, which leads either to a
 * paid-submission dialog ending in submitEvidence or to a recharge dialog. QR scanning fills the
 * URL field, with a camera-permission path that can detour through the system settings page.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.modle.ScreenRecordConfigData;
import com.nortetor.ip360.utils.PermissionChecker;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.PickerItem;
import com.nortetor.ip360.view.PickerScrollView;
import com.nortetor.ip360.view.WheelView;
import com.nortetor.ip360.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import app.timer.ServerTime;
import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dialog that offers to open this app's settings page after camera permission is refused;
     * showPermissionDialog replaces it with a new instance each time.
     */
    private ConfirmDialog settingsDialog;

    private LinearLayout checkTypeLayout;    //录屏类型
    private LinearLayout liveTimeLayout;    //录屏时长

    private TextView checkTypeText; //录屏类型文字
    private TextView liveTimeText;    //录屏时长文字

    private ImageView checkTypeArrow;
    private ImageView liveTimeArrow;

    private Button confirmButton;

    private EditText evidenceNameInput;
    private EditText urlInput;
    private EditText remarkInput;

    private String url;

    private ImageButton titleRightButton;

    private ImageView scanIcon;

    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_CAMERA_PERMISSION = 1;
    static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Shares the camera request code, so onRequestPermissionsResult handles requests made both
     * from the scan dialog and from the settings return path in onActivityResult.
     */
    private static final int SYSTEM_PERMISSION_REQUEST_CODE = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_CAMERA_PERMISSION;
    /**
     * Both codes differ from the permission code; onActivityResult dispatches on them to tell a
     * scan result from a return from system settings.
     */
    private static final int SCAN_REQUEST_CODE = 1001;
    private static final int SETTINGS_REQUEST_CODE = 1002;

    /*录屏类型数据*/
    private TextView recordTypeCancelText;
    private TextView recordTypeConfirmText;
    private View recordTypeView;
    private PopupWindow recordTypePopup;
    private View recordTypeCancelView;
    private WheelView recordTypeWheel;
    /**
     * -1 means no type chosen; initViews sets it to 0, and the record-type confirm handler sets it
     * to the wheel index, which also indexes recordTypeValues.
     */
    private int selectedRecordType = -1;

    /*录屏时长数据*/
    private PickerScrollView liveTimePicker;
    /**
     * Parsed from the picker item's value, which initViews sets to the item's position as a
     * string.
     */
    private int selectedLiveTime;    //选中的时长
    private String[] liveTimeTexts;
    private String[] liveTimeValues;
    /**
     * Positions as decimal strings, "0", "1" and so on, used as PickerItem values so a selection
     * can be parsed back to an index.
     */
    private String[] liveTimeIndexes;

    private View liveTimeCancelView;
    private TextView liveTimeCancelText;
    private TextView liveTimeConfirmText;
    private WheelView liveTimeWheel;

    private PopupWindow liveTimePopup;
    private View liveTimeView;
    private List<PickerItem> liveTimeItems;

    /**
     * The three flags gate the confirm button through updateConfirmButton; the name and URL flags
     * follow their text watchers, and hasLiveTime is only ever set to true, by the duration
     * confirm handler.
     */
    private boolean hasEvidenceName;
    private boolean hasUrl;
    private boolean hasLiveTime;

    private ScreenRecordConfigData configData;
    private List<ScreenRecordConfigData.ConfigKv> recordTypeConfigs;
    private List<ScreenRecordConfigData.ConfigKv> liveTimeConfigs;

    private List<String> recordTypeTexts;
    private List<String> recordTypeValues;
    private List<String> liveTimeLabels;
    /**
     * Milliseconds taken from the Intent, falling back to the device clock; submitEvidence adds
     * the server offset to it.
     */
    private long serviceTime;

    private ConfirmDialog dialog;
    /**
     * Index into liveTimeValues used by both checkAccountStatus and submitEvidence; it stays 0
     * until the duration wheel is confirmed.
     */
    private int selectedLiveTimeIndex;

    private PermissionChecker permissionHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_screenrecord;
    }

    @Override
    public void initData() {
        serviceTime = getIntent().getLongExtra("serviceTime", System.currentTimeMillis());
        // The caller must put configData in the Intent; the next lines dereference it without a
        // null check.
        configData = (ScreenRecordConfigData) getIntent().getSerializableExtra("configData");

        recordTypeConfigs = configData.getAppRecordType();
        liveTimeConfigs = configData.getAppLiveTime();

        recordTypeTexts = new ArrayList<String>();
        recordTypeValues = new ArrayList<String>();
        liveTimeLabels = new ArrayList<String>();
        // Texts and values are filled in the same order, so a wheel index i maps to
        // recordTypeValues.get(i) at submission.
        for (int i = 0; i < recordTypeConfigs.size(); i++) {
            recordTypeTexts.add(recordTypeConfigs.get(i).getText());
            recordTypeValues.add(recordTypeConfigs.get(i).getValue());
        }

        // The three arrays share the config's length and order, so one index selects the label,
        // the submitted value and the picker key together.
        liveTimeIndexes = new String[liveTimeConfigs.size()];
        liveTimeTexts = new String[liveTimeConfigs.size()];
        liveTimeValues = new String[liveTimeConfigs.size()];
        for (int i = 0; i < liveTimeConfigs.size(); i++) {
            liveTimeTexts[i] = liveTimeConfigs.get(i).getText();
            liveTimeValues[i] = liveTimeConfigs.get(i).getValue();
            liveTimeIndexes[i] = i + "";
            liveTimeLabels.add(liveTimeConfigs.get(i).getText());
        }
        liveTimeItems = new ArrayList<PickerItem>();
        final String regex = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
        Pattern.compile(regex);

        permissionHelper = new PermissionChecker(this);
    }

    @Override
    public void initViews() {

        checkTypeLayout = (LinearLayout) this.findViewById(R.id.activity_screenrecord_checktype_linear);
        liveTimeLayout = (LinearLayout) this.findViewById(R.id.activity_screenrecord_livetime_linear);
        checkTypeLayout.setOnClickListener(this);
        liveTimeLayout.setOnClickListener(this);

        checkTypeText = (TextView) this.findViewById(R.id.activity_screentype_check_tv);
        liveTimeText = (TextView) this.findViewById(R.id.activity_screenrecord_livetime);
        // With an empty type list the label keeps its layout text, but the selection below is
        // still set to 0.
        if (recordTypeConfigs.size() > 0) {
            checkTypeText.setText(recordTypeConfigs.get(0).getText());
        }
        selectedRecordType = 0;
        checkTypeText.setOnClickListener(this);
        liveTimeText.setOnClickListener(this);

        evidenceNameInput = (EditText) this.findViewById(R.id.activity_screentype_evidence_name_input);
        urlInput = (EditText) this.findViewById(R.id.activity_screenrecord_url);
        remarkInput = (EditText) this.findViewById(R.id.activity_screenrecord_remark);

        checkTypeArrow = (ImageView) this.findViewById(R.id.activity_screentype_check_sanjiao);
        liveTimeArrow = (ImageView) this.findViewById(R.id.activity_screenrecord_livetime_sanjiao);

        confirmButton = (Button) findViewById(R.id.activity_screenrecord_confirm);
        confirmButton.setOnClickListener(this);

        checkTypeArrow.setOnClickListener(this);
        liveTimeArrow.setOnClickListener(this);

        titleRightButton = (ImageButton) this.findViewById(R.id.btn_title_right_iv);
        titleRightButton.setVisibility(View.INVISIBLE);

        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        scanIcon.setOnClickListener(this);

		/*录屏类型数据*/
        LayoutInflater mLayoutInflater = LayoutInflater.from(ScreenRecordActivity.this);
        recordTypeView = mLayoutInflater.inflate(R.layout.popup_recordtype, null);
        recordTypeCancelText = (TextView) recordTypeView.findViewById(R.id.recordtype_cancle);
        recordTypeConfirmText = (TextView) recordTypeView.findViewById(R.id.recordtype_confirm);
        recordTypeCancelView = recordTypeView.findViewById(R.id.recordtype_view_cancle);
        recordTypeCancelView.setOnClickListener(this);
        recordTypeWheel = (WheelView) recordTypeView.findViewById(R.id.recordtype_wheelview);
        // Wheel items are in config order, so getSeletedIndex lines up with recordTypeValues.
        recordTypeWheel.setItems(recordTypeTexts);

        recordTypeCancelText.setOnClickListener(this);
        recordTypeConfirmText.setOnClickListener(this);
        // MATCH_PARENT on both axes makes the popup cover the window; tapping the cancel view
        // inside it dismisses it.
        recordTypePopup = new PopupWindow(recordTypeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

		/*录屏时长数据*/
        liveTimeView = mLayoutInflater.inflate(R.layout.popup_timepicker, null);
        liveTimePicker = (PickerScrollView) liveTimeView.findViewById(R.id.livetime_picker);
        liveTimeCancelView = liveTimeView.findViewById(R.id.livetime_view_cancle);
        liveTimeCancelView.setOnClickListener(this);
        liveTimeCancelText = (TextView) liveTimeView.findViewById(R.id.livetime_cancle);
        liveTimeConfirmText = (TextView) liveTimeView.findViewById(R.id.livetime_confirm);

        // Each picker item pairs a duration label with its index string, for example ("label0",
        // "0").
        for (int i = 0; i < liveTimeTexts.length; i++) {
            liveTimeItems.add(new PickerItem(liveTimeTexts[i], liveTimeIndexes[i]));
        }
        liveTimePicker.setData(liveTimeItems);
        liveTimePicker.setSelected(0);
        // The picker listener only updates selectedLiveTime; the confirm handler reads the wheel
        // below, not this picker.
        liveTimePicker.setOnSelectListener(liveTimeListener);

        liveTimeWheel = (WheelView) liveTimeView.findViewById(R.id.livetime_wheelview);
        // This wheel supplies selectedLiveTimeIndex when the duration popup is confirmed.
        liveTimeWheel.setItems(liveTimeLabels);

        liveTimeArrow.setOnClickListener(this);
        checkTypeArrow.setOnClickListener(this);
        liveTimeCancelText.setOnClickListener(this);
        liveTimeConfirmText.setOnClickListener(this);
        liveTimePopup = new PopupWindow(liveTimeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Let both popups lay out in screen coordinates so they cover the whole screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field mLayoutInScreen;
            try {
                // The private field is set by reflection on LOLLIPOP and later; if it is missing
                // or inaccessible the exception is printed and both popups keep their default
                // layout.
                mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(liveTimePopup, true);

                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(recordTypePopup, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        urlInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so "   " sets hasUrl to false; text set by
                // a QR scan also passes through this watcher.
                if (s.toString().trim().length() > 0) {
                    hasUrl = true;
                } else {
                    hasUrl = false;
                }
                updateConfirmButton();
            }
        });
        evidenceNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimmed-length rule as the URL watcher, driving hasEvidenceName.
                if (s.toString().trim().length() > 0) {
                    hasEvidenceName = true;
                } else {
                    hasEvidenceName = false;
                }
                updateConfirmButton();
            }
        });
        // All flags start false, so this first call shows the button disabled with the grey
        // background.
        updateConfirmButton();
    }

    /**
     * Enables the button only when name, URL and duration are all present, swapping the background
     * drawable to match the state.
     */
    private void updateConfirmButton() {
        if (hasEvidenceName && hasUrl && hasLiveTime) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.round_corner_login_huise);
        }
    }

    PickerScrollView.OnSelectListener liveTimeListener = new PickerScrollView.OnSelectListener() {
        @Override
        public void onSelect(PickerItem item) {
            System.out.println("选择：" + item.getValue() + "--时间：" + item.getText());
            // Values are index strings built in initViews, so the parse yields the item's
            // position.
            selectedLiveTime = Integer.parseInt(item.getValue());
        }
    };

    private void submitEvidence() {
        // The offset is multiplied by 1000 as seconds to milliseconds; for example a serviceTime
        // of 1,000,000 and an offset of 5 gives 1,005,000.
        long createTime = serviceTime + ServerTime.getOffsetSeconds() * 1000;

        // Sends the trimmed name, the normalised url field, the type value at selectedRecordType,
        // the duration value at selectedLiveTimeIndex and the untrimmed remark.
        ApiClient.getInstance().submitWebPage(evidenceNameInput.getText().toString().trim(), url.trim(),
                recordTypeValues.get(selectedRecordType), liveTimeValues[selectedLiveTimeIndex],
                remarkInput.getText().toString(), createTime, new ResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content, ApiResponse response) {
                        // Closes the loading indicator that the confirm dialog's onConfirm opened.
                        dismissLoadingDialog();
                        SnapShotBean bean = (SnapShotBean) response;
                        Log.i("", "网页取证成功" + bean.getData().toString());
                        // Success needs two codes: the outer bean code and a code inside the JSON
                        // parsed from the data string; only when both equal 200 does the screen
                        // finish with result 1.
                        if (bean.getCode() == 200) {
                            try {
                                JSONObject json = new JSONObject(bean.getData().toString());
                                if (json.getInt("code") == 200) {
                                    ToastUtil.show(ScreenRecordActivity.this, "提交成功");
                                    setResult(1);
                                    finish();
                                } else {
                                    ToastUtil.show(ScreenRecordActivity.this, json.getString("msg"));
                                }

                            } catch (JSONException e) {
                                // A parse failure is only printed; the loading indicator is
                                // already closed and the screen stays open.
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show(ScreenRecordActivity.this, bean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Any transport failure closes the loading indicator and shows a retry
                        // toast.
                        dismissLoadingDialog();
                        ToastUtil.show(ScreenRecordActivity.this, "网络链接超时，请重试！");
                    }

                });
    }

    private void showConfirmDialog(String message) {
        // A new dialog is built on each call and stored in the shared dialog field, so the
        // isShowing check below passes for the fresh instance.
        dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // The request is started before the loading indicator is shown; the response
                // handler closes it.
                submitEvidence();
                showLoading("正在提交");
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {

            @Override
            public void onCancel() {

            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Reuses the shared dialog field; confirming opens the payment screen while this screen stays
     * on the back stack.
     */
    private void showRechargeDialog(String message) {
        dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setConfirmText("去充值");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                Intent intent = new Intent(ScreenRecordActivity.this, AccountPayActivity.class);
                startActivity(intent);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    private void checkAccountStatus() {
        // Passes the fixed code 30002 and the chosen duration value parsed as an int, so
        // liveTimeValues entries must be numeric strings or parseInt throws.
        ApiClient.getInstance().getAccountStatus(30002,
                Integer.parseInt(liveTimeValues[selectedLiveTimeIndex]), new ResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content, ApiResponse response) {
                        dismissLoadingDialog();
                        AccountStatusBean bean = (AccountStatusBean) response;
                        // On an error response the handler returns after closing the loading
                        // indicator, with no dialog shown.
                        if (ResponseUtils.isError(bean)) {
                            return;
                        }
                        if (bean.getCode() == 200) {
                            // Status 1 leads to the paid-submission confirm dialog, status 0 to
                            // the recharge dialog; any other status, or a code other than 200,
                            // shows nothing.
                            if (bean.getDatas().getStatus() == 1) {
                                showConfirmDialog("当前文件保全须支付账户额度，是否确定？");
                            } else if (bean.getDatas().getStatus() == 0) {
                                showRechargeDialog("余额不足，请充值！");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        dismissLoadingDialog();
                        ToastUtil.show(ScreenRecordActivity.this, "网络链接超时，请重试！");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result is applied only when CaptureActivity returns result code 1, and the text
        // comes from its "result" extra.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == 1) {
                String content = data.getStringExtra("result");
                urlInput.setText(content);
            }
        } else if (requestCode == SETTINGS_REQUEST_CODE) {
            // On return from system settings the permission is checked again: still missing starts
            // a new request, granted goes straight to the scanner.
            if (permissionHelper.needsPermission(CAMERA_PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, SYSTEM_PERMISSION_REQUEST_CODE);
            } else {
                startActivityForResult(new Intent(this, CaptureActivity.class), SCAN_REQUEST_CODE);
            }
        }
        // The superclass is called after handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.activity_screenrecord_confirm:

                // Records an analytics event on every confirm tap, before any validation.
                MobclickAgent.onEvent(ScreenRecordActivity.this, "WebScreenVideoEvidence_newtask_confirm");

                url = urlInput.getText().toString().trim();

                // Checks run in this order and stop at the first failure, each showing its own
                // toast.
                if (selectedRecordType == -1) {
                    ToastUtil.show(this, "请选择录屏类型");
                    return;
                }
                if (StringUtils.isEmpty(evidenceNameInput.getText().toString())) {
                    ToastUtil.show(this, "请输入证据名称");
                    return;
                }
                // The duration label stays empty until the duration wheel is confirmed, so this
                // blocks submission before a duration is picked.
                if (StringUtils.isEmpty(liveTimeText.getText().toString())) {
                    ToastUtil.show(this, "请选择录屏时间");
                    return;
                }

                if (StringUtils.isEmpty(urlInput.getText().toString())) {
                    ToastUtil.show(this, "请输入URL地址");
                    return;
                }

                if (url.indexOf(".") != -1) {
                    if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                        url = "http://" + url;
                    }
                    Log.i("==", "==" + url);
                    // The account check starts first and its handler closes the loading indicator
                    // that is shown right after.
                    checkAccountStatus();
                    showLoading("加载中");
                } else {
                    ToastUtil.show(this, "请输入合法的URL地址！");
                    return;
                }
                break;
            case R.id.activity_screentype_check_sanjiao:
            case R.id.activity_screentype_check_tv:
            case R.id.activity_screenrecord_checktype_linear:
                recordTypePopup.showAtLocation(recordTypeView, Gravity.BOTTOM, 0, 0);
                // Hides the soft keyboard so it does not cover the bottom popup; the focus check
                // avoids reading a window token from a null view.
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) ScreenRecordActivity.this.getSystemService(ScreenRecordActivity.this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.recordtype_cancle:
            case R.id.recordtype_view_cancle:
                recordTypePopup.dismiss();
                break;
            case R.id.recordtype_confirm:
                // The wheel index is stored for submission and the wheel's item text is shown in
                // the type label.
                selectedRecordType = recordTypeWheel.getSeletedIndex();
                checkTypeText.setText(recordTypeWheel.getSeletedItem());
                recordTypePopup.dismiss();
                break;
            case R.id.activity_screenrecord_livetime_sanjiao:
            case R.id.activity_screenrecord_livetime:
            case R.id.activity_screenrecord_livetime_linear:
                liveTimePopup.showAtLocation(liveTimeView, Gravity.BOTTOM, 0, 0);
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) ScreenRecordActivity.this.getSystemService(ScreenRecordActivity.this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.livetime_cancle:
            case R.id.livetime_view_cancle:
                liveTimePopup.dismiss();
                break;
            case R.id.livetime_confirm:
                // The length check only guards the label update; hasLiveTime is set and the button
                // refreshed even when the list is empty.
                selectedLiveTimeIndex = liveTimeWheel.getSeletedIndex();
                if (liveTimeTexts.length > 0) {
                    liveTimeText.setText(liveTimeTexts[selectedLiveTimeIndex]);
                }
                hasLiveTime = true;
                updateConfirmButton();
                liveTimePopup.dismiss();
                break;
            case R.id.iv_scan:
                // Without camera permission an explanation dialog is shown first and the system
                // request is made only on confirm; with permission the scanner opens directly.
                if (permissionHelper.needsPermission(CAMERA_PERMISSIONS)) {
                    final ConfirmDialog dialog = new ConfirmDialog(ScreenRecordActivity.this);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage(ScreenRecordActivity.this.getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机权限，" + AppPaths.promptText1);
                    dialog.setConfirmText("确定");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ActivityCompat.requestPermissions(ScreenRecordActivity.this, CAMERA_PERMISSIONS, SYSTEM_PERMISSION_REQUEST_CODE);
                        }
                    });
                    dialog.show();
                } else {
                    startActivityForResult(new Intent(this, CaptureActivity.class), SCAN_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the scanner when the first result is granted; a refusal, or an empty result array,
     * leads to the settings dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == SYSTEM_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CaptureActivity.class), SCAN_REQUEST_CODE);
            } else {
                showPermissionDialog("扫描二维码需要开启相机权限，去开启？");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Confirming opens this package's system details page with SETTINGS_REQUEST_CODE, so
     * onActivityResult re-checks the camera permission when the user comes back.
     */
    private void showPermissionDialog(String message) {
        settingsDialog = new ConfirmDialog(this);
        settingsDialog.setMessage(message);
        settingsDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri packageUri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(packageUri);
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);
            }
        });

        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
            settingsDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public String getTitleText() {
        return "新建网页视频取证";
    }

}
