/*
 * Renders ConsumptionRecord rows with time, amount, an icon chosen from evidence type and consume
 * type, a name line, and a month header. The header appears on the first row and wherever a row's
 * month differs from the row above. formatMonth turns each record's date into a month label for
 * that comparison. The headers group correctly only when records with the same month are next to
 * each other, because a month that comes back after a break gets a second header.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.modle.ConsumptionRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消费记录adapter
 */
public class ConsumptionAdapter extends BaseAdapter{

	private List<ConsumptionRecord> records;
	private LayoutInflater inflater;

	public ConsumptionAdapter(List<ConsumptionRecord> records, Context context){
		this.records = records;
		new Date();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string into a year-month label. If parsing fails, the stack
	 * trace is printed and a fixed fallback label is returned.
	 */
	public String formatMonth(String dateStr){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(dateStr);
			// Date.getYear counts years from 1900 and getMonth starts at 0, so both are adjusted.
			// For example, getMonth 0 becomes month 1.
			return date.getYear()+1900 +"年"+(date.getMonth()+1)+"月";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "2000年1月";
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
	public View getView(int i, View convertview, ViewGroup viewGroup) {
		ConsumptionRecord record = records.get(i);
		ViewHolder holder;
		View view;
		if (null == convertview){
			view = inflater.inflate(R.layout.item_consumptionrecord,null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) view.findViewById(R.id.item_consumption_icon);
			holder.monthView = (TextView) view.findViewById(R.id.item_consumption_month);
			holder.moneyView = (TextView) view.findViewById(R.id.item_consumption_money);
			holder.nameView = (TextView) view.findViewById(R.id.item_consumption_name);
			holder.timeView = (TextView) view.findViewById(R.id.item_consumption_time);
			view.setTag(holder);
		}else {
			view =convertview;
			holder = (ViewHolder) view.getTag();
		}


		holder.timeView.setText(record.getDate());
		// Swaps the full-width currency sign for the half-width one.
		holder.moneyView.setText(record.getAmount().replace("￥","¥"));
		// Each known evidence type shows the refund icon when consumeType is "2" and its own icon
		// otherwise. Unknown types get zjk_lb_quejuan and no name text in this chain. A null
		// evidence type or consume type throws NullPointerException from equals.
		if (record.getEvidenceType().equals("50001")) {//拍照取证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_paizhao);
			}
			holder.nameView.setText("拍照证据：" + record.getEvidenceName());
		} else if (record.getEvidenceType().equals("50002")) {//录音取证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_luyin);
			}
			holder.nameView.setText("录音证据：" + record.getEvidenceName());
		} else if (record.getEvidenceType().equals("50003")) {//录像取证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_luxiang);
			}
			holder.nameView.setText("录像证据：" + record.getEvidenceName());
		} else if (record.getEvidenceType().equals("50005")) {//录屏取证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_luping);
			}
			holder.nameView.setText("录屏证据：" + record.getEvidenceName());
		} else if (record.getEvidenceType().equals("30002")) {//网页视频取证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_shiping);
			}
			holder.nameView.setText("网页视频取证：" + record.getEvidenceName());
		} else if (record.getEvidenceType().equals("30001")) {//网页取证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_wangye);
			}
			holder.nameView.setText("网页取证：" + record.getEvidenceName());
		}
		else if (record.getEvidenceType().equals("70000")) {//申请公证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_gongzheng);
			}
			holder.nameView.setText("申请公证：" + record.getEvidenceName());
		}else if (record.getEvidenceType().equals("50004")) {//通话取证
			if (record.getConsumeType().equals("2")) {//退费
				holder.iconView.setImageResource(R.drawable.icon_tuifei);
			}else {
				holder.iconView.setImageResource(R.drawable.zjk_lb_tonghua);
			}
			holder.nameView.setText("通话证据：" + record.getEvidenceName());
		} else {
			holder.iconView.setImageResource(R.drawable.zjk_lb_quejuan);
		}

		// This always overwrites the name set above. Without a productName only the evidence name
		// shows, otherwise "productName：evidenceName" does, so the type-specific prefixes never
		// stay visible.
		if (TextUtils.isEmpty(record.getProductName())){
			holder.nameView.setText(record.getEvidenceName());
		}else{
			holder.nameView.setText(record.getProductName()+"："+record.getEvidenceName());
		}

		// Visibility is set on both paths because a recycled view may have held a header. For
		// example, two rows in the same month show the header only on the first.
		if (i == 0){
			holder.monthView.setVisibility(View.VISIBLE);
			holder.monthView.setText(formatMonth(record.getDate()));
		}else{
			if (!formatMonth(records.get(i-1).getDate()).equals(formatMonth(record.getDate()))){
				holder.monthView.setVisibility(View.VISIBLE);
				holder.monthView.setText(formatMonth(record.getDate()));
			}else{
				holder.monthView.setVisibility(View.GONE);
			}
		}

		return view;
	}

	class ViewHolder{
		public ImageView iconView;
		public TextView nameView;
		public TextView moneyView;
		public TextView timeView;
		public TextView monthView;
	}
}
