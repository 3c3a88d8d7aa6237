/*
 * Shows the unfinished records of one web evidence type, chosen by the "flag" argument, in a
 * pull-to-refresh list that loads more pages. Refresh resets to page 1 and clears the shared
 * `items` list. Loading more increments the page, and each response appends records with a
 * non-zero status. The adapter is built over that same list and redrawn after each successful
 * page.
 */
package app.common.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.CloudEviItemBean;
import com.nortetor.ip360.bean.CloudEvidenceBean;
import com.nortetor.ip360.modle.WebEvidenceModle;
import com.nortetor.ip360.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.EvidenceAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.keep.finish.BaseFragment;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

/** The "in progress" page of the web types (30001 pages, 30002 screen videos): their records not yet finished. */
public class WebFragment extends BaseFragment implements RefreshListView.OnRefreshListener,
		RefreshListView.OnLoadListener {
	private int flag;
	private int page = 1;
	private RefreshListView listView;
	private LinearLayout emptyView;
	private EvidenceAdapter adapter;
	private final List<CloudEviItemBean> items = new ArrayList<>();

	@Override
	protected void initData() {
		// A missing "flag" reads as 0, which takes the non-30001 branch of the request.
		flag = getArguments().getInt("flag");
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_keep_finish;
	}

	@Override
	protected void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (RefreshListView) view.findViewById(R.id.fragment_keep_finish_lv);
		emptyView = (LinearLayout) view.findViewById(R.id.kong_view);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnRefresh(true);
		listView.setOnLoad(true);
		// The adapter shares `items`, so the clear in onRefresh empties its rows too.
		adapter = new EvidenceAdapter(flag, getActivity(), items, 3, flag, 0, 0, null);
		listView.setAdapter(adapter);
		// The first page is requested as soon as the view exists.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		items.clear();
		load();
	}

	@Override
	public void onLoadMore() {
		page++;
		load();
	}

	@Override
	public void onRequestTimeout() {
		// The null check covers a timeout that arrives before initView has run.
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoad();
		}
	}

	private void load() {
		if (listView == null) {
			return;
		}
		final int asked = page;
		// Sends 2 for flag 30001 and 1 for any other flag as the fourth argument, with the
		// captured page number and 10 after it.
		loader = ApiClient.getInstance().getWebEvidenceList(System.currentTimeMillis(), "", 3, flag == 30001 ? 2 : 1, 1,
				asked, 10, new ResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String s, ApiResponse response) {
						listView.stopRefresh();
						listView.stopLoad();
						CloudEvidenceBean bean = (CloudEvidenceBean) response;
						if (bean.getCode() != 200) {
							ToastUtil.showToast(getActivity(), bean.getMessage());
							return;
						}
						List<CloudEviItemBean> datas = JSON.parseObject(bean.getData(), WebEvidenceModle.class).getDatas();
						// An empty page ends loading with the message. The empty view below still
						// reflects the accumulated rows.
						if (datas.isEmpty()) {
							listView.setLoadComplete("没有更多数据了");
						}
						for (CloudEviItemBean item : datas) {
							// Records with status 0 are skipped. If a page returns 10 records and
							// 3 have status 0, 7 rows are added.
							if (item.getStatus() != 0) {
								items.add(item);
							}
						}
						// Shown only when nothing has accumulated over all pages loaded since the
						// last refresh.
						emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.updateList(items, 3, flag);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
						listView.stopRefresh();
						listView.stopLoad();
					}
				});
	}
}
