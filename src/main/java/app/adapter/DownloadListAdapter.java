/*
 * Shows the download log as rows of file name, size, time and state, reading each row's fields
 * from a DownloadInfo held by reference. setData swaps in a new list and redraws. Item ids come
 * from the records rather than from positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;

import java.io.File;
import java.util.List;

import app.model.DownloadInfo;

/** Rows of the download log: name (or the file's name), size, time and state. */
public class DownloadListAdapter extends BaseAdapter {
	private final Context context;
	private List<DownloadInfo> list;

	public DownloadListAdapter(Context context, List<DownloadInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<DownloadInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DownloadInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the record's own id, so it stays attached to a record even when the row's position
		// changes.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflater is looked up from the context on each new row. Recycled rows are only
			// rebound.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
		}
		DownloadInfo info = list.get(position);
		String name = info.getFileName();
		// The path's last segment is used only when no name is stored. For example,
		// "/d/report.pdf" gives "report.pdf". If both are null the name field gets null. Status 0
		// shows 已下载 and any other value shows 下载中.
		if (name == null && info.getFilePath() != null) {
			name = new File(info.getFilePath()).getName();
		}
		((TextView) convertView.findViewById(R.id.tv_fileName)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_size)).setText(info.getFileSize());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getTime());
		((TextView) convertView.findViewById(R.id.tv_status)).setText(info.getStatus() == 0 ? "已下载" : "下载中");
		return convertView;
	}
}
