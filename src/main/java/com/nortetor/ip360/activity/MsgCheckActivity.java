package com.nortetor.ip360.activity;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;

/**
 * The progress of one application (a row of MyNotarFile, extra "notary"): submitted, signed, to pay, paid,
 * certificate, the steps reached marked; an application not yet accepted can be submitted again
 * (CommitAgainNotarMsg, which closes this screen with it once done), an accepted one paid (NotarPayActivity),
 * a paid one seen in detail with its notarized files (NotarizationDetailActivity).
 */
public class MsgCheckActivity extends BaseActivity {
	private static final String[] STEPS = {"已提交", "已签署", "待缴费", "已缴费", "已出证"};
	/** The row's fields the acceptance sheet and the detail screen read, under the same names. */
	private static final String[] EXTRAS = {"pkValue", "notarName", "notarNum", "notarOfficeName", "requestName",
			"receiver", "receiverName", "fileMount", "acceptDate", "notaryEreceiverName", "notaryType", "userMobile",
			"notaryNotariesName", "notaryCertificateType", "notaryUse", "notaryItem"};
	private JSONObject notary;

	@Override
	public int getLayoutId() {
		return R.layout.activity_msg_check;
	}

	@Override
	public String getTitleText() {
		return "公证进度";
	}

	@Override
	public void initData() {
		notary = JSON.parseObject(getIntent().getStringExtra("notary"));
		AppManager.getInstance().addActivity(this);
	}

	@Override
	public void initViews() {
		int status = notary.getIntValue("status");
		((TextView) findViewById(R.id.tv_check_name)).setText(notary.getString("notarName"));
		((TextView) findViewById(R.id.tv_check_code)).setText("编号：" + notary.getString("evidenceCode"));
		((TextView) findViewById(R.id.tv_check_time)).setText("申请时间：" + notary.getString("createTime"));
		((TextView) findViewById(R.id.tv_check_status)).setText("当前状态：" + notary.getString("statusText"));
		LinearLayout steps = findViewById(R.id.ll_steps);
		for (int i = 0; i < STEPS.length; i++) {
			TextView step = new TextView(this);
			step.setText((i + 1) + ". " + STEPS[i]);
			step.setTextColor(i < status ? getResources().getColor(R.color.zhuticolor) : Color.GRAY);
			steps.addView(step);
		}
		Button next = findViewById(R.id.btn_check_next);
		if (status < 3) {
			next.setText("修改并重新提交");
			next.setVisibility(android.view.View.VISIBLE);
			next.setOnClickListener(v -> startActivity(new Intent(this, CommitAgainNotarMsg.class)
					.putExtra("pkValue", notary.getString("pkValue"))
					.putExtra("notarName", notary.getString("notarName"))
					.putExtra("notarOfficeName", notary.getString("notarOfficeName"))
					.putExtra("requestName", notary.getString("requestName"))
					.putExtra("applicationCard", notary.getString("requestCardId"))
					.putExtra("receiver", notary.getString("receiver"))
					.putExtra("receiverName", notary.getString("receiverName"))
					.putExtra("receiverCard", notary.getString("receiverCardId"))
					.putExtra("fileMount", notary.getString("fileMount"))
					.putExtra("fileSize", notary.getLongValue("fileSize"))));
		} else {
			// accepted: the acceptance sheet and the fee; paid: the details and the notarized files
			next.setText(status == 3 ? "去缴费" : "查看详情");
			next.setVisibility(android.view.View.VISIBLE);
			next.setOnClickListener(v -> {
				Intent intent = new Intent(this, status == 3 ? NotarPayActivity.class : NotarizationDetailActivity.class);
				for (String name : EXTRAS) {
					intent.putExtra(name, notary.getString(name));
				}
				startActivity(intent.putExtra("monery", notary.getString("money")));
			});
		}
	}
}
