/*
 * Shows one evidence type's local records merged with their upload entries, and lets the user
 * select and delete the local ones. refresh rebuilds rows from RecordDao, swapping in the
 * DeleteManager entry of each record that has one, and hands the list and the count of running
 * uploads to the adapter. It runs after initView, on every resume and on each upload or download
 * event delivered by EventBus. The subscription opens in initData and closes in onDestroyView.
 */
package app.keep.finish;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.adapter.UploadAdapter;
import app.db.DeleteManager;
import app.db.RecordDao;
import app.model.DownloadChangedEvent;
import app.model.DownloadInfo;
import app.model.UploadCompleteEvent;

/**
 * The "in progress" page of one evidence type: its uploads (waiting, running, failed, verifying, done) and the
 * local records not yet preserved (status 4 rows: detail, rename, delete, select).
 */
public class RecordFragment extends BaseFragment implements UploadAdapter.SelectionListener {
	/**
	 * Evidence type from the arguments; it selects the records RecordDao returns and is passed to
	 * the adapter.
	 */
	private int flag;
	private ListView listView;
	private LinearLayout emptyView;
	private UploadAdapter adapter;
	private final List<DownloadInfo> rows = new ArrayList<>();
	private PopupWindow popupWindow;

	@Override
	protected void initData() {
		// Bundle.getInt gives 0 when the key is absent.
		flag = getArguments().getInt("flag");
		EventBus.getDefault().register(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_record;
	}

	@Override
	protected void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) view.findViewById(R.id.fragment_record_lv);
		emptyView = (LinearLayout) view.findViewById(R.id.kong_view);
		adapter = new UploadAdapter(getActivity(), new ArrayList<DownloadInfo>(), flag, 0);
		adapter.setSelectionListener(this);
		listView.setAdapter(adapter);
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Reads the rows again: uploads in progress first, then local records, then finished uploads. */
	public void refresh() {
		rows.clear();
		List<DownloadInfo> local = new ArrayList<>();
		List<DownloadInfo> done = new ArrayList<>();
		for (DownloadInfo record : RecordDao.getInstance().queryByType(flag)) {
			// A record id of 0 skips the lookup, so such a record always shows as local.
			DownloadInfo upload = record.getRecordId() == 0 ? null : DeleteManager.getInstance().getInfo(record.getRecordId());
			if (upload == null) {
				// Status 4 marks local rows; selectAll checks only rows that have it.
				record.setStatus(4);
				local.add(record);
			} else {
				upload.setType(record.getType());
				(upload.getStatus() == 0 ? done : rows).add(upload);
			}
		}
		// Counts in-progress uploads before the other groups are appended: with 2 running, 3 local
		// and 1 done, rows holds 6 and the adapter gets 2.
		int running = rows.size();
		rows.addAll(local);
		rows.addAll(done);
		// Before initView the adapter is null, so only rows is rebuilt.
		if (adapter != null) {
			adapter.setData(rows, running);
			emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	public int getItemCount() {
		return rows.size();
	}

	@Override
	public void onRequestTimeout() {
		super.onRequestTimeout();
	}

	/** Select mode: local records can be checked. */
	public void lockList() {
		adapter.setSelectable(true);
		adapter.notifyDataSetChanged();
	}

	/** Checks every local record, or none when all are checked. */
	public void selectAll() {
		// Read before any row is added, so it reflects the selection state on entry.
		boolean all = adapter.isAllSelected();
		adapter.setSelectable(true);
		if (!all) {
			for (DownloadInfo row : rows) {
				if (row.getStatus() == 4) {
					adapter.getSelectedItems().add(row);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** The bottom bar deleting the checked records. */
	public void showPopup() {
		View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_record_delete, null);
		popupView.findViewById(R.id.popup_record_delete).setOnClickListener(v -> {
			// Deletes each checked record's row, then its file; a failing file delete is printed
			// and the loop goes on.
			for (DownloadInfo info : adapter.getSelectedItems()) {
				RecordDao.getInstance().delete(info.getId());
				try {
					FileUtils.deleteFile(info.getFilePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hidePopup();
			// Rebuilds the list so the deleted records leave it.
			refresh();
		});
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
	}

	/** Leaves select mode; also called when the popup was never shown. */
	public void hidePopup() {
		if (adapter != null) {
			adapter.setSelectable(false);
			adapter.notifyDataSetChanged();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onSelectionCountChanged(int count) {
	}

	@Subscribe
	public void refreshList(UploadCompleteEvent event) {
		refresh();
	}

	@Subscribe
	public void refreshList(DownloadChangedEvent event) {
		refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register call in initData.
		EventBus.getDefault().unregister(this);
	}
}
