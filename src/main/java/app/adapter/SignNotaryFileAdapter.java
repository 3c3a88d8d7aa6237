/*
 * Lists an application's notarized files by name, with a status text taken from each file's
 * download flag. The list is fixed at construction and held by reference.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.SignNotaryFile;

import java.util.List;

/** The notarized files of an application: name, and "已下载" once downloaded. */
public class SignNotaryFileAdapter extends BaseAdapter {
	private final List<SignNotaryFile> files;
	private final LayoutInflater inflater;

	public SignNotaryFileAdapter(Context context, List<SignNotaryFile> files) {
		this.files = files;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int i) {
		return files.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// Uses the same row layout as SignFileAdapter. The status column shows 已下载 when isDownload
		// is true and 未下载 otherwise.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_sign_file, parent, false);
		((TextView) view.findViewById(R.id.tv_file_name)).setText(files.get(i).getFileName());
		((TextView) view.findViewById(R.id.tv_file_status)).setText(files.get(i).isDownload() ? "已下载" : "未下载");
		return view;
	}
}
