/*
 * Shows payment records as rows of channel label, amount, date and status, all derived from each
 * RechargeRecord field in getView. The list is fixed at construction and held by reference.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.modle.RechargeRecord;

import java.util.List;

/**
 * 充值记录adapter: channel, amount, time and state of each payment into the account.
 */
public class RechargeRecordAdapter extends BaseAdapter {

	private final List<RechargeRecord> records;
	private final LayoutInflater inflater;

	public RechargeRecordAdapter(List<RechargeRecord> records, Context context) {
		this.records = records;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int i) {
		return records.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.item_rechargerecord, parent, false);
		// Status 1 shows 充值成功 and any other value shows 待支付. The full-width yen sign in the amount
		// is swapped for the regular ¥.
		RechargeRecord record = records.get(i);
		// payType "6" maps to 微信充值 and "1" maps to 支付宝充值. Anything else, including null (equals is
		// called on the literal), falls back to 账户充值.
		String channel = "6".equals(record.getPayType()) ? "微信充值"
				: "1".equals(record.getPayType()) ? "支付宝充值" : "账户充值";
		((TextView) view.findViewById(R.id.item_recharge_name)).setText(channel);
		((TextView) view.findViewById(R.id.item_recharge_money)).setText(record.getAmount().replace("￥", "¥"));
		((TextView) view.findViewById(R.id.item_recharge_time)).setText(record.getDate());
		((TextView) view.findViewById(R.id.item_recharge_status)).setText(record.getStatus() == 1 ? "充值成功" : "待支付");
		return view;
	}
}
