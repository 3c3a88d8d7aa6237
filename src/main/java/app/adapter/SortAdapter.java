/*
 * Feeds a fixed array of index letters to a list, one TextView row per entry.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;

/** The A-Z index beside the contacts: one letter a row. */
public class SortAdapter extends BaseAdapter {
	private final String[] letters;
	private final LayoutInflater inflater;

	public SortAdapter(Context context, String[] letters) {
		this.letters = letters;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return letters.length;
	}

	@Override
	public Object getItem(int i) {
		return letters[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// The cast requires item_sort_letter's root to be a TextView. A recycled view is assumed
		// to come from this adapter.
		TextView view = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.item_sort_letter, parent, false));
		view.setText(letters[i]);
		return view;
	}
}
