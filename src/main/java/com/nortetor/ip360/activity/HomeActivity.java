/*
 * Builds the app's home screen as a vertical column of buttons in home_entries, one for each label
 * and prepared Intent, and each button opens its screen through startActivityForResult. Entries
 * with no request code pass -1. Each time the screen resumes it asks the server for the user's
 * personal data. On code 200 it writes the formatted balance into the consumption-centre Intent.
 * That Intent is the same object its button captured, so the next tap carries the newest balance.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.utils.appclean.ScreenBlackActivity;

import java.text.DecimalFormat;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.HttpUtil;
import app.http.ResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * The hub the splash opens: one entry for each screen that nothing else starts.
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Kept as a field so that onResume can add extras to the very Intent the consumption-centre
	 * button holds.
	 */
	private Intent consumptionCenter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	public String getTitleText() {
		return "首页";
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		findViewById(R.id.btn_title_left).setVisibility(android.view.View.GONE);
		consumptionCenter = new Intent(this, ConsumptionCenterActivity.class);
		addEntry("消费中心", consumptionCenter);
		addEntry("我的服务", new Intent(this, MyProductServiceActivity.class));
		// The package purchase opens with fixed values: one unit at "10.00", so the total is also
		// "10.00". The same code 50001 is both evidenceCode and businessType.
		addEntry("购买存证套餐", new Intent(this, PayOnlineActivity.class).putExtra("packageNumber", "PKG50001")
				.putExtra("packageName", "拍照取证套餐").putExtra("packageContent", "拍照取证10次")
				.putExtra("price", "10.00").putExtra("totleMoney", "10.00").putExtra("sum", 1)
				.putExtra("expiryDate", "365天").putExtra("evidenceCode", "50001").putExtra("businessType", "50001"));
		addEntry("合同支付", new Intent(this, PayOnlineForContractActivity.class).putExtra("cid", "HT0001")
				.putExtra("title", "电子合同签署").putExtra("price", "5.00"));
		addEntry("申请公证", new Intent(this, CommitMsgActivity.class));
		addEntry("我的公证", new Intent(this, MyNotarFile.class));
		// Started with request code 1. The permission check below uses 2, and every other entry
		// uses -1.
		addEntry("消息中心", new Intent(this, MsgCenterActivity.class), 1);
		addEntry("活动", new Intent(this, ActivityH5Activity.class)
				.putExtra("openUrl", "file:///android_asset/default.html").putExtra("openTitle", "活动"));
		addEntry("评分", new Intent(this, SetScoreActivity.class));
		addEntry("分享图片", new Intent(this, SharePicActivity.class));
		addEntry("文档查看", new Intent(this, DocumentDetailActivity.class).putExtra("url",
				HttpUtil.fileUrl("docs/guide.pdf")));
		addEntry("空白页", new Intent(this, EmptyActivity.class).putExtra("title", "空白页"));
		addEntry("手电筒", new Intent(this, DemoTest.class));
		addEntry("权限检查", new Intent(this, PermissionsActivity.class).putExtra(
				"com.example.permission.extra_permission", new String[]{Manifest.permission.READ_PHONE_STATE}), 2);
		addEntry("黑屏", new Intent(this, ScreenBlackActivity.class));
		addEntry("账户管理", new Intent(this, AccountMagActivity.class));
		addEntry("选择头像", new Intent(this, ChoosePicActivity.class));
		addEntry("身份核验", new Intent(this, AuthenticationActivity.class));
		addEntry("选择城市", new Intent(this, NotarLocActivity.class));
		// The six evidence entries share PhotoListActivity and differ only in the int flag.
		addEntry("拍照取证", new Intent(this, PhotoListActivity.class).putExtra("flag", 50001));
		addEntry("录音取证", new Intent(this, PhotoListActivity.class).putExtra("flag", 50002));
		addEntry("录像取证", new Intent(this, PhotoListActivity.class).putExtra("flag", 50003));
		addEntry("APP录屏取证", new Intent(this, PhotoListActivity.class).putExtra("flag", 50005));
		addEntry("网页取证", new Intent(this, PhotoListActivity.class).putExtra("flag", 30001));
		addEntry("网页录屏取证", new Intent(this, PhotoListActivity.class).putExtra("flag", 30002));
		addEntry("脱敏确权", new Intent(this, com.nortetor.ip360.kotlin.activity.TuominListActivity.class));
		addEntry("通话取证", new Intent(this, CallRecordActivity.class));
	}

	/** The consumption centre opens with the balance (yuan) of the logged-in user. */
	@Override
	protected void onResume() {
		super.onResume();
		ApiClient.getInstance().getPersonalMsg(new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content, ApiResponse response) {
				PersonalMsgBean bean = (PersonalMsgBean) response;
				if (bean.getCode() == 200) {
					// The balance is scaled by 0.01 and printed with two decimals, so 1234 gives
					// "12.34" and 5 gives "0.05".
					consumptionCenter.putExtra("accountBalance",
							new DecimalFormat("0.00").format(bean.getDatas().getAccountBalance() * 0.01d));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void addEntry(String label, Intent intent) {
		// With a negative request code, startActivityForResult acts like startActivity, and no
		// result comes back.
		addEntry(label, intent, -1);
	}

	/** requestCode >= 0: the screen is started for a result. */
	private void addEntry(String label, Intent intent, int requestCode) {
		Button button = new Button(this);
		button.setText(label);
		// The lambda holds the Intent object itself, so extras added to it later still go along on
		// the next click.
		button.setOnClickListener(v -> startActivityForResult(intent, requestCode));
		((LinearLayout) findViewById(R.id.home_entries)).addView(button);
	}
}
