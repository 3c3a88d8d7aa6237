/*
 * Binds message-center rows of title, push time and description, with an unread dot per message.
 * setData replaces the held list and redraws. Recycled rows are fully rebound on each call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.MessageBean;

import java.util.List;

/** 消息中心 rows: title, time and text; an unread message shows its dot. */
public class MessageAdapter extends BaseAdapter {

	private List<MessageBean> messages;
	private final LayoutInflater inflater;

	public MessageAdapter(Context context, List<MessageBean> messages) {
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<MessageBean> messages) {
		this.messages = messages;
		// The list is taken by reference, so later changes to it show only after another notify.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int i) {
		return messages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.item_message, parent, false);
		MessageBean message = messages.get(i);
		((TextView) view.findViewById(R.id.item_message_title)).setText(message.getTitle());
		((TextView) view.findViewById(R.id.item_message_time)).setText(message.getPushTime());
		((TextView) view.findViewById(R.id.item_message_desc)).setText(message.getDesc());
		// Only an isRead of exactly 1 hides the dot. Any other value, including 0, shows it.
		view.findViewById(R.id.item_message_unread).setVisibility(message.getIsRead() == 1 ? View.GONE : View.VISIBLE);
		return view;
	}
}
