/*
 * Shows ContactsInfo call records in item_callrecord rows with callee number, callee name and
 * creation time. setRecords swaps the list and redraws, and rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.modle.ContactsInfo;

import java.util.Calendar;
import java.util.List;

/**
 * 通话记录adapter
 */
public class CallRecordAdapter extends BaseAdapter{

	private List<ContactsInfo> records;
	private LayoutInflater inflater;

	public CallRecordAdapter(Context context,List<ContactsInfo> records){
		this.records = records;
		inflater = LayoutInflater.from(context);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		long timeStamp = calendar.getTimeInMillis();
	}

	/**
	 * getCount calls size() on this list, so it must not be null.
	 */
	public void setRecords(List<ContactsInfo> records){
		this.records = records;
		notifyDataSetChanged();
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
		ViewHolder holder;
		View view ;
		// Views are looked up only when a row is first inflated. Recycled rows reuse the holder
		// from their tag.
		if (null == convertview){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_callrecord,null);
			holder.numberView = (TextView) view.findViewById(R.id.item_callrecord_number);
			holder.belongView = (TextView) view.findViewById(R.id.item_callrecord_belong);
			holder.dateView = (TextView) view.findViewById(R.id.item_callrecord_date);

			view.setTag(holder);
		}else{
			view = convertview;
			holder = (ViewHolder) view.getTag();
		}

		ContactsInfo record = records.get(i);
		// belongView shows the callee name and not a number.
		holder.numberView.setText(records.get(i).getCalleeNumber());
		holder.dateView.setText(record.getCreateTime());
		holder.belongView.setText(record.getCalleeName());
		return view;
	}

	class ViewHolder{
		private TextView numberView;
		private TextView belongView;
		private TextView dateView;
	}
}
