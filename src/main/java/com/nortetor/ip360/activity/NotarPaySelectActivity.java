/*
 * Lets the user choose a payment method and pays the notarization fee by creating an order on the
 * server and then opening a WeChat mini program with that order. initData reads money, productCode
 * and notaryId, starts the child-account check, registers with the WeChat API and subscribes to
 * EventBus. initViews wires the three method rows, which behave as a single-choice group of check
 * boxes. The confirm button validates the amount, then requestPayOrder and launchWxMiniProgram run
 * in turn. The screen finishes with 0x2712 when onNewIntent gets payResult "true", or with 204
 * when a FlagHolder event with flag true arrives; PayResultHandler turns a posted result map into
 * the success or failure panel.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetor.ip360.bean.NorPayOrderBean;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.utils.AlipayResult;
import com.nortetor.ip360.utils.ClickThrottle;
import com.nortetor.ip360.utils.LogUtils;
import com.nortetor.ip360.utils.MmkvStore;
import com.nortetor.ip360.utils.ResponseUtils;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.FlagHolder;

import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotarPaySelectActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout balanceLayout;
    private CheckBox alipayCheck;
    private CheckBox wechatCheck;
    private CheckBox balanceCheck;
    /**
     * Set to 2 when the server reports a child account.
     */
    private int payType;
    private String money;
    private String productCode;
    private String notaryId;
    private Button sureButton;
    private Button nextButton;
    private TextView moneyText;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
    private ImageView backImage;
    private ImageView statusImage;
    private TextView statusText;
    private TextView statusActionText;
    private LinearLayout resultLayout;

    /**
     * Kept in a field so onDestroy can clear its queued messages.
     */
    private PayResultHandler payHandler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notar_ex_pay;
    }

    @Override
    public String getTitleText() {
        return "支付费用";
    }

    @Override
    public void initData() {
        payHandler = new PayResultHandler(this);
        // Asynchronous; its response stores the isChild flag and, for child accounts, switches the
        // rows to balance only.
        checkChildAccount();
        money = getIntent().getStringExtra("money");
        productCode = getIntent().getStringExtra("productCode");
        notaryId = getIntent().getStringExtra("notaryId");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // 将该app注册到微信
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        // Default result, so leaving without paying reports 204; NotarPayActivity acts only on
        // 0x2712 from request 203 and stays put.
        setResult(204);
        // Paired with the unregister in onDestroy; it lets getWxPayResult receive FlagHolder
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        statusActionText = findViewById(R.id.payresult_tv_stutas_finish);


        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        moneyText = findViewById(R.id.tv_money);
        sureButton = findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
        moneyText.setText("¥ " + money);

        alipayLayout = findViewById(R.id.relative_zfb);
        alipayLayout.setOnClickListener(this);
        wechatLayout = findViewById(R.id.relative_wx);
        wechatLayout.setOnClickListener(this);
        balanceLayout = findViewById(R.id.relative_yu_e);
        balanceLayout.setOnClickListener(this);

        alipayCheck = findViewById(R.id.cb_checkbox_zfb);
        wechatCheck = findViewById(R.id.cb_checkbox_weixin);
        balanceCheck = findViewById(R.id.cb_checkbox_yu_e);
        sureButton.setEnabled(true);
        sureButton.setTextColor(Color.WHITE);
        sureButton.setBackgroundResource(R.drawable.round_corner_bg);

        backImage = findViewById(R.id.btn_payresult_back);
        statusImage = findViewById(R.id.payresult_iv_stutas);
        statusText = findViewById(R.id.payresult_tv_stutas);
        resultLayout = findViewById(R.id.payresult_rl);

        // Alipay is the default choice. The cached isChild value may come from an earlier run of
        // checkChildAccount, because the request started in initData may not have answered yet.
        alipayCheck.setChecked(true);
        String isChild = MmkvStore.INSTANCE.getString("isChild", "userInfo");
        if (isChild.equals("1")) {
            balanceLayout.setVisibility(View.VISIBLE);
            alipayLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
            balanceCheck.setChecked(true);
            alipayCheck.setChecked(false);
            wechatCheck.setChecked(false);
        }

    }

    /**
     * A flag of false is ignored; true finishes with 204.
     */
    @Subscribe
    public void getWxPayResult(FlagHolder event) {
        if (event.getFlag()) {
            setResult(204);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In the failure state the next button is hidden, so back only closes the result panel;
        // after success the button is visible and back leaves normally.
        if (resultLayout.getVisibility() == View.VISIBLE && nextButton.getVisibility() != View.VISIBLE) {
            resultLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_zfb: {
                // Child accounts cannot pick this row; the early return keeps the current
                // selection.
                if (MmkvStore.INSTANCE.getString("isChild", "userInfo").equals("1")) {
                    ClickThrottle.showMessage(NotarPaySelectActivity.this, "子账户不支持支付宝支付");
                    return;
                }
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                balanceCheck.setChecked(false);
            }
            break;

            case R.id.relative_wx: {
                if (MmkvStore.INSTANCE.getString("isChild", "userInfo").equals("1")) {
                    ClickThrottle.showMessage(NotarPaySelectActivity.this, "子账户不支持微信支付");
                    return;
                }
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(true);
                balanceCheck.setChecked(false);
            }
            break;
            // Balance is selectable for every account type.
            case R.id.relative_yu_e: {
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(false);
                balanceCheck.setChecked(true);
            }
            break;
            case R.id.btn_next: {
                // The next button is shown only in the success panel, so the result set there,
                // 204, is what the caller receives.
                finish();

            }
            break;
            case R.id.btn_sure: {
                // The checks run in order: empty, non-numeric, below 0.01, above 10,000,000. For
                // example, "0.005" passes the numeric check but fails the minimum, and "20000000"
                // fails the maximum.
                if (ResponseUtils.isEmpty(money)) {
                    ToastUtil.show(this, "请输入充值金额！");
                } else if (!ResponseUtils.isNumeric(money)) {
                    ToastUtil.show(this, "请输入正确的充值金额！");
                } else if (Float.parseFloat(money) < 0.01f) {
                    ToastUtil.show(this, "充值金额最小为0.01");
                } else if (Float.parseFloat(money) > 10000000) {
                    ToastUtil.show(this, "充值金额需小于1000万");
                } else {
                    requestPayOrder();
                }
            }
            break;

            default:
                break;
        }

    }

    /**
     * Sends money, two fixed "4" arguments, productCode and notaryId. Only a non-null response
     * with code 200 launches the mini program, and any exception while reading it is only logged.
     */
    private void requestPayOrder() {
        showLoading("正在支付...");
        ApiClient.getInstance().createPayOrder(money, "4", "4", productCode, notaryId, new ResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dismissLoadingDialog();

            }

            @Override
            public void onSuccess(int code, String msg, ApiResponse response) {
                dismissLoadingDialog();
                try {
                    NorPayOrderBean result = (NorPayOrderBean) response;
                    if (result != null) {
                        if (result.getCode() == 200) {
                            LogUtils.debug("s收到==" + result.getDatas().getOrderNo() + "====" + new Gson().toJson(result.getDatas()));
                            // The order number, the program id and the service name all come from
                            // the same response object.
                            launchWxMiniProgram(result.getDatas().getOrderNo(), result.getDatas().getUserName(), result.getDatas().getServiceName());
                        }
                    }

                } catch (Exception e) {
                    LogUtils.debug("解析异常：" + e.getMessage());
                }

            }
        });
    }

    /**
     * The path joins its parameters with "&&". For example, order A1, service X and money 12.5
     * give "pages/other/payment/payment?orderNo=A1&&subject=X&&amount=12.5". The release build of
     * the mini program is opened.
     */
    private void launchWxMiniProgram(String order, String userName, String serviceName) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 小程序原始id
        req.path = "pages/other/payment/payment?orderNo=" + order + "&&subject=" + serviceName + "&&amount=" + money;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        LogUtils.debug("=========" + req.path);
        api.sendReq(req);
    }

    /**
     * Sets 204 and shows the next button; that button also makes onBackPressed leave instead of
     * hiding the panel.
     */
    private void showPaySuccess() {
        setResult(204);
        resultLayout.setVisibility(View.VISIBLE);
        statusText.setText("支付成功");
        statusActionText.setText("完成");
        statusActionText.setTextColor(ContextCompat.getColor(this, R.color.success_color));
        statusImage.setImageResource(R.drawable.success_icon);
        nextButton.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * Sets 205 and hides the next button, so both back and the back image only close the panel and
     * the user can try again.
     */
    private void showPayFailure() {
        setResult(205);
        resultLayout.setVisibility(View.VISIBLE);
        statusText.setText("支付失败");
        statusImage.setImageResource(R.drawable.failure_icon);
        statusActionText.setText("返回");
        statusActionText.setTextColor(ContextCompat.getColor(this, R.color.text_color_red));
        nextButton.setVisibility(View.GONE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resultLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (payHandler != null) {
            // Drops any pending result messages so none is handled after the screen is gone.
            payHandler.removeCallbacksAndMessages(null);
            payHandler = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the exact string "true" ends the screen with 0x2712; any other value or a missing
        // extra leaves it open.
        String retValue = intent.getStringExtra("payResult");
        if ("true".equals(retValue)) {
            setResult(0x2712);
            finish();
        }
    }


    /**
     * 检测账号 是否是子账号 1=是
     */
    public void checkChildAccount() {
        // Saves isChild under "isChild" in the "userInfo" store, where initViews and the row
        // clicks read it; a failed request changes nothing.
        ApiClient.getInstance().getPersonalInfo(new ResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, String s, ApiResponse response) {
                PersonalMsgBean result = (PersonalMsgBean) response;
                if (ResponseUtils.isNull(result)) {
                    return;
                }
                if (result.getCode() == 200) {
                    // Stored before the rows change, so later taps on the Alipay or WeChat rows
                    // already see the flag.
                    MmkvStore.INSTANCE.putString("isChild", result.getDatas().getIsChild(), "userInfo");
                    if (result.getDatas().getIsChild().equals("1")) { //子账户
                        payType = 2;
                        balanceLayout.setVisibility(View.VISIBLE);
                        alipayLayout.setVisibility(View.GONE);
                        wechatLayout.setVisibility(View.GONE);
                        balanceCheck.setChecked(true);
                        alipayCheck.setChecked(false);
                        wechatCheck.setChecked(false);


                    }
                }
            }
        });
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive;
     * a message that arrives after collection is dropped.
     */
    private static class PayResultHandler extends Handler {
        private final WeakReference<NotarPaySelectActivity> activityRef;

        public PayResultHandler(NotarPaySelectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotarPaySelectActivity activity = activityRef.get();
            if (activity == null) return;

            // Only message 1 is handled, and its obj must be a Map of result fields.
            if (msg.what == 1) {
                AlipayResult alipayResult = new AlipayResult((Map) msg.obj);

                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                alipayResult.getResult();
                String resultStatus = alipayResult.getResultStatus();

                // Any other status, including null, counts as failure; both branches set the
                // shared ClickThrottle.paySucceeded flag before showing a panel.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 判断resultStatus 为9000则代表支付成功
                    ClickThrottle.paySucceeded = true;
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    activity.showPaySuccess();
                } else {
                    ClickThrottle.paySucceeded = false;
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    activity.showPayFailure();
                }

            }
        }
    }
}
