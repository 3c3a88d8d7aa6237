/*
 * Shows an alert dialog that checks the device environment step by step and then lets the user
 * start or end an evidence capture. populateList fills five placeholder rows, plus one placeholder
 * per entry of AppPaths.secondaryList, and resolves row 0 at once. It then posts message 0 to
 * CheckHandler, which resolves rows 1 to 4 with 200 ms gaps and then the app rows with 400 ms
 * gaps. A failed environment check clears allPassed and an app that fails isAppAvailable clears
 * passFlag; showResult reads both to pick the visible hints. The action button does nothing until
 * showResult has set resultShown, then reports through CheckCallback and dismisses; mode "1" ends
 * a capture, other modes start one, and mode "2" skips the app rows.
 */
package com.nortetor.ip360.utils.appclean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppPaths;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetor.ip360.activity.BaseActivity;
import com.nortetor.ip360.utils.ClickThrottle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Views exist only after the protected constructor has run initView, so setMode, showDialog and
 * showForApps must not be called on an instance built any other way.
 */
public class CheckResultDialog extends androidx.appcompat.app.AlertDialog {

    private CheckCallback callback;
    /**
     * The branches in this class test for "0", "1" and "2"; any other value follows the same paths
     * as "0".
     */
    private String mode = "0";
    private Context context;
    private TextView titleView, actionButton, statusView, noticeView, unsupportedHint;
    private RecyclerView resultList;
    private ArrayList<CheckItem> items = new ArrayList<>();
    private ResultAdapter adapter;
    /**
     * Starts true, set back to true by setMode; any failed environment check makes the action
     * report failure.
     */
    private Boolean allPassed = true;
    /**
     * Cleared when an app row fails isAppAvailable and reset by refreshButtons; showResult reads
     * it only on the all-passed path for modes other than "1" and "2", to show unsupportedHint.
     */
    private Boolean passFlag = true;
    private CheckHandler handler;
    private ImageView rightIcon;
    // Position of the app row currently being verified; rows 0-4 are the fixed environment checks
    public int index = 5;
    /**
     * Gates the action button: showResult sets it, and the first click that gets past it clears it
     * even if ClickThrottle then drops that click.
     */
    private boolean resultShown = false;


    // Runs one environment check per message so the list refreshes between steps
    private static class CheckHandler extends Handler {
        /**
         * Held weakly so a delayed message still queued after the dialog is gone does not keep it
         * in memory; a collected owner makes the message a no-op.
         */
        private final WeakReference<CheckResultDialog> owner;

        public CheckHandler(CheckResultDialog center) {
            owner = new WeakReference<>(center);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckResultDialog center = owner.get();
            if (center == null) {
                return;
            }
            // Each step calls notifyDataSetChanged before it replaces its row, so a refresh shows
            // the rows resolved by earlier steps and the row replaced here appears on the next
            // refresh.
            if (msg.what == 0) {
                center.adapter.notifyDataSetChanged();
                // Remove then add at the same index swaps placeholder row 1 for a result row
                // without shifting the rows after it.
                center.items.remove(1);
                if (AppCleanFlags.isDeveloperOptionsEnabled(center.context)) {
                    center.allPassed = false;
                    center.items.add(1, new CheckItem("开发者选项", "开发者选项已开启", false));
                } else {
                    center.items.add(1, new CheckItem("开发者选项", "开发者选项未开启", true));
                }
                if (center.handler != null) {
                    center.handler.sendEmptyMessageDelayed(1, 200);
                }
            } else if (msg.what == 1) {
                center.adapter.notifyDataSetChanged();
                center.items.remove(2);
                // Row 2 uses RootChecker.isRooted, a different check from the
                // AppCleanFlags.isRooted used for row 0 in populateList.
                if (RootChecker.isRooted()) {
                    center.allPassed = false;
                    center.items.add(2, new CheckItem("越狱", "已越狱", false));
                } else {
                    center.items.add(2, new CheckItem("越狱", "未越狱", true));
                }
                if (center.handler != null) {
                    center.handler.sendEmptyMessageDelayed(2, 200);
                }
            } else if (msg.what == 2) {
                center.adapter.notifyDataSetChanged();
                center.items.remove(3);
                // Either a VPN network interface or a VPN connection reported by
                // ConnectivityManager fails this row.
                if (AppCleanFlags.isVpnInterfaceActive() || AppCleanFlags.isVpnConnected((ConnectivityManager) center.context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    center.allPassed = false;
                    center.items.add(3, new CheckItem("VPN", "开启了VPN", false));
                } else {
                    center.items.add(3, new CheckItem("VPN", "未开启VPN", true));
                }
                if (center.handler != null) {
                    center.handler.sendEmptyMessageDelayed(3, 200);
                }
            } else if (msg.what == 3) {
                center.adapter.notifyDataSetChanged();
                center.items.remove(4);
                if (AppCleanFlags.isProxyEnabled(center.context)) {
                    center.allPassed = false;
                    center.items.add(4, new CheckItem("代理", "使用了代理", false));
                } else {
                    center.items.add(4, new CheckItem("代理", "未使用代理", true));
                }
                if (center.handler != null) {
                    center.handler.sendEmptyMessageDelayed(4, 200);
                }
            } else if (msg.what == 4) {
                center.adapter.notifyDataSetChanged();
                // Mode "2" adds no app rows, so the result is shown right after the proxy check.
                if (center.mode.equals("2")) {
                    center.showResult();
                } else if (AppPaths.secondaryList.size() > 0) {
                    // Verify the first selected app, the rest follow via message 5
                    if (center.items.size() > 5) {
                        CheckItem it = center.items.get(5);
                        // The result row is inserted at 5, which pushes the placeholder to 6, and
                        // remove(6) then drops that placeholder; index becomes 6 for the next
                        // message.
                        Boolean b = center.isAppAvailable(it.getPackageName());
                        if (b) {
                            center.items.add(5, center.buildAppItem(it.getPackageName(), "已通过", true));
                        } else {
                            center.passFlag = false;
                            center.items.add(5, center.buildAppItem(it.getPackageName(), "无法验真", false));
                        }
                        center.items.remove(6);
                        center.index++;
                        if (center.handler != null) {
                            center.handler.sendEmptyMessageDelayed(5, 400);
                        }
                    }
                } else {
                    center.showResult();
                }
            } else if (msg.what == 5) {
                center.adapter.notifyDataSetChanged();
                if (center.items.size() > center.index) {
                    // Same swap as message 4, but index is incremented between the insert and the
                    // remove. Example: index 6, insert at 6 pushes the placeholder to 7, index
                    // becomes 7, remove(7).
                    CheckItem it = center.items.get(center.index);
                    Boolean b = center.isAppAvailable(it.getPackageName());
                    if (b) {
                        center.items.add(center.index, center.buildAppItem(it.getPackageName(), "已通过", true));
                    } else {
                        center.passFlag = false;
                        center.items.add(center.index, center.buildAppItem(it.getPackageName(), "无法验真", false));
                    }
                    center.index++;
                    center.items.remove(center.index);
                    if (center.handler != null) {
                        // Message 5 reposts itself after every app row; the chain stops when a
                        // message finds no row at index.
                        center.handler.sendEmptyMessageDelayed(5, 400);
                    }
                    // index counts the five environment rows as well as the app rows. With two
                    // selected apps there are seven rows: message 4 resolves row 5, the first
                    // message 5 resolves row 6 and leaves index at 7, and the next message 5 finds
                    // no row at 7 and takes the branch below.
                    if (center.index >= AppPaths.secondaryList.size() ){
                        center.showResult();
                    }
                } else if (center.index >= AppPaths.secondaryList.size()) {
                    center.showResult();
                }
            }
        }
    }

    /**
     * Maps a package name to the row label for its check; any package not listed gets the generic
     * label. s1 and b become the row's status text and pass flag.
     */
    private CheckItem buildAppItem(String s, String s1, boolean b) {
        if (s.equals("com.tencent.mm")) {
            return new CheckItem("微信验真", s1, b);
        } else if (s.equals("com.tencent.mobileqq")) {
            return new CheckItem("Q Q验真", s1, b);
        } else if (s.equals("com.sina.weibo")) {
            return new CheckItem("微博验真", s1, b);
        } else if (s.equals("com.taobao.taobao")) {
            return new CheckItem("淘宝验真", s1, b);
        } else if (s.equals("com.ss.android.ugc.aweme")) {
            return new CheckItem("抖音验真", s1, b);
        } else if (s.equals("com.smile.gifmaker")) {
            return new CheckItem("快手验真", s1, b);
        }
        return new CheckItem("验真", s1, b);
    }

    /**
     * Resets passFlag and hides the result-only views before a run; modes "0" and "2" also show
     * the notice and the start label, while mode "1" shows the end label.
     */
    private void refreshButtons() {
        passFlag = true;
        if (mode.equals("0")) {
            statusView.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
            unsupportedHint.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            actionButton.setText("开始取证");
        } else if (mode.equals("1")) {
            statusView.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
            unsupportedHint.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            actionButton.setText("结束取证");
        } else {
            statusView.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
            unsupportedHint.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            actionButton.setText("开始取证");
        }
    }

    /**
     * Runs once from the constructor; the handler is created here, before populateList can post to
     * it.
     */
    private void initView() {
        LayoutInflater lay = LayoutInflater.from(context);
        // A null parent is fine here because AlertDialog.setView puts the view in its own
        // container.
        @SuppressLint("InflateParams") View v = lay.inflate(R.layout.dialog_check_result, null);
        setView(v);
        handler = new CheckHandler(this);

        titleView = v.findViewById(R.id.mDCheckResultTitle);
        statusView = v.findViewById(R.id.mDCheckResultHintStr);
        rightIcon = v.findViewById(R.id.mDCheckResultRight);
        unsupportedHint = v.findViewById(R.id.mDCheckResultHintNo);
        noticeView = v.findViewById(R.id.mDCheckResultHint);
        actionButton = v.findViewById(R.id.mDCheckResultNow);
        resultList = v.findViewById(R.id.mDCheckResultList);
        titleView.setText("取证环境检测结果");
        unsupportedHint.setText("* 未安装的手机应用程序请在官方应用市场下载安装后取证");
        noticeView.setText("注：取证过程中请不要改变上述条件，否则取证将立即终止，无法使用录屏取证。");
        refreshButtons();
        emptyHook();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!resultShown) {
                    ToastUtils.showLong("请等待检测结束！");
                    return;
                }
                resultShown = false;
                if (ClickThrottle.isFastClick(1000)) {
                    return;
                }
                // In the start modes onStartResult gets true when a check failed and false when
                // all passed; in mode "1" onEndResult gets allPassed as it is.
                if (mode.equals("0")) {
                    if (allPassed) {
                        if (callback != null) {
                            callback.onStartResult(false);
                        }
                    } else {
                        callback.onStartResult(true);
                    }
                    dismiss();
                } else if (mode.equals("1")) {
                    if (callback != null) {
                        callback.onEndResult(allPassed);
                    }
                    dismiss();
                } else {
                    if (allPassed) {
                        if (callback != null) {
                            callback.onStartResult(false);
                        }
                    } else {
                        callback.onStartResult(true);
                    }
                    dismiss();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showResult() {
        resultShown = true;
        if (allPassed) {
            if (mode.equals("1")) {
                rightIcon.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
            } else if (mode.equals("2")) {
                rightIcon.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);

                // Only on this path can an app that failed isAppAvailable surface; the environment
                // result alone decides pass or fail.
                if (!passFlag) {
                    unsupportedHint.setVisibility(View.VISIBLE);
                    unsupportedHint.setText("* 未安装的手机应用程序请在官方应用市场下载安装后取证");
                }
            }
        } else {
            if (mode.equals("1")) {
                rightIcon.setVisibility(View.GONE);
                noticeView.setVisibility(View.GONE);
                unsupportedHint.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("未通过校验的证据，点击作废证据将被清除");
            } else if (mode.equals("2")) {
                unsupportedHint.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);
                noticeView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("请按照下面的提示信息更改设置后再返回APP进行取证：");
            } else {
                rightIcon.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.GONE);
                unsupportedHint.setVisibility(View.GONE);
                statusView.setText("请按照下面的提示信息更改设置后再返回APP进行取证：");
            }
            titleView.setText("取证环境检测未通过");
            actionButton.setText("结束取证");
        }
    }

    // 填充数据
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    private void populateList() {
        // Placeholders in a fixed order that the handler steps rely on: row 0 root, 1 developer
        // options, 2 the RootChecker check, 3 VPN, 4 proxy.
        items.add(new CheckItem("", "", false));
        items.add(new CheckItem("", "", false));
        items.add(new CheckItem("", "", false));
        items.add(new CheckItem("", "", false));
        items.add(new CheckItem("", "", false));
        LogUtils.d("展示结果===" + AppPaths.secondaryList.size() + "===" + mode);
        if (!(mode.equals("2"))) {
            // Each code "0" to "4" maps to one package, and any other value maps to the last
            // package; the item keeps the package name for isAppAvailable and buildAppItem.
            for (String s : AppPaths.secondaryList) {
                if (s.equals("0")) {
                    items.add(new CheckItem("", "", false, "com.tencent.mm"));
                } else if (s.equals("1")) {
                    items.add(new CheckItem("", "", false, "com.tencent.mobileqq"));
                } else if (s.equals("2")) {
                    items.add(new CheckItem("", "", false, "com.sina.weibo"));
                } else if (s.equals("3")) {
                    items.add(new CheckItem("", "", false, "com.taobao.taobao"));
                } else if (s.equals("4")) {
                    items.add(new CheckItem("", "", false, "com.ss.android.ugc.aweme"));
                } else {
                    items.add(new CheckItem("", "", false, "com.smile.gifmaker"));
                }
            }
        }
        // The adapter is created once and keeps this same list, so on later runs only a refresh is
        // needed after setMode has cleared and refilled items.
        if (adapter == null) {
            adapter = new ResultAdapter(context, items);
            resultList.setLayoutManager(new LinearLayoutManager(context));
            resultList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Row 0 is resolved right away, before the first message; a failure here already clears
        // allPassed.
        items.remove(0);
        if (AppCleanFlags.isRooted()) {
            allPassed = false;
            items.add(0, new CheckItem("ROOT情况", "手机被ROOT", false));
        } else {
            items.add(0, new CheckItem("ROOT情况", "未ROOT", true));
        }
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Uses each app's own SDK install check where the code has one, MiniAppChecker for two
     * packages, and a PackageManager lookup for any other package. The com.tencent.mm branch also
     * requires the reported support API to be above a fixed minimum.
     */
    private boolean isAppAvailable(String packageName) {
        if (packageName.equals("com.tencent.mm")) {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            LogUtils.d("微信支持id==========" + msgApi.getWXAppSupportAPI());
            return msgApi.isWXAppInstalled() && msgApi.getWXAppSupportAPI() > 0x22000001;
        } else if (packageName.equals("com.tencent.mobileqq")) {
            com.tencent.tauth.Tencent mTencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", context);
            return mTencent.isQQInstalled(context);
        } else if (packageName.equals("com.sina.weibo")) {
            return com.sina.weibo.sdk.openapi.WBAPIFactory.createWBAPI(context).isWBAppInstalled();
        } else if (packageName.equals("com.smile.gifmaker")) {
            return MiniAppChecker.isInstalled(context, "kwai_app");
        } else if (packageName.equals("com.taobao.taobao")) {
            return MiniAppChecker.isInstalled(context, "taobao_app");
        } else if (packageName.equals("com.ss.android.ugc.aweme")) {
            com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.init(new com.bytedance.sdk.open.douyin.DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"));
            // The cast requires the dialog's context to be a BaseActivity; any other context
            // throws ClassCastException here.
            return com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.create((BaseActivity) context).isAppSupportShare();
        } else {
            // An installed package returns true; NameNotFoundException is logged and gives false.
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Has no body; initView calls it once.
     */
    private void emptyHook() {
    }

    /**
     * The mode given here decides the first run's labels; setMode changes it for later runs.
     */
    protected CheckResultDialog(Context c, String s) {
        super(c);
        context = c;
        this.setCanceledOnTouchOutside(false);
        mode = s;
        initView();
    }

    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before reusing the dialog, because populateList appends rows to items and
     * expects a cleared list and index 5.
     */
    public void setMode(String mode) {
        this.mode = mode;
        // Clears rows and the last run's state so the next populateList starts a fresh check.
        items.clear();
        index = 5;
        allPassed = true;
        resultShown = false;
        titleView.setText("取证环境检测结果");
        refreshButtons();
    }

    /**
     * The dialog is shown before the rows are filled, so the check runs while it is on screen.
     */
    public void showDialog() {
        super.show();
        populateList();
    }

    /**
     * Replaces the static AppPaths.secondaryList that populateList and the handler's app steps
     * read.
     */
    public void showForApps(ArrayList<String> apps) {
        AppPaths.secondaryList = apps;
        super.show();
        populateList();
    }
}
