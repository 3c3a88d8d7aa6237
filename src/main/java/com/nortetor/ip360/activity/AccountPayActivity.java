/*
 * Lets the user top up the account balance. After the amount and channel pass their checks, one
 * request asks the server for a payment order. Its datas JSON goes to the WeChat SDK as a PayReq
 * or, as aliPayText, to Alipay's PayTask. The Alipay result comes back on the main thread through
 * the handler field. Success posts a FlagHolder event and leaves the screen open.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.WXOrderInfoBean;
import com.nortetor.ip360.utils.AlipayResult;
import com.nortetor.ip360.utils.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.FlagHolder;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

/**
 * 账户充值: the balance the caller passes (extra accountBalance, as it formats it), an amount in yuan and a channel.
 * Paying creates a recharge order on the server (order type "1") and hands it to the WeChat or Alipay SDK; the
 * balance grows once the server learns the order is paid. 计费规则 opens the billing rules.
 */
public class AccountPayActivity extends BaseActivity implements View.OnClickListener {
	private EditText amountEdit;
	private RadioGroup channelGroup;
	private TextView statusText;
	private IWXAPI wxApi;
	/**
	 * Bound to the main looper so the Alipay worker thread can update views through it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public int getLayoutId() {
		return R.layout.activity_account_pay;
	}

	@Override
	public String getTitleText() {
		return "账户充值";
	}

	@Override
	public void initData() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public void initViews() {
		// An empty or missing extra hides the balance line instead of showing an empty amount.
		String balance = getIntent().getStringExtra("accountBalance");
		TextView balanceText = findViewById(R.id.account_pay_balance);
		if (StringUtils.isEmpty(balance)) {
			balanceText.setVisibility(View.GONE);
		} else {
			balanceText.setText("账户余额：" + balance);
		}
		amountEdit = findViewById(R.id.account_pay_amount);
		channelGroup = findViewById(R.id.account_pay_channel);
		statusText = findViewById(R.id.account_pay_status);
		findViewById(R.id.account_pay_confirm).setOnClickListener(this);
		findViewById(R.id.account_pay_rules).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.account_pay_rules) {
			startActivity(new Intent(this, ChargeRulerActivity.class));
			return;
		}
		String amount = amountEdit.getText().toString().trim();
		// Whole yuan with up to two decimals: "12.5" passes, while "12.345", ".5" and "abc" fail,
		// and "0.00" fails the greater-than-zero check.
		if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
			ToastUtil.show(this, "请输入充值金额！");
			return;
		}
		if (channelGroup.getCheckedRadioButtonId() == -1) {
			ToastUtil.show(this, "请选择支付方式");
			return;
		}
		final boolean wechat = channelGroup.getCheckedRadioButtonId() == R.id.account_pay_weixin;
		// Clears the status of an earlier attempt before the new order is requested.
		statusText.setText(null);
		showLoading("加载中");
		// The channel code is "6" for WeChat and "1" for Alipay; "1" after it is the recharge
		// order type.
		ApiClient.getInstance().getPayOrderInfo(amount, wechat ? "6" : "1", "1", null, null, AppPaths.appKey,
				new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content, ApiResponse response) {
						dismissLoadingDialog();
						// The response is cast to WXOrderInfoBean, so the order request has to
						// yield that bean type.
						WXOrderInfoBean bean = (WXOrderInfoBean) response;
						if (bean.getCode() != 200) {
							ToastUtil.show(AccountPayActivity.this, bean.getMsg());
							return;
						}
						// datas holds the order as a JSON string, read by key in the channel's pay
						// method.
						JSONObject datas = JSON.parseObject(bean.getDatas());
						if (wechat) {
							payWithWechat(datas);
						} else {
							payWithAlipay(datas.getString("aliPayText"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						dismissLoadingDialog();
						ToastUtil.show(AccountPayActivity.this, "网络请求失败，请稍后重试");
					}
				});
	}

	private void payWithWechat(JSONObject datas) {
		PayReq req = new PayReq();
		req.appId = datas.getString("appid");
		req.partnerId = datas.getString("partnerid");
		req.prepayId = datas.getString("prepayid");
		req.packageValue = datas.getString("package");
		req.nonceStr = datas.getString("noncestr");
		req.timeStamp = datas.getString("timestamp");
		req.sign = datas.getString("paySign");
		// A false return means the request never reached WeChat; when it is sent, this method sets
		// no status.
		if (!wxApi.sendReq(req)) {
			statusText.setText("支付未完成");
		}
	}

	/** payV2 blocks until Alipay is done, so it runs on a worker thread; the result comes back to the main thread. */
	private void payWithAlipay(final String orderInfo) {
		new Thread(() -> {
			// Blocks this worker thread until the user finishes or leaves Alipay; true asks Alipay
			// to show its loading view.
			final Map<String, String> result = new PayTask(AccountPayActivity.this).payV2(orderInfo, true);
			handler.post(() -> {
				// "9000" is Alipay's success status; any other status, such as a cancel, shows
				// 支付未完成.
				if ("9000".equals(new AlipayResult(result).getResultStatus())) {
					statusText.setText("充值成功");
					// Tells EventBus subscribers that a payment went through.
					EventBus.getDefault().post(new FlagHolder(true));
				} else {
					statusText.setText("支付未完成");
				}
			});
		}).start();
	}
}
