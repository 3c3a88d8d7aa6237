/*
 * Runs a dialing screen that places calls brokered by a server and shows their results. Three
 * bottom tabs switch between a two-page pager of record fragments, a dial pad with a paged
 * call-record list, and a searchable list of device contacts. A call can start from the pad, a
 * record row or a contact. It passes through verifyAccountAndCall, checkAccountStatus and
 * checkCallFee before requestCallback gets a number and order id from the server and dials. When
 * the phone goes idle, the registered receiver runs verifyCallAfterDial, and on a match
 * uploadRecording reloads the records and adds the dialed numbers to a device contact. Contacts
 * are read on worker threads and handed to the main thread through ContactsHandler.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.modle.ContactsInfo;
import com.nortetor.ip360.utils.ClickThrottle;
import com.nortetor.ip360.utils.DateUtils;
import com.nortetor.ip360.utils.PermissionChecker;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.location.LocationCallback;
import com.nortetor.ip360.utils.location.LocationProvider;
import com.nortetor.ip360.utils.location.LocationProviderFactory;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import app.adapter.CallRecordAdapter;
import app.adapter.ContactsAdapter;
import app.adapter.SortAdapter;
import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.keep.finish.KeepFinishFragment;
import app.keep.finish.RecordFragment;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Every click listener registered with this lands in the single onClick switch, keyed by view id.
 * The refresh and load callbacks page the record list through loadCallRecords.
 */
public class CallRecordActivity extends BaseFragmentActivity implements View.OnClickListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener {
    private LinearLayout recordLine;
    private RelativeLayout callLine;
    private RelativeLayout linkmanLine;
    /**
     * Set by setSelectedCount when the completed count changes. The next page selection in the
     * pager refreshes the page it lands on and clears the flag, so one change triggers at most one
     * fragment refresh, on whichever page is shown next.
     */
    private boolean tabDirty;
    private RefreshListView recordListView;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog infoDialog;
    private int pageNumber = 1;//通话记录请求页数
    private TextView recordEmptyText;//通话记录数据为空显示文字
    private FrameLayout recordEmptyLayout;//通话记录数据为空显示界面
    private String contactGroupName;//虚拟联系人名称
    /**
     * Index of the pager page last selected: 0 is recordFragment and 1 is saveFragment.
     * onPageSelected passes the new index to animateTabIndicator before storing it, because the
     * animation compares against the old value. switchTab reads it to decide whether the right
     * title button returns.
     */
    private int currentTab;
    /**
     * Row order of the letter index list: a click on row p jumps to the first contact whose sort
     * key equals sortLetters[p]. "#" matches the bucket that getSortLetter gives to keys not
     * starting with A–Z.
     */
    private String[] sortLetters = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * setSelectedCount compares against this value to decide whether tabDirty must be set.
     */
    private int selectedCount;//保全完成的数量
    /**
     * Set only on the pre-M path of the open-permissions button, just after device settings are
     * launched. onResume consumes it once to re-run checkPermissions when the user comes back.
     */
    private boolean pendingSettingsReturn;//设置界面返回标识
    //标题指示线动画
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    /**
     * Position 0 holds recordFragment and position 1 holds saveFragment. RecordPagerAdapter serves
     * pages straight from this list, and the title tabs and currentTab use the same numbering.
     */
    private List<Fragment> pageFragments;
    private KeepFinishFragment saveFragment;
    private RecordFragment recordFragment;
    private RecordPagerAdapter pagerAdapter;
    //通话号码输入框
    private EditText phoneNumberInput;
    //接口返回正在拨号的虚拟号码
    private String callbackNumber;
    //订单ID
    private String callOrderId;
    private ViewPager viewPager;
    private TextView titleRecord;
    private TextView titleFinish;
    private LinearLayout redLine;
    /**
     * Width taken from the application object; it is used only to size the two indicator
     * animations.
     */
    private int screenWidth;
    private Button rightButton;
    private Button leftButton;
    private ImageView titleRightIcon;
    private LinearLayout recordTab;
    private LinearLayout callTab;
    private LinearLayout linkmanTab;
    /**
     * Sent with every call request in requestCallback.
     */
    private String appName;
    /**
     * Both coordinates stay 0.0 until the location callback fires, so an early call request sends
     * "0.0,0.0" as its position.
     */
    private double longitude;
    private double latitude;
    private TextView tvLinkman;
    private TextView tvCall;
    private TextView tvRecord;
    private LinearLayout emptyContactsView;
    private RadioButton radioLinkman;
    private RadioButton radioCall;
    private RadioButton radioRecord;
    private TextView tvOpen;
    private LinearLayout noLinkmanView;
    private ListView sortListView;
    private ListView linkmanListView;
    /**
     * Matches a whole string made only of digits, and also the empty string. That is why an empty
     * search still takes the number branch of filterContacts.
     */
    private Pattern digitsPattern;
    /**
     * onDestroy sets this to null, and the worker in syncContacts checks for null before posting,
     * so a finished screen gets no contact update.
     */
    private ContactsHandler contactsHandler;
    //联系人列表model
    private volatile List<ContactsInfo> allContacts;
    //通话记录model
    private List<ContactsInfo> callRecords;
    /**
     * One list reused by filterContacts: it is cleared and refilled on each query, and the adapter
     * points at it while search mode is on.
     */
    private List<ContactsInfo> filteredContacts;
    //手机联系人列表适配器
    private ContactsAdapter contactsAdapter;
    //通话记录列表适配器
    private CallRecordAdapter recordAdapter;
    private SortAdapter sortAdapter;
    private LinearLayout callPhoneLayout;
    private ImageView callPhoneShow;
    private LinearLayout callPhoneHide;
    private LinearLayout dialKey1;
    private LinearLayout dialKey2;
    private LinearLayout dialKey3;
    private LinearLayout dialKey4;
    private LinearLayout dialKey5;
    private LinearLayout dialKey6;
    private LinearLayout dialKey7;
    private LinearLayout dialKey8;
    private LinearLayout dialKey9;
    private LinearLayout dialKey0;
    private LinearLayout dialCall;
    private LinearLayout dialDelete;
    private EditText searchEdit;
    /**
     * Built with provider type 0 in initViews, started by initLocation and stopped in onDestroy.
     */
    private LocationProvider locationHelper;
    /**
     * Null until the first location callback. After that it holds the address, or a fixed message
     * when no usable address came back.
     */
    private String locationText;
    //用户账号
    private String userAccount;
    //绑定的手机号码
    private String bindedMobile;
    /**
     * Starts as an empty array in initViews. syncContacts blanks, in place, each entry already
     * found among the device contacts, and writes the rest into the group contact.
     */
    private JSONArray pendingNumbers;
    private String helpText;
    /**
     * Checked as a set by PermissionChecker and requested as a set with permissionRequestCode.
     * onRequestPermissionsResult reads the grant results by position in this array.
     */
    static String[] requiredPermissions = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_CALL_LOG"};
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * passed to super only.
     */
    static int permissionRequestCode = 5;
    private PermissionChecker permissionChecker;
    /**
     * Registered in initViews for both the outgoing-call and phone-state actions, and unregistered
     * in onDestroy. Only the phone-state action is acted on, and only its idle state calls into
     * the evidence flow; ringing and off-hook are just logged.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String action = intent.getAction();

            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    LogUtils.i("BroadcastReceiver--响铃:");
                } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    LogUtils.i("BroadcastReceiver--接听");

                } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // Idle arrives whenever any call ends, not only ones dialed from here.
                    // verifyCallAfterDial screens out the others through callOrderId and the
                    // call-log match.
                    verifyCallAfterDial();
                    LogUtils.i("BroadcastReceiver--挂断");

                }
                LogUtils.i("BroadcastReceiver--action: " + intent.getAction() + "---tm.getCallState():" + tm.getCallState() + "---state:" + phoneState);

            }

        }
    };

    /**
     * Decides whether the call that just ended is the one dialed for the current order. It reads
     * the newest call-log row and starts uploadRecording only for an outgoing call to
     * callbackNumber that lasted more than six seconds. Public so the phone-state receiver can
     * reach it.
     */
    public void verifyCallAfterDial() {
        LogUtils.i("---回拨的号码" + callbackNumber + "---订单号：" + callOrderId);
        // An empty order id means no call was requested through requestCallback, or
        // uploadRecording already finished or dropped that order.
        if (TextUtils.isEmpty(callOrderId)) {
            return;
        }
        // Repeated idle broadcasts are dropped whenever ClickThrottle.isThrottled(6000) returns
        // true.
        if (ClickThrottle.isThrottled(6000)) {
            return;
        }
        try {
            // Blocks the receiving thread for 800 ms before the call log is queried.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Uri uri = CallLog.Calls.CONTENT_URI;

        String[] projection = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE};


        // Sorting by DATE descending puts the most recent call in the first row.
        @SuppressLint("MissingPermission") Cursor query = getContentResolver().query(uri, projection, null, null, android.provider.CallLog.Calls.DATE + " DESC");

        // Only the first row, the newest call, is examined.
        query.moveToFirst();

        String number = query.getString(query.getColumnIndex(CallLog.Calls.NUMBER));// 获取号码

        int duration = query.getInt(query.getColumnIndex(CallLog.Calls.DURATION));// 获取通话时长

        int type = query.getInt(query.getColumnIndex(CallLog.Calls.TYPE));// 获取通话类型：1.呼入2.呼出3.未接

        LogUtils.i("verifyCall--" + "number:" + number + "--duration:" + duration + "--type:" + type);

        // Incoming and missed calls never trigger an upload.
        if (type != CallLog.Calls.OUTGOING_TYPE) {

            return;
        }

        // The number must equal callbackNumber exactly, and the duration must be strictly above 6
        // seconds. Traced: an outgoing row to callbackNumber lasting 7 s uploads; one lasting 6 s
        // does nothing, and callOrderId stays set for the next idle broadcast.
        if (TextUtils.equals(number, callbackNumber) && duration > 6) {
            uploadRecording();
        }


    }


    //过滤搜索联系人
    private void filterContacts(String userInput) {
        // Spaces are removed from the query first, so "138 00" becomes "13800" before matching.
        String reqNumber = userInput.replace(" ", "");
        filteredContacts.clear();
        // Digit queries match anywhere in a contact's number with its spaces removed: "800" finds
        // "13800138000". Any other query is matched against the name with contains, which is
        // case-sensitive. Both branches put the adapter into search mode with the refilled list.
        if (digitsPattern.matcher(reqNumber).matches()) {
            for (ContactsInfo info : allContacts) {
                if (info.getCalleeNumber().replace(" ", "").contains(reqNumber)) {
                    filteredContacts.add(info);
                }
            }
            contactsAdapter.setSearchMode(true);
            contactsAdapter.setData(filteredContacts);
        } else {
            for (ContactsInfo info : allContacts) {
                if (info.getCalleeName().contains(reqNumber)) {
                    filteredContacts.add(info);
                }
            }
            contactsAdapter.setSearchMode(true);
            contactsAdapter.setData(filteredContacts);
        }
    }

    /**
     * Wires the keyboard's search action to filterContacts and then hides the keyboard. Returning
     * true only for IME_ACTION_SEARCH leaves other editor actions to default handling. bindViews
     * calls this after initLinkmanView, because searchEdit is assigned there.
     */
    private void initSearchBox() {
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEnter = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String inputStr = searchEdit.getText().toString().trim();
                    // The text watcher in initLinkmanView already filters on each edit. This pass
                    // repeats the filter with the trimmed text when search is pressed; an empty
                    // text here shows every contact in search mode, since "" matches the digit
                    // pattern and every number contains "".
                    filterContacts(inputStr);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    isEnter = true;
                }
                return isEnter;
            }
        });

    }

    //呼叫确认对话框
    private void showCallFeeDialog(final ContactsInfo info, final int isBind, String content) {
        // isBind 1 is the not-yet-bound mode: one button that leads to binding. Any other value is
        // the fee notice for a bound number, with continue and change options.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContentLayout(R.layout.dialog_check_confirm_cancle);
        confirmDialog.setTitle("温馨提示");
        confirmDialog.setCancelText(isBind == 1 ? "取消" : "去修改");
        confirmDialog.setConfirmText(isBind == 1 ? "去绑定" : "继续");
        confirmDialog.setMessage(content);
        // The cancel button is hidden in bind mode, so the cancel listener below only acts in the
        // fee-notice mode.
        confirmDialog.setCancelVisibility(isBind == 1 ? View.GONE : View.VISIBLE);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                if (isBind == 1) {
                    Intent intent = new Intent(CallRecordActivity.this, BindPhoNumActivity.class);
                    startActivity(intent);
                } else {
                    // A ticked box stores callFeePrompt as 1. checkCallFee shows this dialog only
                    // when the stored value is 0, so later calls go straight to requestCallback.
                    if (confirmDialog.isCheckboxChecked()) {
                        SpUtils.put(CallRecordActivity.this, "IP360_user_key", "callFeePrompt", 1);
                    }
                    requestCallback(info);
                }
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                // In fee-notice mode, cancel opens the rebind screen and passes the current bound
                // number under the extra key "bindedMonile".
                if (isBind != 1) {
                    Intent intent = new Intent(CallRecordActivity.this, ReBindPhoNumActivity.class);
                    intent.putExtra("bindedMonile", bindedMobile);
                    startActivity(intent);
                }

            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }

    //使用帮助弹出窗口
    private void showHelpDialog(String helpText) {
        // Replaces the confirmDialog reference, so any earlier dialog held there can no longer be
        // reached through the field.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle("使用帮助");
        confirmDialog.setMessage(helpText);
        confirmDialog.setContentLayout(R.layout.dialog_call_hint);
        confirmDialog.setLayoutStyle(Gravity.LEFT);
        if (!confirmDialog.isShowing()) {
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        }
    }

    //余额不足弹出窗口
    private void showLowBalanceDialog(final String balance, String showText) {
        confirmDialog = new ConfirmDialog(this);
        // When the server sends no text, a fixed low-balance message is shown instead.
        confirmDialog.setMessage(StringUtils.isEmpty(showText) ? "非常抱歉，你的账户余额不足，请充值。" : showText);
        confirmDialog.setConfirmText("去充值");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(CallRecordActivity.this, AccountPayActivity.class);
                // balance is the display string built in verifyAccountAndCall, for example
                // "¥12.34", passed on unchanged to the top-up screen.
                intent.putExtra("accountBalance", balance);
                startActivity(intent);

            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }

    }

    //实名认证弹出窗口
    private void showRealNameDialog(String msg) {
        // Kept in its own field, infoDialog, so showing it does not overwrite confirmDialog.
        infoDialog = new ConfirmDialog(this);
        infoDialog.setMessage(msg);
        infoDialog.setContentLayout(R.layout.dialog_iknow);
        infoDialog.setConfirmText("去认证");
        infoDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(CallRecordActivity.this, AccountMagActivity.class));
            }
        });
        if (!infoDialog.isShowing()) {
            infoDialog.show();
            infoDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_record;
    }

    @Override
    public String getTitleText() {
        return "拨号";
    }

    @Override
    public void initViews() {
        // Set-up that bindViews depends on: the receiver, handler, lists, adapters, fragments and
        // stored account values are all created here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, intentFilter);
        contactsHandler = new ContactsHandler(this);
        // Display name of the device contact that collects the dialed numbers; both contact-sync
        // methods look it up or create it by this name.
        contactGroupName = getResources().getString(com.umeng.umzid.R.string.app_name) + "专线";
        helpText = "1.通话取证，1元／分钟，不足一分钟按照一分钟扣费；\n" +
                "2.允许呼叫时间：8:00至22:00；\n" +
                "3.主叫号码电话资费由电信运营商独立收取，不包含通话取证时长计费内；\n" +
                "4.用户使用本机号码进行通话取证，请先检查本手机号是否与本账号进行绑定或直接注册；\n" +
                "5.双卡用户一定注意拨出号码和登录账号绑定的手机号一致才可正常拨出录音；\n" +
                "6.被叫限制（同一号码）：每天3次，每周5次，每月10次，15分钟1次；\n" +
                "7.不支持国外电话的拨号；\n" +
                "8.通话时长必须大于6秒证据才可正常生成；\n" +
                "9.通话结束后，如费用不足，请尽快去充值，以免影响数据保全；\n" +
                "10.通话录音证据保全需要一些时间，您也可以点击刷新按钮后下拉刷新完成证据保全；\n" +
                "11.严禁国家禁止的、违法犯罪及诈骗电话用途，一旦发现将追究使用者法律责任；";
        // The provider must exist before initLocation starts it on the next line.
        locationHelper = new LocationProviderFactory().createProvider(0);

        initLocation();
        // The lists are created before initLinkmanView builds its adapter on allContacts, and
        // before recordAdapter is bound to callRecords.
        allContacts = new ArrayList<>();
        callRecords = new ArrayList<>();
        filteredContacts = new ArrayList<>();
        appName = MyApplication.getInstance().getAppName();
        recordAdapter = new CallRecordAdapter(this, callRecords);
        pageFragments = new ArrayList<>();
        Bundle bundle = new Bundle();
        // The same bundle, with flag 50004, goes to both fragments. checkAccountStatus also sends
        // 50004 to the service-status request.
        bundle.putInt("flag", 50004);
        saveFragment = new KeepFinishFragment();
        recordFragment = new RecordFragment();
        saveFragment.setArguments(bundle);
        recordFragment.setArguments(bundle);
        pageFragments.add(recordFragment);
        pageFragments.add(saveFragment);
        screenWidth = MyApplication.getInstance().getScreenWidth();
        slideInAnimation = new TranslateAnimation(screenWidth / 2, 0, 0, 0);
        slideInAnimation.setDuration(100);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation = new TranslateAnimation(0, screenWidth / 2, 0, 0);
        slideOutAnimation.setDuration(100);
        slideOutAnimation.setFillAfter(true);
        // Anchored pattern of zero or more digits used by filterContacts to pick between number
        // and name search.
        digitsPattern = Pattern.compile("[0-9]*");
        // Both values are read from stored settings with default 0. The bound number's key is
        // "bindedMobile" followed by the account, which is the same key verifyAccountAndCall
        // writes after each profile fetch.
        userAccount = (String) SpUtils.get(this, "IP360_user_key", "userAccount", 0);
        bindedMobile = (String) SpUtils.get(this, "IP360_user_key", "bindedMobile" + userAccount, 0);
        pendingNumbers = new JSONArray();


    }

    @Override
    public void bindViews() {


        // Needs the fields set in initViews, such as recordAdapter, allContacts and bindedMobile,
        // so initViews must have run first.
        recordLine = findViewById(R.id.line_record);
        callLine = findViewById(R.id.line_call);
        linkmanLine = findViewById(R.id.line_linkman);
        rightButton = findViewById(R.id.btn_title_right);
        leftButton = findViewById(R.id.btn_title_left_text);
        rightButton.setText("加入证据库");
        leftButton.setText("全选");
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        radioRecord = findViewById(R.id.bottom_rb_record);
        radioCall = findViewById(R.id.bottom_rb_call);
        radioLinkman = findViewById(R.id.bottom_rb_linkman);

        tvRecord = findViewById(R.id.bottom_tv_record);
        tvCall = findViewById(R.id.bottom_tv_call);
        tvLinkman = findViewById(R.id.bottom_tv_linkman);

        recordTab = findViewById(R.id.bottom_ll_record);
        callTab = findViewById(R.id.bottom_ll_call);
        linkmanTab = findViewById(R.id.bottom_ll_linkman);

        // The dial tab starts highlighted, matching the default title returned by getTitleText.
        callTab.setBackgroundColor(getResources().getColor(R.color.activity_bg));

        recordTab.setOnClickListener(this);
        callTab.setOnClickListener(this);
        linkmanTab.setOnClickListener(this);
        // Order matters: initRecordView assigns recordListView and the empty views used by
        // loadCallRecords below, and initLinkmanView assigns searchEdit for initSearchBox.
        initViewPager();
        initRecordView();//通话记录界面初始化
        initLinkmanView();//联系人界面初始化

        titleRightIcon = findViewById(R.id.btn_title_right_iv);
        titleRightIcon.setOnClickListener(this);
        initSearchBox();
        // Records are requested by bound number, so nothing is fetched until one is stored.
        if (!StringUtils.isEmpty(bindedMobile)) {
            loadCallRecords(0);
        }
        checkPermissions();




    }

    @Override
    protected void onRequestTimeout() {
        // Fragment timeouts are forwarded only while the pager tab is visible. The list's refresh
        // and load indicators are stopped in every case, so a failed page request does not leave a
        // spinner running.
        if (recordLine.getVisibility() == View.VISIBLE) {
            saveFragment.onRequestTimeout();
            recordFragment.onRequestTimeout();
        }
        if (recordListView.isRefreshing()) {
            recordListView.stopRefresh();
        }
        if (recordListView.isLoading()) {
            recordListView.stopLoad();
        }
        super.onRequestTimeout();
    }

    @Override
    public void onRefresh() {

        // Clearing before the page-1 request makes the reply replace the list instead of being
        // appended to old rows.
        callRecords.clear();
        pageNumber = 1;
        loadCallRecords(0);
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request, so pages run 1, 2, 3…, each asking for 10
        // rows.
        pageNumber++;
        loadCallRecords(0);


    }

    public ContactsInfo findContactByNumber(String number) {

        // Builds a fresh record holding the given number. Its name is taken from the first contact
        // whose number matches; with no match, the name stays unset.
        ContactsInfo info = new ContactsInfo();
        info.setCalleeNumber(number);
        if (allContacts.size() > 0) {
            for (int i = 0; i < allContacts.size(); i++) {

                // Only the stored number has spaces and dashes removed; the argument is compared
                // as given. So "138-0013" does not match a contact stored as "1380013".
                if (number.equals(allContacts.get(i).getCalleeNumber().replace(" ", "").replace("-", ""))) {
                    info.setCalleeName(allContacts.get(i).getCalleeName());
                    break;
                }
            }
        }
        return info;
    }

    //查看呼叫结果
    public void queryCallResult(int type) {
        // Refreshes the two pager title counts from the server. Both the outer bean code and the
        // inner "code" must be 200 before the "number" and "failedNumber" strings are parsed into
        // counts. Public so code outside this screen can call it.
        ApiClient.getInstance().getCallResult(type, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                BaseStringBean bean = (BaseStringBean) response;
                if (bean.getCode() == 200) {
                    JSONObject models = JSON.parseObject(bean.getData());
                    int code = models.getIntValue("code");
                    if (code == 200) {
                        JSONObject models1 = models.getJSONObject("datas");
                        String number = models1.getString("number");
                        String failedNumber = models1.getString("failedNumber");
                        if (!StringUtils.isEmpty(number)) {
                            // Going through setSelectedCount marks tabDirty when the completed
                            // count changed, so the next page switch refreshes that page.
                            setSelectedCount(Integer.parseInt(number));
                        }
                        if (!StringUtils.isEmpty(failedNumber)) {
                            setFailedCount(Integer.parseInt(failedNumber));
                        }

                    } else {
                        ToastUtil.show(CallRecordActivity.this, models.getString("msg"));
                    }
                } else {
                    ToastUtil.show(CallRecordActivity.this, bean.getMessage());
                }
                // The loading dialog is dismissed after any successful reply, whatever the codes
                // inside it.
                dismissLoadingDialog();
            }
        });
    }

    //隐藏输入法键盘
    private void hideKeyboard(IBinder token) {
        // A null token, with no focused window, skips the call entirely.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked. The event is always passed on to super, so
        // closing the keyboard never consumes a tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //删除最后一位数字
    private void deleteLastDigit() {

        // Trims the number, then drops its last character: "138" becomes "13". An empty field
        // stays empty.
        String searchString = phoneNumberInput.getText().toString().trim();

        if (searchString.length() > 0) {
            searchString = searchString.substring(0, searchString.length() - 1);
        }

        phoneNumberInput.setText(searchString);

        // Moves the caret back to the end, since setText would otherwise leave it at the start.
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
    }

    //在输入框输入数字
    private void appendDigit(int number) {
        // Appends the digit as text: "13" with 8 becomes "138". The caret then moves to the end.
        String numberString = phoneNumberInput.getText().toString();
        phoneNumberInput.setText(numberString + number);
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
    }

    private void initLinkmanView() {
        // The adapter starts on the initial empty allContacts. ContactsHandler later gives it the
        // list loaded by syncContacts.
        contactsAdapter = new ContactsAdapter(this, allContacts);
        sortAdapter = new SortAdapter(this, sortLetters);
        tvOpen = findViewById(R.id.tv_open);
        tvOpen.setOnClickListener(this);
        noLinkmanView = findViewById(R.id.nolinkman_view);
        emptyContactsView = findViewById(R.id.kong_view_contract);
        linkmanListView = findViewById(R.id.line_linkman_listview);
        sortListView = findViewById(R.id.line_linkman_sortlistview);
        linkmanListView.setAdapter(contactsAdapter);
        sortListView.setAdapter(sortAdapter);
        searchEdit = findViewById(R.id.et_find_service);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank text filters. Clearing the field turns search mode off and
                // restores the full allContacts list.
                if (s.toString().trim().length() > 0) {
                    filterContacts(s.toString().trim());
                } else {
                    contactsAdapter.setSearchMode(false);
                    contactsAdapter.setData(allContacts);
                }
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CallRecordActivity.this, "CallRecord_contacts_search");
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < allContacts.size(); i++) {
                    // Jumps to the first contact in allContacts whose sort key equals the tapped
                    // letter. With no such contact, the list does not move.
                    if (allContacts.get(i).getSortKey().equals(sortLetters[position])) {
                        linkmanListView.setSelection(i);

                        break;
                    }

                }
            }
        });
        linkmanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The contact comes from the adapter, so a tap on a filtered search result dials
                // that result rather than the row at the same index of the full list.
                verifyAccountAndCall((ContactsInfo) contactsAdapter.getItem(position));

            }
        });
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.callrecord_viewPager);
        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        titleRecord = findViewById(R.id.call_title_record);
        titleFinish = findViewById(R.id.call_title_finish);
        titleRecord.setOnClickListener(this);
        titleFinish.setOnClickListener(this);
        redLine = findViewById(R.id.red_line);
        // The red indicator is half the screen wide and 3 dp high, so it covers one of the two
        // title tabs.
        redLine.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this) / 2, ScreenUtils.dp2px(this, 3.0F)));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // The indicator animates before currentTab is updated, because animateTabIndicator
                // compares the new index with the old one.
                animateTabIndicator(index);
                currentTab = index;
                // Page 1 shows the right title button. Leaving it while in selection mode (button
                // labeled "取消") first closes the selection popup and restores the normal title
                // buttons. Either page refreshes its fragment only when tabDirty is set.
                if (index == 1) {
                    MobclickAgent.onEvent(CallRecordActivity.this, "CallRecord_saveFinish");
                    rightButton.setVisibility(View.VISIBLE);
                    if (tabDirty) {
                        saveFragment.onRefresh();
                        tabDirty = false;
                    }
                } else {
                    MobclickAgent.onEvent(CallRecordActivity.this, "CallRecord_saveRecord");
                    if (rightButton.getText().toString().equals("取消")) {
                        showBackButton();
                        saveFragment.dismissPopup();
                        rightButton.setText("加入证据库");
                        leftButton.setVisibility(View.GONE);
                    }
                    rightButton.setVisibility(View.GONE);
                    if (tabDirty) {
                        recordFragment.refresh();
                        tabDirty = false;
                    }
                }
            }
        });
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only an EditText counts; any other focused view, or none, returns false and keeps the
        // keyboard. The edges are strict: a touch exactly on the view's left edge x1 counts as
        // outside.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int x1 = l[0];
            int y1 = l[1];
            int x2 = x1 + v.getWidth();
            int y2 = y1 + v.getHeight();
            if (event.getX() > x1 && event.getX() < x2 && event.getY() > y1 && event.getY() < y2) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void animateTabIndicator(int index) {
        // Does nothing when the index equals currentTab, which avoids replaying the slide when the
        // same page is selected again. Page 1 slides the line right and highlights the finished
        // title; page 0 does the reverse.
        if (index != currentTab) {
            if (index == 1) {
                redLine.startAnimation(slideOutAnimation);
                titleRecord.setTextColor(getResources().getColor(R.color.text_color));
                titleFinish.setTextColor(getResources().getColor(R.color.text_theme_color));
            } else {
                titleRecord.setTextColor(getResources().getColor(R.color.text_theme_color));
                titleFinish.setTextColor(getResources().getColor(R.color.text_color));
                redLine.startAnimation(slideInAnimation);
            }
        }
    }

    /**
     * Public entry that lets callers force the finished page to reload right away, without waiting
     * for tabDirty and a page switch.
     */
    public void refreshSaveFragment() {
        saveFragment.onRefresh();
    }

    /**
     * Puts the title bar back to the non-selection look with the given label. The label is the
     * state onClick reads, so passing "加入证据库" ends selection mode.
     */
    public void setRightButtonLabel(String text) {
        rightButton.setText(text);
        super.showBackButton();
        leftButton.setVisibility(View.GONE);
    }

    public void setSelectedCount(int count) {
        // tabDirty is set only when the count actually changes. A repeat of the same count updates
        // the title without forcing a refresh.
        if (selectedCount != count) {
            tabDirty = true;
        }
        titleFinish.setText("保全完成(" + count + ")");
        selectedCount = count;
    }

    /**
     * Adds to the count and updates the title without touching tabDirty, unlike setSelectedCount.
     */
    public void addSelectedCount(int count) {
        selectedCount = selectedCount + count;
        titleFinish.setText("保全完成(" + selectedCount + ")");
    }

    /**
     * Only the title text changes; no failed count is kept as a field.
     */
    public void setFailedCount(int failedCount) {
        titleRecord.setText("正在保全(" + failedCount + ")");
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open:
                // From M on, the permission flow runs again inside the app. Older versions open
                // the manufacturer's settings screen and flag the return so onResume checks again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                } else {
                    openDeviceSettings();
                    pendingSettingsReturn = true;

                }

                break;

            case R.id.call_title_record: {
                viewPager.setCurrentItem(0);
            }
            break;
            case R.id.call_title_finish: {
                viewPager.setCurrentItem(1);
            }
            break;
            case R.id.btn_title_right_iv:
                showHelpDialog(helpText);
                break;
            case R.id.btn_title_left_text:
                saveFragment.toggleSelectMode();
                break;
            case R.id.btn_title_right: {
                // The button label doubles as the mode. "加入证据库" enters selection mode, but only
                // when saveFragment has rows: it locks the list, shows select-all, hides back and
                // shows the popup. "取消" undoes each of those steps.
                if (rightButton.getText().toString().equals("加入证据库")) {
                    MobclickAgent.onEvent(this, "CallRecord_choice");
                    if (saveFragment.getDataCount() > 0) {
                        saveFragment.lockList();
                        leftButton.setVisibility(View.VISIBLE);
                        super.hideBackButton();
                        rightButton.setText("取消");
                        saveFragment.showPopup();
                    }
                } else if (rightButton.getText().toString().equals("取消")) {
                    saveFragment.dismissPopup();
                    rightButton.setText("加入证据库");
                    super.showBackButton();
                    leftButton.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.bottom_ll_record:
                switchTab(0);
                break;
            case R.id.bottom_ll_call:
            // The call tab and both dial-pad toggle views go to switchTab(1), which shows or hides
            // the pad when the call tab is already selected.
            case R.id.call_phone_show:
            case R.id.call_phone_hide:
                switchTab(1);
                break;
            case R.id.bottom_ll_linkman:
                switchTab(2);
                break;
            case R.id.bottom_takephonenumber_0:
                appendDigit(0);
                break;
            case R.id.bottom_takephonenumber_1:
                appendDigit(1);
                break;
            case R.id.bottom_takephonenumber_2:
                appendDigit(2);
                break;
            case R.id.bottom_takephonenumber_3:
                appendDigit(3);
                break;
            case R.id.bottom_takephonenumber_4:
                appendDigit(4);
                break;
            case R.id.bottom_takephonenumber_5:
                appendDigit(5);
                break;
            case R.id.bottom_takephonenumber_6:
                appendDigit(6);
                break;
            case R.id.bottom_takephonenumber_7:
                appendDigit(7);
                break;
            case R.id.bottom_takephonenumber_8:
                appendDigit(8);
                break;
            case R.id.bottom_takephonenumber_9:
                appendDigit(9);
                break;

            case R.id.bottom_takephonenumber_call://用户拨打电话
                MobclickAgent.onEvent(this, "CallRecord_dial");
                if (StringUtils.isEmpty(phoneNumberInput.getText().toString().trim())) {
                    ToastUtil.show(CallRecordActivity.this, "电话号码不能为空");
                } else {
                    // The three permissions are requested together. onGranted still checks
                    // READ_CALL_LOG on its own before dialing, because verifyCallAfterDial needs
                    // the call log.
                    PermissionUtils permission = PermissionUtils.permission("android.permission.CALL_PHONE", "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.READ_CALL_LOG");
                    permission.callback(new PermissionUtils.SimpleCallback() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onGranted() {
                            if (ContextCompat.checkSelfPermission(CallRecordActivity.this, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
                                ToastUtils.showLong("请获到取通话记录权限");
                            } else {

                                // Typed numbers pick up a contact name when one matches exactly.
                                // The server request then runs only after the account checks pass.
                                verifyAccountAndCall(findContactByNumber(phoneNumberInput.getText().toString().trim()));
                            }
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showLong("拨打电话开启通话权限");

                        }
                    });
                    permission.request();
                }

                break;
            case R.id.bottom_takephonenumber_delete:
                deleteLastDigit();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the bottom tab: 0 is the pager with its title counts, 1 is the dial pad, 2 is the
     * contacts list. Each branch sets all three labels, radios, backgrounds and content areas, so
     * any tab can follow any other.
     */
    private void switchTab(int index) {
        //0：通话记录；1：拨号；2：联系人
        if (index == 0) {
            tvRecord.setTextColor(getResources().getColor(R.color.text_theme_color));
            tvCall.setTextColor(getResources().getColor(R.color.text_color_gray));
            tvLinkman.setTextColor(getResources().getColor(R.color.text_color_gray));
            radioRecord.setChecked(true);
            radioCall.setChecked(false);
            radioLinkman.setChecked(false);
            setTitleText("通话取证");
            recordTab.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            callTab.setBackgroundColor(getResources().getColor(R.color.white));
            linkmanTab.setBackgroundColor(getResources().getColor(R.color.white));
            callLine.setVisibility(View.GONE);
            linkmanLine.setVisibility(View.GONE);
            recordLine.setVisibility(View.VISIBLE);
            callPhoneLayout.setVisibility(View.GONE);
            callPhoneShow.setVisibility(View.GONE);
            // The right button comes back only if the pager was last on the finished page, the
            // only page where it applies.
            if (currentTab == 1) {
                rightButton.setVisibility(View.VISIBLE);
            }
            titleRightIcon.setVisibility(View.GONE);
        } else if (index == 1) {
            tvRecord.setTextColor(getResources().getColor(R.color.text_color_gray));
            tvCall.setTextColor(getResources().getColor(R.color.text_theme_color));
            tvLinkman.setTextColor(getResources().getColor(R.color.text_color_gray));
            // With the call tab already checked, another tap toggles the pad. Visible pad: it
            // hides and the show-handle appears. Hidden pad: it shows again. When callRecords is
            // empty, the empty-record layout follows the pad's visibility. Arriving from another
            // tab always opens the pad.
            if (radioCall.isChecked()) {

                if (callPhoneLayout.getVisibility() != View.VISIBLE) {
                    if (callRecords.size() == 0) {
                        recordEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    callPhoneLayout.setVisibility(View.VISIBLE);
                    callPhoneShow.setVisibility(View.GONE);
                } else {
                    if (callRecords.size() == 0) {
                        recordEmptyLayout.setVisibility(View.GONE);

                    }
                    callPhoneLayout.setVisibility(View.GONE);
                    callPhoneShow.setVisibility(View.VISIBLE);
                }
            } else {
                if (callRecords.size() == 0) {
                    recordEmptyLayout.setVisibility(View.VISIBLE);

                }
                callPhoneLayout.setVisibility(View.VISIBLE);
                callPhoneShow.setVisibility(View.GONE);
            }

            radioRecord.setChecked(false);
            radioCall.setChecked(true);
            radioLinkman.setChecked(false);
            recordTab.setBackgroundColor(getResources().getColor(R.color.white));
            callTab.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            linkmanTab.setBackgroundColor(getResources().getColor(R.color.white));
            setTitleText("拨号");
            callLine.setVisibility(View.VISIBLE);
            linkmanLine.setVisibility(View.GONE);
            recordLine.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            tvRecord.setTextColor(getResources().getColor(R.color.text_color_gray));
            tvCall.setTextColor(getResources().getColor(R.color.text_color_gray));
            tvLinkman.setTextColor(getResources().getColor(R.color.text_theme_color));
            radioRecord.setChecked(false);
            radioCall.setChecked(false);
            radioLinkman.setChecked(true);

            recordTab.setBackgroundColor(getResources().getColor(R.color.white));
            callTab.setBackgroundColor(getResources().getColor(R.color.white));
            linkmanTab.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            setTitleText("联系人");
            callLine.setVisibility(View.GONE);
            linkmanLine.setVisibility(View.VISIBLE);
            recordLine.setVisibility(View.GONE);
            callPhoneLayout.setVisibility(View.GONE);
            callPhoneShow.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            titleRightIcon.setVisibility(View.VISIBLE);
        }


    }

    //确认呼叫前先检查账户余额等
    private void verifyAccountAndCall(final ContactsInfo info) {

        // Starts the pre-call checks: fetch the profile, store its real-name state and bound
        // number, then move on to the balance check. The loading dialog is dismissed only in
        // onSuccess.
        showLoadingDialog("正在加载");

        ApiClient.getInstance().getPersonalMsg(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                dismissLoadingDialog();
                PersonalMsgBean bean = (PersonalMsgBean) response;
                if (!ResponseUtils.isInvalid(bean)) {
                    if (bean.getCode() == 200) {
                        int flag;
                        int realName = bean.getDatas().getRealNameState();
                        // Real-name state 2 maps to stored flag 2, and any other state to flag 1.
                        // Flag 1 stops here with the verification dialog, so unverified accounts
                        // never reach the balance check.
                        if (realName == 2) {
                            flag = 2;
                        } else {
                            flag = 1;
                        }
                        //绑定的手机号
                        String bindedMobile = bean.getDatas().getBindedMobile();
                        //获取用户账号并保存实名状态和绑定手机号
                        String userAccount = (String) SpUtils.get(CallRecordActivity.this, "IP360_user_key", "userAccount", 0);
                        // Both values are stored under keys suffixed with the account.
                        // checkCallFee re-reads the bound number from these stored values rather
                        // than from the profile.
                        SpUtils.put(CallRecordActivity.this, "IP360_user_key", "realName" + userAccount, flag);
                        SpUtils.put(CallRecordActivity.this, "IP360_user_key", "bindedMobile" + userAccount, bindedMobile);
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        // The balance arrives in hundredths. 1234 becomes 0.01 × 1234 = 12.34,
                        // formatted with two decimals and shown as "¥12.34".
                        String s = decimalFormat.format(0.01 * bean.getDatas().getAccountBalance());
                        String balance = "¥" + s;
                        if (flag == 1) {
                            showRealNameDialog("为了保障您的合法权益，界定权利归属，请进行实名认证。");
                        } else {
                            //查询是否欠费
                            checkAccountStatus(balance, info);
                        }


                    }
                }
            }
        });


    }

    /**
     * Asks the server to set up a call from the bound number to the contact. The request carries
     * the callee number without spaces, the name, the app name, the address text and a
     * "longitude,latitude" string such as "113.26,23.13".
     */
    private void requestCallback(final ContactsInfo info) {
        //调用取证接口
        ApiClient.getInstance().requestCallPhone(bindedMobile, info.getCalleeNumber().replace(" ", ""), info.getCalleeName(), appName, locationText, longitude + "," + latitude, new ResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastUtil.show(CallRecordActivity.this, "呼叫失败，请稍后重试");
            }

            @Override
            @SuppressLint("MissingPermission")
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                BaseStringBean bean = (BaseStringBean) response;
                if (bean.getCode() == 200) {
                    if (!StringUtils.isEmpty(bean.getData())) {
                        JSONObject models = JSON.parseObject(bean.getData());
                        int code = models.getIntValue("code");
                        if (code == 200) {
                            JSONObject models1 = models.getJSONObject("datas");
                            // These two fields tie the call placed here to the later broadcast:
                            // verifyCallAfterDial compares the call log against callbackNumber,
                            // and uploadRecording sends callOrderId.
                            callbackNumber = models1.getString("xphone");
                            callOrderId = models1.getString("callId");
                            LogUtils.e("==回拨的号码" + callbackNumber);
                            // Dials the number returned by the server, not the contact's number.
                            // The idle broadcast at the end of this call triggers
                            // verifyCallAfterDial.
                            PhoneUtils.call(callbackNumber);
                        } else {
                            ToastUtil.show(CallRecordActivity.this, models.getString("msg"));
                        }
                    }
                } else {
                    ToastUtil.show(CallRecordActivity.this, bean.getMessage());
                }
            }
        });


    }

    //请求账户状态，是否欠费
    private void checkAccountStatus(String balance, final ContactsInfo info) {
        // Checks the account's service status. Status 1 stores the returned key values and moves
        // to checkCallFee. Status 0 with inner code 301 only shows the server's text; any other
        // status-0 reply opens the low-balance dialog with the balance string.
        showLoadingDialog("正在加载");
        ApiClient.getInstance().getServiceStatus(50004, 1, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastUtil.show(CallRecordActivity.this, "加载失败，请重试！");
            }

            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                dismissLoadingDialog();
                AccountStatusBean bean = (AccountStatusBean) response;
                if (!ResponseUtils.isInvalid(bean)) {
                    if (bean.getCode() == 200) {
                        if (bean.getDatas().getStatus() == 1) {
                            // The server time is only formatted and logged.
                            Long dateLong = bean.getDatas().getServesTime();
                            String dateStr = DateUtils.format(new Date(dateLong), "yyyy-MM-dd HH:mm:ss");
                            Log.i("dev", "dateStr" + dateStr);
                            //保存rsaID和私钥
                            SpUtils.put(CallRecordActivity.this, "RsaInfo", "rsaId", bean.getDatas().getRsaId());
                            SpUtils.put(CallRecordActivity.this, "RsaInfo", "priKey", bean.getDatas().getPrivateKey());
                            checkCallFee(info);
                        } else if (bean.getDatas().getStatus() == 0) {
                            if (bean.getDatas().getCode() == 301) {
                                ToastUtil.show(CallRecordActivity.this, bean.getDatas().getShowText());
                            } else {
                                showLowBalanceDialog(balance, bean.getDatas().getShowText());

                            }
                        }
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.show(CallRecordActivity.this, bean.getMsg());
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.show(CallRecordActivity.this, "加载失败，请重试！");
                }
            }
        });
    }

    //主叫号码费用提示
    private void checkCallFee(final ContactsInfo info) {
        // Read with default 2. Only a stored 0 shows the fee dialog; the default 2 and the 1
        // written by the dialog's checkbox both go straight to requestCallback.
        int needShow = (int) SpUtils.get(this, "IP360_user_key", "callFeePrompt", 2);
        //绑定手机号
        bindedMobile = (String) SpUtils.get(this, "IP360_user_key", "bindedMobile" + userAccount, 0);
        // No bound number opens the bind-mode dialog, and the call stops there until binding is
        // done.
        if (StringUtils.isEmpty(bindedMobile)) {
            showCallFeeDialog(info, 1, "您正在使用的通话取证功能，1元/分钟。\n主叫号码为本应用账号绑定的手机号码，\n您还未进行绑定，请去个人中心进行绑定。");
        } else {
            if (needShow == 0) {
                showCallFeeDialog(info, 2, "您正在使用的通话取证功能，1元/分钟。\n" +
                        "主叫号码为本应用账号绑定的手机号码：" + bindedMobile +
                        "\n如需修改，请您更换绑定手机。");
            } else {
                requestCallback(info);
            }
        }
    }

    //初始化联系人列表
    private void loadPhoneContacts() {
        // Filled apart and then swapped in: the list on screen is never changed off the main thread.
        List<ContactsInfo> contacts = new ArrayList<>();
        // Reads every phone row of the device contacts sorted by sort_key, so contacts with the
        // same index letter sit next to each other. That ordering is what the letter jump and the
        // duplicate removal in syncContacts use.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        @SuppressLint("MissingPermission") Cursor cursor = getContentResolver().query(uri, null, null, null,
                "sort_key");
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String name = cursor.getString(columnIndex);// 获取联系人姓名
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 获取联系人号码
            int phoneId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            // 将获取的信息封装成ContactsInfo存储
            String sortKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
            // The first character of the primary sort key becomes the index letter.
            String sort = getSortLetter(sortKey);
            ContactsInfo contactsModel = new ContactsInfo();
            contactsModel.setCalleeName(name);
            // Spaces and dashes are removed on load: "138-0013 8000" is stored as "13800138000".
            // The number comparisons in findContactByNumber and the sync methods expect this form.
            contactsModel.setCalleeNumber(number.replace(" ", "").replace("-", ""));
            contactsModel.setSortKey(sort);
            contacts.add(contactsModel);

        }
        cursor.close();// 最后必须关闭该cursor
        // The new list is swapped in with one write to the volatile field, so other threads see
        // either the old list or the whole new one.
        allContacts = contacts;


    }

    @Override
    protected void onDestroy() {
        // The pending message is removed and the handler set to null, so a worker that finishes
        // later skips the post. Location is stopped and the receiver from initViews unregistered.
        super.onDestroy();
        if (contactsHandler != null) {
            contactsHandler.removeCallbacksAndMessages(null);
            contactsHandler = null;
        }
        locationHelper.stop();

        unregisterReceiver(phoneStateReceiver);


    }

    //获取联系人的排序号
    private static String getSortLetter(String string) {
        // Upper-cases the first character and keeps it only if it is A–Z: "zhang" gives "Z",
        // "1abc" and "#x" give "#". The key must be non-empty, since substring(0, 1) is read
        // first.
        String sortString = string.substring(0, 1).toUpperCase();

        if (sortString.matches("[A-Z]")) {
            return sortString;
        } else {
            return "#";
        }
    }

    //加载通话记录
    private void loadCallRecords(final int dialog) {
        // 0 shows and later dismisses the loading dialog; any other value, as used by
        // reloadRecords, loads without it.
        if (dialog == 0) {
            showLoadingDialog("正在加载");
        }
        // The empty-state views are hidden before each request and shown again only when page 1
        // comes back empty.
        recordEmptyText.setVisibility(View.GONE);
        recordEmptyLayout.setVisibility(View.GONE);
        // Fetches 10 rows for the current pageNumber, keyed by the bound number.
        ApiClient.getInstance().getCallRecords(bindedMobile, pageNumber + "", "10", new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {

                if (dialog == 0) {
                    dismissLoadingDialog();
                }
                SnapShotBean bean = (SnapShotBean) response;
                if (bean.getCode() == 200) {
                    String data = bean.getData();
                    if (StringUtils.isEmpty(data)) {
                        return;
                    }
                    JSONObject models = JSON.parseObject(data);
                    List<ContactsInfo> items = JSON.parseArray(models.getString("datas"), ContactsInfo.class);
                    if (models.getIntValue("code") == 200) {
                        // Page 1 ends the pull-to-refresh, resets the footer text and shows the
                        // list, or the empty views when there are no rows. Later pages append
                        // their rows, or switch the footer to its no-more-data text when a page is
                        // empty.
                        if (pageNumber == 1) {
                            recordListView.stopRefresh();
                            recordListView.setLoadStart("查看更多");
                            recordListView.stopLoad();
                            if (items.size() > 0) {
                                callRecords.addAll(items);
                                recordAdapter.setRecords(callRecords);
                                recordListView.setVisibility(View.VISIBLE);
                            } else {
                                recordEmptyText.setVisibility(View.VISIBLE);
                                recordEmptyLayout.setVisibility(View.VISIBLE);
                                recordListView.setVisibility(View.GONE);

                            }
                        } else {
                            recordListView.stopLoad();
                            if (items.size() > 0) {
                                callRecords.addAll(items);
                            } else {
                                recordListView.setLoadComplete("没有更多数据了");
                            }
                        }
                        // The adapter gets the combined list after either branch, so appended
                        // pages appear on screen.
                        recordAdapter.setRecords(callRecords);

                    } else {
                        ToastUtil.show(CallRecordActivity.this, models.getString("msg"));
                    }
                } else {
                    ToastUtil.show(CallRecordActivity.this, bean.getMessage());
                }
            }
        });

    }

    /**
     * Silent reload from page 1, used after a successful upload so the new record shows without a
     * loading dialog.
     */
    private void reloadRecords() {
        callRecords.clear();
        pageNumber = 1;
        loadCallRecords(1);
    }

    /**
     * Serves the two record fragments by position. getCount is fixed at 2, matching the two
     * entries added to pageFragments in initViews.
     */
    private class RecordPagerAdapter extends FragmentPagerAdapter {
        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void initRecordView() {
        recordEmptyText = findViewById(R.id.kong_view);
        recordEmptyLayout = findViewById(R.id.kong_view1);
        callPhoneLayout = findViewById(R.id.call_phone);
        callPhoneShow = findViewById(R.id.call_phone_show);
        callPhoneHide = findViewById(R.id.call_phone_hide);
        // Both the show-handle and the hide bar route to switchTab(1), which toggles the pad.
        callPhoneShow.setOnClickListener(this);
        callPhoneHide.setOnClickListener(this);
        initDialPad();
        recordListView = findViewById(R.id.call_callrecord_lv);
        recordListView.setOnRefreshListener(this);
        recordListView.setOnLoadListener(this);
        recordListView.setOnLoad(true);
        recordListView.setOnRefresh(true);
        recordListView.setAdapter(recordAdapter);
        // The list stays hidden until loadCallRecords gets a non-empty first page.
        recordListView.setVisibility(View.GONE);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List position p maps to callRecords[p - 1]. A record without a name is replaced
                // by a contact lookup on its number, so the call request carries a name when one
                // is known.
                if (StringUtils.isEmpty(callRecords.get(position - 1).getCalleeName())) {
                    verifyAccountAndCall(findContactByNumber(callRecords.get(position - 1).getCalleeNumber()));
                } else {
                    verifyAccountAndCall(callRecords.get(position - 1));
                }

            }
        });
    }

    private void initDialPad() {

        dialKey0 = findViewById(R.id.bottom_takephonenumber_0);
        dialKey1 = findViewById(R.id.bottom_takephonenumber_1);
        dialKey2 = findViewById(R.id.bottom_takephonenumber_2);
        dialKey3 = findViewById(R.id.bottom_takephonenumber_3);
        dialKey4 = findViewById(R.id.bottom_takephonenumber_4);
        dialKey5 = findViewById(R.id.bottom_takephonenumber_5);
        dialKey6 = findViewById(R.id.bottom_takephonenumber_6);
        dialKey7 = findViewById(R.id.bottom_takephonenumber_7);
        dialKey8 = findViewById(R.id.bottom_takephonenumber_8);
        dialKey9 = findViewById(R.id.bottom_takephonenumber_9);
        dialCall = findViewById(R.id.bottom_takephonenumber_call);
        dialDelete = findViewById(R.id.bottom_takephonenumber_delete);
        phoneNumberInput = findViewById(R.id.bottom_takephonenumber_number);
        // Every key, call and delete button shares the activity's onClick, which tells them apart
        // by view id.
        dialKey0.setOnClickListener(this);
        dialKey1.setOnClickListener(this);
        dialKey2.setOnClickListener(this);
        dialKey3.setOnClickListener(this);
        dialKey4.setOnClickListener(this);
        dialKey5.setOnClickListener(this);
        dialKey6.setOnClickListener(this);
        dialKey7.setOnClickListener(this);
        dialKey8.setOnClickListener(this);
        dialKey9.setOnClickListener(this);
        dialCall.setOnClickListener(this);
        dialDelete.setOnClickListener(this);
        // Long-pressing delete clears the whole number. Returning true stops the normal click from
        // also deleting one digit.
        dialDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                phoneNumberInput.setText("");
                return true;
            }
        });

    }


    /**
     * 按手机厂商跳转到对应的权限管理界面
     */
    public void openDeviceSettings() {
        // Chooses a settings screen by exact, case-sensitive match on Build.MANUFACTURER. A string
        // that differs from a case label even only in case falls to openAppDetails.
        String model = Build.MANUFACTURER;
        switch (model) {

            case "HUAWEI":
                openHuaweiPermissionManager();
                break;
            case "vivo":
                openVivoManager();

                break;
            case "OPPO":
                openOppoSafeCenter();
                break;
            case "Coolpad":
                openColorOsSecurity();
                break;
            case "Meizu":
                //魅族
                openAppDetailSettings(this);
                break;
            case "Xiaomi":
                //小米
                openMiuiPermissionEditor();
                break;
            case "samsung":
                //三星
                openSamsungSettings();
                break;
            default:
                openAppDetails();
                break;
        }


    }

    /**
     * On Gingerbread and later, opens the standard app-details screen for this package. On Froyo
     * and earlier, targets the settings app's details activity explicitly. The new-task flag is
     * set in both cases.
     */
    private void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Targets an explicit activity in another package. Any exception while starting it gives a
     * toast and falls back to openAppDetails.
     */
    private void openHuaweiPermissionManager() {
        try {
            Intent intent1 = new Intent("demo.example.tiaozhuan");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn1 = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent1.setComponent(cn1);
            startActivity(intent1);
        } catch (Exception e) {
            ToastUtil.show(this, "跳转失败");
            e.printStackTrace();
            openAppDetails();

        }

    }

    /**
     * Like openVivoManager and openColorOsSecurity, this only passes a package name to
     * launchAppByPackage. If that package is not installed, nothing opens.
     */
    private void openOppoSafeCenter() {
        launchAppByPackage("com.coloros.safecenter");
    }

    /**
     * Opens the standard app-details screen.
     */
    private void openSamsungSettings() {
        openAppDetails();
    }

    private void openVivoManager() {
        launchAppByPackage("com.bairenkeji.icaller");

    }

    /**
     * 打开 MIUI 的权限管理页面
     */
    private void openMiuiPermissionEditor() {
        // Only ActivityNotFoundException leads to the fallback; the extra names this package for
        // the editor.
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getPackageName());
            startActivity(localIntent);
        } catch (ActivityNotFoundException e) {
            openAppDetails();
        }
    }

    /**
     * 打开本应用的系统详情设置页面
     */
    private void openAppDetails() {
        // Any exception when starting the screen is printed and dropped, so on failure nothing
        // opens.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动酷派的安全中心
     */
    private void openColorOsSecurity() {
        launchAppByPackage("com.yulong.android.security");

    }

    /**
     * Returns silently when the package is not installed. Otherwise it starts the first launcher
     * activity found; with none, or if that start fails, it falls back to openAppDetails.
     */
    private void launchAppByPackage(String packageName) {
        PackageInfo mAppInfo = null;
        try {
            /**
             * 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
             */
            mAppInfo = this.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mAppInfo == null) {
            return;
        }
        /**
         * 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
         */
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(mAppInfo.packageName);

        /**
         * 通过getPackageManager()的queryIntentActivities方法遍历
         */
        List<ResolveInfo> resolveinfoList = this.getPackageManager().queryIntentActivities(resolveIntent, 0);
        // The loop below only logs each launcher activity it finds; only the first is used.
        Log.i("MainActivity", "resolveinfoList" + resolveinfoList.size());
        for (int i = 0; i < resolveinfoList.size(); i++) {
            Log.i("MainActivity", resolveinfoList.get(i).activityInfo.packageName + resolveinfoList.get(i).activityInfo.name);

        }
        // The first launcher activity found is the one started.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();

        if (resolveinfo != null) {
            //包名
            String packageNames = resolveinfo.activityInfo.packageName;
            //这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packageName.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            //LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            //设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageNames, className);
            intent.setComponent(cn);
            try {
                startActivity(intent);


            } catch (Exception e) {
                openAppDetails();
                e.printStackTrace();
            }

        } else {
            openAppDetails();
        }
    }


    //监听权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code only reaches super.
        if (requestCode == permissionRequestCode) {
            // Results 0-2 and 4 are checked. Following the order of requiredPermissions, these are
            // READ_PHONE_STATE, CALL_PHONE, PROCESS_OUTGOING_CALLS and READ_CONTACTS. Reordering
            // that array changes which grants unlock the contact list.
            if (grantResults.length > 4 && grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED && grantResults[2] != PackageManager.PERMISSION_DENIED && grantResults[4] != PackageManager.PERMISSION_DENIED) {
                // Contact loading starts as soon as these four permissions are granted, and the
                // no-permission placeholder is hidden.
                syncContacts();
                noLinkmanView.setVisibility(View.GONE);
            } else {
                noLinkmanView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void checkPermissions() {
        // A new checker is built on each call, from the application context.
        permissionChecker = new PermissionChecker(MyApplication.getContext());
        if (permissionChecker.hasMissingPermissions(requiredPermissions)) {
            // Below M with permissions missing, nothing happens here. The open-permissions button
            // then leads to device settings instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle("温馨提示");
                dialog.setMessage(getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的位置，通话记录，联系人和电话权限，" + AppPaths.promptText4);
                dialog.setConfirmText("确定");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        // The whole array is requested under permissionRequestCode, so the grant
                        // results come back in the same order as requiredPermissions.
                        requestPermissions(requiredPermissions, permissionRequestCode);


                    }
                });
                dialog.show();

            }

        } else {
            // With nothing missing, contacts load at once and the placeholder is hidden.
            syncContacts();
            noLinkmanView.setVisibility(View.GONE);
        }


    }

    /**
     * Runs on a worker thread. It loads contacts, writes any unknown pending numbers into the
     * group contact and reloads, then removes adjacent duplicates and posts message 2 for
     * ContactsHandler to show the list.
     */
    private void syncContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //查看手机联系人名字
                loadPhoneContacts();
                // The write-back runs only when there are pending numbers and at least one contact
                // was loaded.
                if (pendingNumbers.size() > 0 && allContacts.size() > 0) {
                    for (int k = 0; k < pendingNumbers.size(); k++) {
                        for (int m = 0; m < allContacts.size(); m++) {
                            // Exact string comparison against the normalized contact numbers. A
                            // pending number already present is set to "" so the insert loop below
                            // skips it.
                            if ((pendingNumbers.getString(k)).equals(allContacts.get(m).getCalleeNumber())) {
                                //如果联系人存在，则删掉该号码
                                pendingNumbers.set(k, "");
                                break;
                            }
                        }

                    }
                    Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
                    long contactGroupId = 0;
                    // Finds the group contact by display name; with several matches, the first id
                    // is used.
                    Cursor cursor = getContentResolver().query(uri, new String[]{"_id"}, "display_name=?", new String[]{contactGroupName}, null);
                    if (cursor.moveToFirst()) {
                        contactGroupId = cursor.getInt(0);
                    }

                    ContentValues mContentvalues = new ContentValues();
                    //虚拟联系人不存在时先新建
                    if (contactGroupId == 0) {
                        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, mContentvalues);
                        contactGroupId = ContentUris.parseId(rawContactUri);
                    }
                    // Each remaining number gets a name row and a mobile phone row under the same
                    // raw contact id.
                    for (int i = 0; i < pendingNumbers.size(); i++) {
                        if (!StringUtils.isEmpty(pendingNumbers.getString(i))) {
                            mContentvalues.clear();
                            mContentvalues.put(ContactsContract.Data.RAW_CONTACT_ID, contactGroupId);
                            mContentvalues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
                            mContentvalues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "示例取证专线");
                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mContentvalues);
                            mContentvalues.clear();
                            mContentvalues.put(ContactsContract.Data.RAW_CONTACT_ID, contactGroupId);
                            mContentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                            mContentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pendingNumbers.getString(i));
                            mContentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mContentvalues);
                        }
                    }
                    // 获取通讯录信息
                    loadPhoneContacts();

                }
                //去除相邻的重复联系人
                Iterator<ContactsInfo> cs = allContacts.iterator();
                // Drops a contact only when both its name and its number equal those of the row
                // just before it. For A/111, A/111, B/222, A/111 the second row goes and the last
                // stays, since it is not adjacent to its match.
                String name = "";
                String phone = "";
                while (cs.hasNext()) {
                    ContactsInfo c = cs.next();
                    if (c.getCalleeName().equals(name) && c.getCalleeNumber().equals(phone)) {
                        cs.remove();
                    }
                    name = c.getCalleeName();
                    phone = c.getCalleeNumber();
                }
                // Skipped once onDestroy has cleared the handler.
                if (contactsHandler != null) {
                    contactsHandler.sendMessage(contactsHandler.obtainMessage(2));
                }


            }

        }).start();
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished screen in memory. A
     * cleared reference makes the message a no-op.
     */
    private static class ContactsHandler extends Handler {
        private WeakReference<CallRecordActivity> activityRef;

        public ContactsHandler(CallRecordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CallRecordActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // A non-empty list hides the empty view and is given to the adapter on the
                    // main thread. An empty list shows the empty-contacts view from M on, and the
                    // no-permission view on older versions.
                    if (activity.allContacts.size() > 0) {
                        activity.emptyContactsView.setVisibility(View.GONE);
                        activity.contactsAdapter.setData(activity.allContacts);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            activity.emptyContactsView.setVisibility(View.VISIBLE);


                        } else {
                            activity.noLinkmanView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void initLocation() {


        // The callback keeps the latest address and coordinates in fields that requestCallback
        // reads when the next call is requested.
        locationHelper.start(getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocation(String address, Double latitude, Double longitude, String province, String city) {

                locationText = address;
                // An empty address, or the literal "nullnull", is replaced by a fixed message that
                // says no location is available.
                if (StringUtils.isEmpty(locationText) || locationText.equals("nullnull")) {
                    locationText = "无法获取位置信息";
                }
                CallRecordActivity.this.latitude = latitude;
                CallRecordActivity.this.longitude = longitude;

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks permissions only on the first resume after device settings were opened from
        // the pre-M path. The flag is then cleared on every resume.
        if (pendingSettingsReturn) {
            checkPermissions();
        }
        pendingSettingsReturn = false;
    }

    //通话录音上传
    private void uploadRecording() {
        // Sends the current order id to fetch the call recording. Success clears the id, reloads
        // the records and syncs the returned numbers into contacts. A network failure offers a
        // retry.
        showLoading("通话记录上传中");
        ApiClient.getInstance().getCallRecording(callOrderId, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dismissLoadingDialog();
                ConfirmDialog dialog = new ConfirmDialog(CallRecordActivity.this);
                dialog.setMessage("通话取证网络超时，是否重试？");
                dialog.setConfirmText("重试");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // A retry resends the same callOrderId, which stays set until a reply
                        // arrives or the user cancels.
                        uploadRecording();
                    }
                });
                dialog.setCancelListener(new ConfirmDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling drops the order, so the next idle broadcast returns at once
                        // in verifyCallAfterDial.
                        callOrderId = "";
                    }
                });
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                BaseStringBean bean = (BaseStringBean) response;
                dismissLoadingDialog();
                // Cleared on any reply that reaches onSuccess, before its codes are checked, so a
                // failed upload is not retried by the next idle broadcast.
                callOrderId = "";
                if (bean.getCode() == 200) {
                    if (!StringUtils.isEmpty(bean.getData())) {
                        JSONObject models = JSON.parseObject(bean.getData());
                        int code = models.getIntValue("code");
                        if (code == 200) {
                            reloadRecords();
                            if (!StringUtils.isEmpty(callbackNumber)) {
                                // callbackNumber may hold several numbers separated by commas:
                                // "a,b" gives ["a", "b"], and each is synced as a contact number.
                                String[] groupNumbers = callbackNumber.split(",");
                                LogUtils.e("==" + groupNumbers[0] + "==号码集合" + groupNumbers.toString());
                                syncNumbersToContacts(groupNumbers);


                            }


                        } else {
                            ToastUtil.show(CallRecordActivity.this, models.getString("msg"));
                        }
                    }
                } else {
                    ToastUtil.show(CallRecordActivity.this, bean.getMessage());
                }
            }
        });


    }

    /**
     * Adds the dialed numbers to the group contact named contactGroupName on a worker thread.
     * Unlike syncContacts, it posts nothing to the handler, so the on-screen contact list is not
     * refreshed here.
     */
    private void syncNumbersToContacts(final String[] groupNumbers) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs only with at least one number and a non-empty contact list. Numbers already
                // stored on a contact are blanked first so they are not inserted again.
                if (groupNumbers.length > 0 && allContacts.size() > 0) {
                    for (int k = 0; k < groupNumbers.length; k++) {
                        for (int m = 0; m < allContacts.size(); m++) {
                            if (groupNumbers[k].equals(allContacts.get(m).getCalleeNumber())) {
                                //如果联系人存在，则删掉该号码
                                groupNumbers[k] = "";
                                break;
                            }
                        }

                    }
                    boolean groupExists = false;
                    for (int i = 0; i < allContacts.size(); i++) {
                        // groupExists is true when a loaded contact already has the group name; it
                        // picks between creating the contact and adding phone rows below.
                        if (allContacts.get(i).getCalleeName().equals(contactGroupName)) {
                            groupExists = true;
                            break;
                        }
                    }
                    ContentValues mContentvalues;
                    long rawContactId;
                    mContentvalues = new ContentValues();
                    // Without the group contact, a new raw contact is created with a name row and
                    // a phone row per remaining number, and contacts are reloaded.
                    if (!groupExists) {
                        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, mContentvalues);
                        rawContactId = ContentUris.parseId(rawContactUri);
                        for (int i = 0; i < groupNumbers.length; i++) {
                            if (!StringUtils.isEmpty(groupNumbers[i])) {
                                mContentvalues.clear();
                                mContentvalues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                mContentvalues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
                                mContentvalues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactGroupName);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mContentvalues);
                                mContentvalues.clear();
                                mContentvalues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, groupNumbers[i]);
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mContentvalues);
                            }

                        }
                        loadPhoneContacts();
                    }
                    Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
                    long contactGroupId = 0;
                    Cursor cursor = getContentResolver().query(uri,
                            new String[]{"_id"}, "display_name=?",
                            new String[]{contactGroupName}, null);
                    // Takes the last matching raw contact id. After the creation step above, that
                    // can be the contact just inserted.
                    if (cursor.moveToLast()) {
                        contactGroupId = cursor.getInt(0);
                    }
                    mContentvalues = new ContentValues();

                    // Id 0 means the lookup found no raw contact with that name, so one is created
                    // again in the same way as above.
                    if (contactGroupId == 0) {
                        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, mContentvalues);
                        rawContactId = ContentUris.parseId(rawContactUri);
                        for (int i = 0; i < groupNumbers.length; i++) {
                            if (!StringUtils.isEmpty(groupNumbers[i])) {
                                mContentvalues.clear();
                                mContentvalues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                mContentvalues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
                                mContentvalues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactGroupName);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mContentvalues);
                                mContentvalues.clear();
                                mContentvalues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, groupNumbers[i]);
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mContentvalues);
                            }

                        }
                        loadPhoneContacts();
                    } else if (groupExists) {
                        // A group contact that existed before gets a phone row for each number it lacks.
                        for (int i = 0; i < groupNumbers.length; i++) {
                            if (!StringUtils.isEmpty(groupNumbers[i])) {
                                mContentvalues.clear();
                                mContentvalues.put(ContactsContract.Data.RAW_CONTACT_ID, contactGroupId);
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                                mContentvalues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, groupNumbers[i]);
                                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mContentvalues);

                            }
                        }
                    }
                }
            }
        }).start();
    }
}
