/*
 * Lets the user pay for a contract order by account balance, WeChat or Alipay, then shows a
 * success or failure panel. initData reads the amount, cid, email and title from the launching
 * Intent and registers the WeChat API, and initViews binds the views and routes their clicks to
 * onClick, which records the chosen method in payType. The confirm button passes payType to pay,
 * which sends one payOrder request and branches on the method: balance results are shown directly,
 * WeChat gets a PayReq built from the response, and Alipay runs on a worker thread. The Alipay
 * result comes back through PayResultHandler, which holds the activity weakly and is cleared in
 * onDestroy.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.utils.AlipayResult;
import com.nortetor.ip360.utils.LogUtils;
import com.nortetor.ip360.view.ConfirmDialog;

import app.http.ApiResponse;
import app.http.ApiClient;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayOnlineForContractActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 微信API
     */
    private IWXAPI wxApi;
    /**
     * App id passed both to createWXAPI and to registerApp in initData, so the WeChat SDK knows
     * the app before any PayReq is sent.
     */
    private static final String WX_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    private String amount;
    private String title;
    private String email;
    private String cid;
    //支付方式1余额支付2微信支付3支付宝
    private int payType;
    private CheckBox cbYue;
    private CheckBox cbWeixin;
    private CheckBox cbAlipay;
    private RelativeLayout rlYue;
    private RelativeLayout rlWeixin;
    private RelativeLayout rlAlipay;
    private Button btnPay;
    private ImageView ivBack;
    private ImageView ivResult;
    private RelativeLayout ipxlayout;
    private TextView tvResult;
    private RelativeLayout packageDetailLayout;
    private RelativeLayout rlResult;
    /**
     * Created in initData and set to null in onDestroy; the worker thread started by startAlipay
     * posts the Alipay result to it.
     */
    private PayResultHandler payResultHandler;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each method row sets payType, checks only its own CheckBox and unchecks the other two so
        // one method appears selected, then restyles the confirm button; payType keeps its default
        // 0 until one of these rows is tapped.
        switch (v.getId()) {
            case R.id.payonline_yue: // 余额支付
                payType = 1;
                cbWeixin.setChecked(false);
                cbAlipay.setChecked(false);
                cbYue.setChecked(true);
                btnPay.setTextColor(Color.WHITE);
                btnPay.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.btn_payonline_confirm:
                // pay returns right after starting its request, so the result below is set before
                // the server answers: any chosen method (payType 1 to 3) gives code 1001 with
                // payResult 1, while 0 sets nothing and only shows a toast.
                pay(payType);
                if (payType != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("payResult", 1);
                    setResult(1001, intent);
                }
                break;
            case R.id.payonline_weixin: // 微信支付
                payType = 2;
                cbWeixin.setChecked(true);
                cbAlipay.setChecked(false);
                cbYue.setChecked(false);
                btnPay.setTextColor(Color.WHITE);
                btnPay.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.payonline_alipay: // 支付宝支付
                payType = 3;
                cbWeixin.setChecked(false);
                cbAlipay.setChecked(true);
                cbYue.setChecked(false);
                btnPay.setTextColor(Color.WHITE);
                btnPay.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the result panel in its failure state; the back icon then only hides the panel, so the
     * user stays on this screen and can pick another method.
     */
    private void showPayFailure() {
        rlResult.setVisibility(View.VISIBLE);
        tvResult.setText("支付失败");
        ivResult.setImageResource(R.drawable.ipx_pay_fail);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlResult.setVisibility(View.GONE);
            }
        });
    }


    private ConfirmDialog promptDialog;

    /**
     * Each call builds a new ConfirmDialog and replaces promptDialog, so the stored reference
     * points to the most recent prompt.
     */
    private void showDialog(String content) {
        promptDialog = new ConfirmDialog(PayOnlineForContractActivity.this);
        promptDialog.setContent(content);
        if (!promptDialog.isShowing()) {
            promptDialog.show();
            promptDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Starts one asynchronous payOrder request for the chosen method, sending payType as a string
     * such as "2". Every branch expects the same nested reply: resp.getCode() is 200, its data
     * string parses to JSON whose own code is 200, and the payload sits under "datas"; a failure
     * at either level shows a toast with msg or the response message instead. Values outside 0 to
     * 3 do nothing.
     */
    private void pay(int payType) {
        if (payType == 1) {
            showLoading("正在支付");
            ApiClient.getInstance().payOrder(cid, email, title, amount, payType + "", new ResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, String content, ApiResponse response) {
                    dismissLoadingDialog();
                    SnapShotBean resp = (SnapShotBean) response;
                    // Balance payment completes on the server, so datas.status alone picks the
                    // panel: 0 shows the success panel with showText as a toast, and any other
                    // value shows the failure panel plus showText in a dialog.
                    if (resp.getCode() == 200) {
                        JSONObject json = JSON.parseObject(resp.getData());
                        if (json.getIntValue("code") == 200) {
                            JSONObject jsonObject = json.getJSONObject("datas");
                            int status = jsonObject.getIntValue("status");
                            if (status == 0) {
                                ToastUtil.show(PayOnlineForContractActivity.this, jsonObject.getString("showText"));
                                showPaySuccess();
                            } else {
                                showPayFailure();
                                showDialog(jsonObject.getString("showText"));
                            }
                        } else {
                            ToastUtil.show(PayOnlineForContractActivity.this, json.getString("msg"));
                        }
                    } else {
                        ToastUtil.show(PayOnlineForContractActivity.this, resp.getMessage());
                    }
                }
            });
        } else if (payType == 2) {
            showLoading("正在加载");
            ApiClient.getInstance().payOrder(cid, email, title, amount, payType + "", new ResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, String content, ApiResponse response) {
                    dismissLoadingDialog();
                    SnapShotBean resp = (SnapShotBean) response;
                    if (resp.getCode() == 200) {
                        JSONObject json = JSON.parseObject(resp.getData());
                        if (json.getIntValue("code") == 200) {
                            JSONObject jsonObject = json.getJSONObject("datas");
                            // The fields of datas are copied one to one into a PayReq and handed
                            // to the WeChat app through wxApi; this class has no code that shows a
                            // result panel for this method.
                            try {
                                String pkg = jsonObject.getString("package");
                                jsonObject.getString("payType");
                                String paySign = jsonObject.getString("paySign");
                                String appId = jsonObject.getString("appid");
                                String partnerId = jsonObject.getString("partnerid");
                                String prepayId = jsonObject.getString("prepayid");
                                String noncestr = jsonObject.getString("noncestr");
                                String timestamp = jsonObject.getString("timestamp");
                                // 微信支付

                                PayReq request = new PayReq();
                                request.appId = appId;
                                request.partnerId = partnerId;
                                request.prepayId = prepayId;
                                request.packageValue = pkg;
                                request.nonceStr = noncestr;
                                request.timeStamp = timestamp;
                                request.sign = paySign;
                                wxApi.sendReq(request);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show(PayOnlineForContractActivity.this, json.getString("msg"));
                        }
                    } else {
                        ToastUtil.show(PayOnlineForContractActivity.this, resp.getMessage());
                    }
                }
            });
        } else if (payType == 3) {
            showLoading("正在加载");
            ApiClient.getInstance().payOrder(cid, email, title, amount, payType + "", new ResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, String content, ApiResponse response) {
                    dismissLoadingDialog();
                    SnapShotBean resp = (SnapShotBean) response;
                    if (resp.getCode() == 200) {
                        JSONObject json = JSON.parseObject(resp.getData());
                        if (json.getIntValue("code") == 200) {
                            JSONObject jsonObject = json.getJSONObject("datas");
                            // datas.aliPayText is the order string passed unchanged to the Alipay
                            // SDK; the outcome arrives later through PayResultHandler, not in this
                            // callback.
                            String aliPayText = jsonObject.getString("aliPayText");
                            Log.i("成功", "成功" + content + "=======" + aliPayText);
                            startAlipay(aliPayText);
                        } else {
                            ToastUtil.show(PayOnlineForContractActivity.this, json.getString("msg"));
                        }
                    } else {
                        ToastUtil.show(PayOnlineForContractActivity.this, resp.getMessage());
                    }
                }
            });
        } else if (payType == 0) {
            ToastUtil.show(this, "请选择支付方式");
        }
    }


    /**
     * Shows the result panel in its success state; unlike the failure case, the back icon finishes
     * the activity, returning whatever result onClick set.
     */
    private void showPaySuccess() {
        rlResult.setVisibility(View.VISIBLE);
        tvResult.setText("支付成功");
        ivResult.setImageResource(R.drawable.ipx_pay_success);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The handler is built with the no-argument constructor, so it binds to the Looper of the
        // thread running initData, and that is the thread on which Alipay results are handled.
        payResultHandler = new PayResultHandler(this);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);

        // 获取支付价格
        amount = getIntent().getStringExtra("price");
        getIntent().getIntExtra("sum", 0);
        getIntent().getStringExtra("businessType");
        // initViews puts amount on the confirm button, so it relies on these extras having been
        // read here first.
        cid = getIntent().getStringExtra("cid");
        email = getIntent().getStringExtra("email");
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initViews() {
        packageDetailLayout = (RelativeLayout) findViewById(R.id.payonline_packagedetail_rl);
        packageDetailLayout.setVisibility(View.GONE);
        ipxlayout = findViewById(R.id.payonline_ipx);
        ipxlayout.setVisibility(View.GONE);
        cbYue = (CheckBox) findViewById(R.id.payonline_cb_yue);
        cbWeixin = (CheckBox) findViewById(R.id.payonline_cb_weixin);
        cbAlipay = (CheckBox) findViewById(R.id.payonline_cb_alipay);
        rlWeixin = (RelativeLayout) findViewById(R.id.payonline_weixin);
        rlAlipay = (RelativeLayout) findViewById(R.id.payonline_alipay);
        rlYue = (RelativeLayout) findViewById(R.id.payonline_yue);
        btnPay = (Button) findViewById(R.id.btn_payonline_confirm);
        // amount comes from the "price" extra; if that extra is absent the label ends in the text
        // null.
        btnPay.setText("确认支付 ¥" + amount);

        rlWeixin.setOnClickListener(this);
        rlAlipay.setOnClickListener(this);
        rlYue.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        // These result-panel views are used by showPaySuccess and showPayFailure, which run from
        // network or handler callbacks after binding.
        ivBack = findViewById(R.id.btn_payresult_back);
        ivResult = findViewById(R.id.payresult_iv_stutas);
        tvResult = findViewById(R.id.payresult_tv_stutas);
        rlResult = findViewById(R.id.payresult_rl);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending Alipay messages are dropped and the field cleared so no queued result is handled
        // for a destroyed screen.
        if (payResultHandler != null) {
            payResultHandler.removeCallbacksAndMessages(null);
            payResultHandler = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payonline;
    }

    @Override
    public String getTitleText() {
        return "在线支付";
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread; its result map is
     * wrapped in a Message with what 1 and posted to payResultHandler, which moves the handling
     * back to the handler's thread.
     */
    public void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayOnlineForContractActivity.this);
                LogUtils.log("msp orderInfo2:" + orderInfo);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtils.log("msp:" + result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payResultHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Static nested class holding the activity through a WeakReference, so a queued message does
     * not keep a finished activity in memory; if the activity has already been collected the
     * message is ignored.
     */
    private static class PayResultHandler extends Handler {
        private WeakReference<PayOnlineForContractActivity> activityRef;

        public PayResultHandler(PayOnlineForContractActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PayOnlineForContractActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only what 1, sent by startAlipay, is handled; the map is read through AlipayResult
            // and its resultStatus alone picks the success or failure panel, each preceded by a
            // short toast.
            switch (msg.what) {
                case 1:
                    Map<String, String> maps = (Map<String, String>) msg.obj;
                    AlipayResult result = new AlipayResult(maps);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        activity.showPaySuccess();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        activity.showPayFailure();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
