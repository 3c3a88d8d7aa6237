// Stands in for the Alipay SDK (com.alipay.sdk, not served): no Alipay client is installed here, so every payment
// ends unpaid ("6001", as when the user leaves the payment).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Blocks until the payment ends; the result map has resultStatus ("9000" = paid), result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", orderInfo == null || orderInfo.isEmpty() ? "订单信息为空" : "支付未完成");
		return result;
	}
}
