/*
 * Binds a list of contacts to rows showing name and number, with an index-letter header on a row
 * whenever its sort key differs from the row above. The list is held by reference and replaced
 * through setData, which redraws. Search mode hides every header, and it only takes effect when
 * the list next redraws.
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

import java.util.List;

/** The phone's contacts: name and number; the first contact of each index letter shows the letter, not in search mode. */
public class ContactsAdapter extends BaseAdapter {
	private List<ContactsInfo> contacts;
	private boolean searchMode;
	private final LayoutInflater inflater;

	public ContactsAdapter(Context context, List<ContactsInfo> contacts) {
		this.contacts = contacts;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ContactsInfo> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here, so visible rows keep their headers until the next redraw or
	 * setData.
	 */
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int i) {
		return contacts.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// A recycled row is rebound completely: visibility and all three texts are set on every
		// call, so nothing from its previous contact remains.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_contacts, parent, false);
		ContactsInfo info = contacts.get(i);
		TextView letter = view.findViewById(R.id.item_contacts_letter);
		// A row heads its letter group when it is the first row or its key differs from the
		// previous row's. For example, keys A, A, B make rows 0 and 2 show a letter, so a letter
		// heads each run of consecutive equal keys.
		boolean first = i == 0 || !String.valueOf(info.getSortKey()).equals(contacts.get(i - 1).getSortKey());
		letter.setVisibility(!searchMode && first ? View.VISIBLE : View.GONE);
		letter.setText(info.getSortKey());
		((TextView) view.findViewById(R.id.item_contacts_name)).setText(info.getCalleeName());
		((TextView) view.findViewById(R.id.item_contacts_number)).setText(info.getCalleeNumber());
		return view;
	}
}
