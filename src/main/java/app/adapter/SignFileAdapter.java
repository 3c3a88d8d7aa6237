/*
 * Lists an application's template documents by name, each with a fixed 查看 label. The list is set
 * once in the constructor and rows are recycled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.SignFileBean;

import java.util.List;

/** The documents of an application (to read or to sign), by title; a tap opens the PDF. */
public class SignFileAdapter extends BaseAdapter {
	private final List<SignFileBean.SignFile> files;
	private final LayoutInflater inflater;

	public SignFileAdapter(Context context, List<SignFileBean.SignFile> files) {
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
		// Shares the item_sign_file row with SignNotaryFileAdapter. The status column reads 查看 on
		// every row, whatever the file's state.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_sign_file, parent, false);
		((TextView) view.findViewById(R.id.tv_file_name)).setText(files.get(i).getTemplateName());
		((TextView) view.findViewById(R.id.tv_file_status)).setText("查看");
		return view;
	}
}
