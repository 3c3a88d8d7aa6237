/*
 * Lists evidence records through a ViewHolder-bound row that shows title, formatted size, date and
 * location, with one of two option panels that a tap expands. A single `selected` list carries the
 * check state. The checkbox listener adds to or removes from it, and the mode setters clear or
 * fill it and redraw. The getters return that same list object. The constructor keeps only the
 * activity and the list, and setData replaces the list while dropping selections that are no
 * longer in it.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.CloudEviItemBean;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.umeng.socialize.UMShareListener;

import java.util.ArrayList;
import java.util.List;

import app.keep.finish.RecordUpdateListener;

/**
 * The finished evidence records of one type: a row shows name, size and date; a click opens its details (the
 * listener is told the position), or, in select mode, checks it.
 */
public class EvidenceAdapter extends BaseAdapter {
	private final Activity context;
	private List<CloudEviItemBean> items;
	/**
	 * Holds the row objects themselves. contains and remove match them through CloudEviItemBean's
	 * equals.
	 */
	private final List<CloudEviItemBean> selected = new ArrayList<>();
	private boolean checkMode;
	private boolean allSelected;
	/**
	 * Until setMaxCount is called, the count is the full list size. With 25 items and a limit of
	 * 10, only 10 rows show.
	 */
	private int itemLimit = Integer.MAX_VALUE;
	private RecordUpdateListener recordUpdateListener;
	private View.OnClickListener clickListener;
	private AdapterListener adapterListener;
	private Callback callback;

	public EvidenceAdapter(int type, Activity context, List<CloudEviItemBean> items, int whereType, int productType,
			int p6, int host, UMShareListener shareListener) {
		this.context = context;
		this.items = items;
	}

	public interface AdapterListener {
		void onReload();

		default void onItemSelected(int position) {
		}

		default void onItemChanged(int position) {
		}
	}

	public interface Callback {
		void onReset();

		void onFileTypeChanged(int fileType);
	}

	/**
	 * Cached as the row's tag, so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public CheckBox checkBox;
		TextView name;
		TextView size;
		TextView time;
		LinearLayout option;
		LinearLayout option1;
		TextView detail;
		TextView detail1;
	}

	@Override
	public int getCount() {
		return Math.min(items.size(), itemLimit);
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_evidence, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choice);
			holder.name = (TextView) convertView.findViewById(R.id.tv_fileName);
			holder.size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.option = (LinearLayout) convertView.findViewById(R.id.ll_option);
			holder.option1 = (LinearLayout) convertView.findViewById(R.id.ll_option1);
			holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.detail1 = (TextView) convertView.findViewById(R.id.tv_detail1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CloudEviItemBean item = items.get(position);
		holder.name.setText(item.getFileTitle());
		holder.size.setText(FileSizeUtils.formatSize(item.getFileSize()));
		holder.time.setText(item.getFileDate());
		// Both panels are collapsed on every bind, because a recycled row may have been expanded
		// for another record. Expansion does not survive scrolling.
		holder.option.setVisibility(View.GONE);
		holder.option1.setVisibility(View.GONE);
		holder.detail.setText(item.getFileTime() + "  " + (item.getFileLocation() == null ? "" : item.getFileLocation()));
		holder.detail1.setText(item.getLinkCount() + "个关联文件");
		// The old listener is detached first. Otherwise setChecked on a recycled box would fire
		// the previous record's listener and change the wrong selection.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(selected.contains(item));
		holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
			if (checked && !selected.contains(item)) {
				selected.add(item);
			} else if (!checked) {
				selected.remove(item);
			}
			// Recomputed on each toggle by comparing counts. With 5 items and 5 checked it is
			// true, and unchecking one makes it false.
			allSelected = selected.size() == items.size();
		});
		convertView.setOnClickListener(v -> {
			if (checkMode) {
				// Toggling the box triggers the listener above, so the selection is updated there,
				// not here.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				return;
			}
			// A record with more than one linked file toggles option1, and one with 0 or 1 toggles
			// option. A linkCount of 2 opens option1.
			LinearLayout option = item.getLinkCount() > 1 ? holder.option1 : holder.option;
			option.setVisibility(option.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			if (recordUpdateListener != null) {
				recordUpdateListener.update(position);
			}
		});
		return convertView;
	}

	public void setRecordUpdateListener(RecordUpdateListener listener) {
		recordUpdateListener = listener;
	}

	/** The host's buttons' listener. */
	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setAdapterListener(AdapterListener listener) {
		adapterListener = listener;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Whether every row is checked. */
	public boolean isAllSelected() {
		return allSelected;
	}

	/** Select mode on or off; no row is checked. */
	public void setSelectMode(boolean on) {
		// Entering or leaving the mode always starts with nothing checked.
		checkMode = on;
		allSelected = false;
		selected.clear();
		notifyDataSetChanged();
	}

	public void setEditMode(boolean on) {
		setSelectMode(on);
	}

	public void setCheckMode(boolean on) {
		setSelectMode(on);
	}

	/** Select mode with every row checked (or none). */
	public void setSelectAll(boolean all) {
		checkMode = true;
		allSelected = all;
		selected.clear();
		if (all) {
			// Takes every item in the list, including rows hidden by the item limit.
			selected.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void setSelectable(boolean all) {
		setSelectAll(all);
	}

	public void setAllSelected(boolean all) {
		setSelectAll(all);
	}

	public List<CloudEviItemBean> getItems() {
		// Returns the selection, not the rows, as the same list object the adapter mutates.
		return selected;
	}

	public List<CloudEviItemBean> getSelectedItems() {
		return selected;
	}

	public List<CloudEviItemBean> getSelected() {
		return selected;
	}

	public void setData(List<CloudEviItemBean> list, int whereType, int type) {
		items = list;
		// Keeps only the selections still present in the new list. allSelected is not recomputed
		// here.
		selected.retainAll(list);
		notifyDataSetChanged();
	}

	public void updateList(List<CloudEviItemBean> list, int whereType, int type) {
		setData(list, whereType, type);
	}

	public void updateData(List<CloudEviItemBean> list, int whereType, int type) {
		setData(list, whereType, type);
	}

	/** Shows at most that many rows. */
	public void setMaxCount(int max) {
		itemLimit = max;
	}

	public void setItemLimit(int max) {
		setMaxCount(max);
	}

	public void updateRange(int from, int to) {
		// The range arguments are ignored, and every row is redrawn.
		notifyDataSetChanged();
	}

	/** The row's record has a new status. */
	public void updateItemState(int position, int state) {
		// Positions outside the list are ignored without redrawing.
		if (position >= 0 && position < items.size()) {
			items.get(position).setStatus(state);
			notifyDataSetChanged();
		}
	}
}
