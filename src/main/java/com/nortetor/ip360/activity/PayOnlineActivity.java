/*
 * Checkout screen for buying a package: it shows the order passed in the Intent, lets the user
 * pick balance, IPX, WeChat or Alipay payment, and runs the chosen payment. initData reads the
 * order and the IPX ratio and registers the WeChat API; initViews fills the summary and wires the
 * clicks. onClick records the choice in payType, and the confirm button passes it to startPay.
 * startPay either creates an order on the server (balance or IPX) and shows the returned status,
 * or fetches order parameters and hands them to the WeChat SDK or to Alipay on a worker thread,
 * whose result returns through handler. Outcomes are shown in the resultLayout overlay, which
 * onBackPressed also checks.
 */
package com.nortetor.ip360.activity;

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

import com.alipay.sdk.app.PayTask;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetor.ip360.bean.BuyCoastBean;
import com.nortetor.ip360.bean.WXOrderInfoBean;
import com.nortetor.ip360.utils.AlipayResult;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.IpxUtils;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付
 */
public class PayOnlineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The whole row is the click target; the checkbox inside it is only set from onClick.
     */
    private RelativeLayout weixinLayout, alipayLayout, yueLayout, ipxLayout;

    private CheckBox weixinCheckBox, alipayCheckBox, yueCheckBox, ipxCheckBox;
    private Button confirmButton;

    private TextView packageTitleView, packageContentView, expiryDateView, priceView, sumView; //套餐信息展示
    private ImageView iconView;

    // 标识选择哪种支付方式, 0， 未选择， 1， 支付宝支付， 2，IPX支付， 5， 余额支付， 6，微信支付
    private int payType;

    /**
     * Read from the Intent key "totleMoney"; sent to the server as a string and turned into an IPX
     * amount by IpxUtils.convert.
     */
    private String totalMoney; // 总计价格
    private String packageContent; //存证包套餐描述
    private String packageName; //套餐名称
    private String price; //单价
    private String expiryDate; //有效期
    /**
     * Defaults to 0 when the Intent has no "sum"; sent to the server as its decimal string.
     */
    private int sum; // 购买数量
    private String packageNumber; // 套餐ID
    private String evidenceCode; //存证手段编号，拍照/录像/录音
    private String businessType; //业务类型

    /**
     * Keeps "1" unless SharedPreferences holds a non-empty ratio (see initData).
     */
    private String ipxRatio = "1"; //从SP中取出

    private ConfirmDialog dialog;

    private ImageView backButton; // 支付结果信息展示
    private ImageView statusImage;
    private TextView statusText;
    private RelativeLayout resultLayout;

    private IWXAPI wxApi;

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so messages posted by the Alipay worker thread are handled on the UI thread, where
     * views can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is ever sent, by payWithAlipay.
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.parse();

                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为 "9000" 表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayOnlineActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();

                        showPaySuccess();
                    } else {
                        Toast.makeText(PayOnlineActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();
                        showPayFailed();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Shows the failure overlay; its back button only hides the overlay, so the user stays on the
     * screen and can choose again, unlike showPaySuccess.
     */
    private void showPayFailed() {
        resultLayout.setVisibility(View.VISIBLE);
        statusText.setText("支付失败");
        statusImage.setImageResource(R.drawable.ipx_pay_fail);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dispatches on the payType code: 5 balance, 2 IPX, 6 WeChat, 1 Alipay, 0 asks the user to
     * choose; any other value does nothing.
     */
    private void startPay(int payMethod) {
        //余额支付
        if (payMethod == 5) {
            showLoading("正在支付");
           // Balance order: the amount is totalMoney in yuan, and the last argument is "1"; the
           // IPX branch below sends "2" and the converted amount.
           ApiClient.getInstance().createPayOrder(packageNumber, "" + sum, totalMoney,
                    "2", businessType, "1",  new ResponseHandler() {

                       @Override
                       public void onSuccess(int i, String s, ApiResponse apiResponse) {
                           BuyCoastBean buyCoastBean = (BuyCoastBean) apiResponse;
                           if (buyCoastBean.getCode() == 200) {
                               // The bean's data is itself a JSON string with its own code and
                               // datas, so an outer 200 only gets past the envelope check and the
                               // inner code decides the rest.
                               String aliPayText = buyCoastBean.getData();
                               try {
                                   JSONObject jsonObject = new JSONObject(aliPayText);
                                   if(jsonObject.getInt("code")==200){
                                       JSONObject datas = jsonObject.getJSONObject("datas");
                                       String showText = datas.getString("showText");
                                       // Status 0, 1 and 2 map to success, failure and a pending
                                       // message dialog; any other status changes nothing on
                                       // screen.
                                       int status = datas.getInt("status");
                                       if(status==0){ //支付成功
                                           showPaySuccess();
                                       }else if(status==1){ //支付失败
                                           showPayFailed();
                                       }else if(status==2){ //待结果
                                           showDialog(showText);
                                       }

                                   }else{
                                       ToastUtil.show(PayOnlineActivity.this, jsonObject.getString("msg"));
                                   }
                               } catch (JSONException e) {
                                   // A malformed payload is only logged; execution still reaches
                                   // the dismiss call below, because the catch does not return.
                                   e.printStackTrace();
                               }

                           } else {
                               ToastUtil.show(PayOnlineActivity.this, buyCoastBean.getMessage());
                           }

                           // Dismissing after the branches keeps the loading dialog up until the
                           // outcome is on screen, on every success-path exit.
                           dismissLoadingDialog();

                       }

                       @Override
                       public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                           dismissLoadingDialog();
                           ToastUtil.show(PayOnlineActivity.this, "网络请求失败，请稍后重试");
                       }
                   });
        } else if (payMethod == 2) {
            showLoading("正在支付");
            // Same flow as the balance branch, except the amount sent is totalMoney converted with
            // ipxRatio, i.e. the figure shown on the IPX confirm button.
            ApiClient.getInstance().createPayOrder(packageNumber, "" + sum, IpxUtils.convert(totalMoney, ipxRatio),
                    "2", businessType, "2",  new ResponseHandler() {
                        @Override
                        public void onSuccess(int i, String s, ApiResponse apiResponse) {

                            BuyCoastBean buyCoastBean = (BuyCoastBean) apiResponse;
                            if (buyCoastBean.getCode() == 200) {
                                String aliPayText = buyCoastBean.getData();
                                try {
                                    JSONObject jsonObject = new JSONObject(aliPayText);
                                    if(jsonObject.getInt("code")==200){
                                        JSONObject datas = jsonObject.getJSONObject("datas");
                                        String showText = datas.getString("showText");
                                        int status = datas.getInt("status");
                                        if(status==0){ //支付成功
                                            showPaySuccess();
                                        }else if(status==1){ //支付失败
                                            showPayFailed();
                                        }else if(status==2){ //待结果
                                            showDialog(showText);
                                        }

                                    }else{
                                        ToastUtil.show(PayOnlineActivity.this, jsonObject.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                ToastUtil.show(PayOnlineActivity.this, buyCoastBean.getMessage());
                            }

                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            dismissLoadingDialog();
                            ToastUtil.show(PayOnlineActivity.this, "网络请求失败，请稍后重试");
                        }
                    });
        }

        //微信支付
        else if (payMethod == 6) {
            showLoading("加载中");
            // Asks the server for a prepared WeChat order; payMethod goes as the string "6", and
            // datas comes back as a JSON string of SDK parameters.
            ApiClient.getInstance().getPayOrderInfo(totalMoney, "" + payMethod, "2",
                    packageNumber, "" + sum,  AppPaths.appKey, new ResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Log.i("成功", i + "失败" + throwable);
                            dismissLoadingDialog();
                            ToastUtil.show(PayOnlineActivity.this, "网络请求失败，请稍后重试");
                        }

                        @Override
                        public void onSuccess(int i, String s, ApiResponse apiResponse) {
                            dismissLoadingDialog();
                            WXOrderInfoBean wxOrderInfoBean = (WXOrderInfoBean) apiResponse;
                            if (wxOrderInfoBean.getCode() == 200) {
                                String datas = wxOrderInfoBean.getDatas();

                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(datas);
                                    // Each getString throws JSONException if its key is missing,
                                    // which skips the payment request entirely.
                                    String aPackage = jsonObject.getString("package");
                                    jsonObject.getString("payType");
                                    String paySign = jsonObject.getString("paySign");
                                    String appid = jsonObject.getString("appid");
                                    String partnerid = jsonObject.getString("partnerid");
                                    String prepayid = jsonObject.getString("prepayid");
                                    String noncestr = jsonObject.getString("noncestr");
                                    String timestamp = jsonObject.getString("timestamp");


                                    // Copies the server-signed fields into a PayReq; sendReq hands
                                    // it to the WeChat app, and no result of that payment comes
                                    // back to this class.
                                    PayReq req = new PayReq();
                                    req.appId = appid;
                                    req.partnerId = partnerid;
                                    req.prepayId = prepayid;
                                    req.packageValue = aPackage;
                                    req.nonceStr = noncestr;
                                    req.timeStamp = timestamp;
                                    req.sign = paySign;

                                    // Relies on wxApi having been created and registered in
                                    // initData.
                                    wxApi.sendReq(req);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                ToastUtil.show(PayOnlineActivity.this, wxOrderInfoBean.getMsg());
                            }
                        }
                    });

        }

        //支付宝支付
        else if (payMethod == 1) {
            showLoading("加载中");
            ApiClient.getInstance().getPayOrderInfo(totalMoney, "" + payMethod, "2",
                    packageNumber, "" + sum, AppPaths.appKey, new ResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Log.i("成功", i + "失败" + throwable);
                            dismissLoadingDialog();
                            ToastUtil.show(PayOnlineActivity.this, "网络请求失败，请稍后重试");
                        }

                        @Override
                        public void onSuccess(int i, String s, ApiResponse apiResponse) {
                            dismissLoadingDialog();
                            // The Alipay branch parses its response with the same WXOrderInfoBean
                            // type; its datas JSON carries the order string under "aliPayText".
                            WXOrderInfoBean wxOrderInfoBean = (WXOrderInfoBean) apiResponse;
                            if (wxOrderInfoBean.getCode() == 200) {
                                String aliPayText = wxOrderInfoBean.getDatas();
                                try {
                                    JSONObject jsonObject = new JSONObject(aliPayText);
                                    aliPayText = jsonObject.getString("aliPayText");
                                    Log.i("成功", "成功" + s + "=======" + aliPayText);
                                    // The loading dialog is already gone, and payWithAlipay
                                    // continues on a worker thread.
                                    payWithAlipay(aliPayText);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                ToastUtil.show(PayOnlineActivity.this, wxOrderInfoBean.getMsg());
                            }

                        }
                    });


        } else if (payMethod == 0) {
            ToastUtil.show(this, "请选择支付方式");
        }
    }






    /**
     * Shows the success overlay; its back button closes the whole activity.
     */
    private void showPaySuccess() {
        resultLayout.setVisibility(View.VISIBLE);
        statusText.setText("支付成功");
        statusImage.setImageResource(R.drawable.ipx_pay_success);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_payonline;
    }

    @Override
    public String getTitleText() {
        return "在线支付";
    }

    @Override
    public void initData() {
        // The WeChat API is created and registered here so that sendReq in the WeChat branch can
        // use it.
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        // 获取订单信息
        packageNumber = getIntent().getStringExtra("packageNumber");
        // Missing extras leave these fields null, and they appear as text in the summary.
        totalMoney = getIntent().getStringExtra("totleMoney"); // 总计
        packageContent = getIntent().getStringExtra("packageContent");
        price = getIntent().getStringExtra("price"); // 单价
        packageName = getIntent().getStringExtra("packageName"); // 套餐名称
        expiryDate = getIntent().getStringExtra("expiryDate"); // 套餐有效期


        sum = getIntent().getIntExtra("sum", 0);
        evidenceCode = getIntent().getStringExtra("evidenceCode");
        businessType = getIntent().getStringExtra("businessType");

        //获取IPX比例
        String ipxRatio = (String) SpUtils.get(this, "IP360_user_key", "IPXRatio", 0);
        if (!StringUtils.isEmpty(ipxRatio)) {
            this.ipxRatio = ipxRatio;
        }
    }

    @Override
    public void initViews() {
        packageTitleView = (TextView) findViewById(R.id.payonline_packagetitle);
        packageContentView = (TextView) findViewById(R.id.payonline_packagecontent);

        priceView = (TextView) findViewById(R.id.payonline_price);
        expiryDateView = (TextView) findViewById(R.id.payonline_expirydate);
        sumView = (TextView) findViewById(R.id.payonline_sum);
        iconView = (ImageView) findViewById(R.id.payonline_icon);

        yueCheckBox = (CheckBox) findViewById(R.id.payonline_cb_yue);
        weixinCheckBox = (CheckBox) findViewById(R.id.payonline_cb_weixin);
        alipayCheckBox = (CheckBox) findViewById(R.id.payonline_cb_alipay);
        ipxCheckBox = (CheckBox) findViewById(R.id.payonline_cb_ipx);

        weixinLayout = (RelativeLayout) findViewById(R.id.payonline_weixin);
        alipayLayout = (RelativeLayout) findViewById(R.id.payonline_alipay);
        yueLayout = (RelativeLayout) findViewById(R.id.payonline_yue);
        ipxLayout = (RelativeLayout) findViewById(R.id.payonline_ipx);

        confirmButton = (Button) findViewById(R.id.btn_payonline_confirm);

        // 绑定监听
        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        yueLayout.setOnClickListener(this);
        ipxLayout.setOnClickListener(this);

        confirmButton.setOnClickListener(this);

        // Before a method is picked, the button shows both the yuan total and its IPX equivalent;
        // picking a method replaces this text.
        confirmButton.setText("确认支付 ¥" + totalMoney + "(或" + IpxUtils.convert(totalMoney, ipxRatio) + "个IPX)");
        // 套餐信息显示
        packageTitleView.setText(packageName);
        packageContentView.setText(packageContent);
        expiryDateView.setText("有效期：" + expiryDate);
        // Unit price is shown in both currencies, converted with the same ratio as the total.
        priceView.setText("¥" + price + "(或" + IpxUtils.convert(price, ipxRatio) + "个IPX)");
        sumView.setText("×" + sum);
        // evidenceCode has to be non-null here, because equals is called on it; codes not listed
        // leave the icon unchanged.
        if (evidenceCode.equals("50001")) {
            //拍照取证方式
            iconView.setImageResource(R.drawable.zjk_lb_paizhao);
        } else if (evidenceCode.equals("50002")) {
            //录音取证方式
            iconView.setImageResource(R.drawable.zjk_lb_luyin);
        } else if (evidenceCode.equals("50003")) {
            //录像取证方式
            iconView.setImageResource(R.drawable.zjk_lb_luxiang);
        } else if (evidenceCode.equals("20001")) {
            iconView.setImageResource(R.drawable.zjk_lb_quejuan);
        } else if (evidenceCode.equals("30001")) {
            //网页取证方式
            iconView.setImageResource(R.drawable.zjk_lb_wangye);
        } else if (evidenceCode.equals("30002")) {
            iconView.setImageResource(R.drawable.zjk_lb_shiping);
        }


        // These overlay views are looked up last; the payment callbacks and onBackPressed use
        // them.
        backButton = (ImageView) findViewById(R.id.btn_payresult_back);
        statusImage = (ImageView) findViewById(R.id.payresult_iv_stutas);
        statusText = (TextView) findViewById(R.id.payresult_tv_stutas);
        resultLayout = (RelativeLayout) findViewById(R.id.payresult_rl);
    }

    @Override
    public void onBackPressed() {
        // A visible failure overlay is dismissed in place, as its own back button does; a success
        // overlay, or none at all, goes through normal back handling.
        if(resultLayout.getVisibility()==View.VISIBLE){
            if(statusText.getText().equals("支付失败")){
                resultLayout.setVisibility(View.GONE);
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Each method row sets payType, checks only its own checkbox, and restyles the confirm
        // button with that method's amount.
        switch (view.getId()) {
            case R.id.payonline_alipay:
                //支付宝支付
                payType = 1;
                weixinCheckBox.setChecked(false);
                alipayCheckBox.setChecked(true);
                yueCheckBox.setChecked(false);
                ipxCheckBox.setChecked(false);
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setText("确认支付 ¥" + totalMoney);
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.payonline_ipx:
                //IPX支付
                payType = 2;
                weixinCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                yueCheckBox.setChecked(false);
                ipxCheckBox.setChecked(true);
                confirmButton.setTextColor(Color.WHITE);
                // For IPX, the button shows only the converted amount, matching what startPay
                // sends.
                confirmButton.setText("确认支付 " + IpxUtils.convert(totalMoney, ipxRatio) + "个IPX");
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.payonline_weixin:
                //微信支付
                payType = 6;
                weixinCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                yueCheckBox.setChecked(false);
                ipxCheckBox.setChecked(false);
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setText("确认支付 ¥" + totalMoney);
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;
            case R.id.payonline_yue:
                //余额支付
                payType = 5;
                weixinCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                yueCheckBox.setChecked(true);
                ipxCheckBox.setChecked(false);
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setText("确认支付 ¥" + totalMoney);
                confirmButton.setBackgroundResource(R.drawable.round_corner_bg);
                break;

            case R.id.btn_payonline_confirm:
                // The result 1001 with payResult 1 is set as soon as a payment is started, without
                // waiting for the payment's outcome.
                startPay(payType);
                if (payType != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("payResult", 1);
                    setResult(1001, intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Alipay's payV2 blocks until the user finishes, so it runs on a new thread, and its result
     * Map is posted to handler as what = 1 for handling on the UI thread.
     */
    public void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayOnlineActivity.this);
                // 调用支付接口，获取支付结果
                Log.i("msp", "orderInfo2:" + orderInfo);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A new ConfirmDialog is built on each call, so the isShowing check is always false and the
     * dialog is always shown; touching outside the dialog dismisses it.
     */
    protected void showDialog(String showText) {
        dialog = new ConfirmDialog(this);
        dialog.setLayout(R.layout.dialog_iknow);
        dialog.setButtonText("返回");
        dialog.setMessage(showText);
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }


}
