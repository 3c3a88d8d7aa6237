/*
 * Shows the user's recharge records in a pull-to-refresh list, fetching them page by page from the
 * API client and appending each page to a shared list that backs the adapter. initView sets up the
 * list and requests page 1. onLoadMore advances the page counter before fetching, onRefresh resets
 * it to 1 and empties the list, and a failed request steps the counter back. Each response is
 * checked twice: the outer bean code, then a JSON body whose own code and "datas" array decide
 * what is shown. A FlagHolder event with a true flag, posted on the EventBus, triggers a full
 * refresh.
 */
package app.keep.finish;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.RechargeRecordBean;
import com.nortetor.ip360.modle.RechargeRecord;
import com.nortetor.ip360.view.RefreshListView;

import app.adapter.RechargeRecordAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.FlagHolder;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录
 */
public class RechargeRecordFragment extends BaseFragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener {
    private LinearLayout emptyView;//没有数据时背景
    private RefreshListView refreshListView;
    private List<RechargeRecord> records;//充值记录集合
    private RechargeRecordAdapter adapter;//充值记录adapter
    /**
     * Shared by onRefresh, onLoadMore and the failure handler, so it always holds the last page
     * requested.
     */
    private int page=1;//当前页
    private int pageSize=10;//每页十条


    @Override
    public int getLayoutId() {
        return R.layout.fragment_rechargerecord;
    }

    @Override
    protected void initData() {
        records=new ArrayList<>();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView=(LinearLayout)rootView.findViewById(R.id.fragment_rechargerecord_bg);
        refreshListView=(RefreshListView)rootView.findViewById(R.id.fragment_rechargerecord_lv);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnLoadListener(this);
        // Both pull-to-refresh and load-more are enabled.
        refreshListView.setOnLoad(true);
        refreshListView.setOnRefresh(true);
        adapter=new RechargeRecordAdapter(records,getContext());
        refreshListView.setAdapter(adapter);
        // The first fetch uses page 1 and the fixed page size of 10.
        loadRecords(page,pageSize);
    }

    @Override
    public void onRequestTimeout() {
        // Stops whichever indicator is running so the list is not left stuck in a loading state
        // after a timeout.
        if (refreshListView.isRefreshing()) {
            refreshListView.onRefreshComplete();
        }
        if (refreshListView.isLoadingMore()) {
            refreshListView.onLoadComplete();
        }
        super.onRequestTimeout();
    }

    @Override
    public void onRefresh() {
        page=1;
        // onSuccess appends to this list, so clearing it here keeps a refresh from duplicating
        // rows already shown. The adapter is told at once.
        records.clear();
        adapter.notifyDataSetChanged();
        loadRecords(page,pageSize);
        // Restores the footer text, since an earlier empty page may have set it to "no more data".
        refreshListView.setLoadStart("查看更多");
    }


    private void loadRecords(int page,int pageSize) {
        showLoading("正在加载");
        ApiClient.getInstance().queryRechargeRecords("", "", page + "", pageSize + "", new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String message, ApiResponse response) {
                dismissLoading();
                // Both indicators are completed whichever action started the request.
                refreshListView.onRefreshComplete();
                refreshListView.onLoadComplete();
                RechargeRecordBean bean = (RechargeRecordBean) response;
                // A 200 here only means the call went through; the data string carries its own
                // code that must also be 200.
                if (bean.getCode() == 200) {
                    String retData = bean.getData();
                    try {
                        JSONObject jSon = new JSONObject(retData);
                        int rCode = jSon.getInt("code");
                        if (rCode == 200) {
                            List<RechargeRecord> recordList = JSON.parseArray(jSon.getString("datas"), RechargeRecord.class);
                            // An empty page after rows are already shown means the end was
                            // reached, so the footer says so. An empty first page leaves the
                            // footer alone and shows the empty view instead.
                            if(recordList.size()!=0){
                                records.addAll(recordList);
                            }else{
                                if (records.size()!=0){
                                    refreshListView.setLoadComplete("没有更多数据了");
                                }
                            }
                            adapter.notifyDataSetChanged();
                            Log.i("成功","成功"+recordList.size());
                            // For example, a refresh that returns zero rows leaves records empty,
                            // so the empty background becomes visible.
                            if (records.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.show(getContext(), jSon.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the indicators were already stopped
                        // above.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(getContext(), bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissLoading();
                refreshListView.onRefreshComplete();
                refreshListView.onLoadComplete();
                // A failed load-more gives back the page it advanced.
                if (page > 1) {
                    RechargeRecordFragment.this.page--;
                }
                ToastUtil.show(getContext(), "网络链接超时，请重试！");
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The counter moves before the request, so page 3 is requested after pages 1 and 2, and
        // onFailure moves it back if that request fails.
        page++;
        loadRecords(page,pageSize);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView so no events reach a destroyed view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(FlagHolder holder) {
        // Only a true flag forces a reload from page 1.
        if (holder != null && holder.getFlag() == true) {
            onRefresh();
        }
    }

}
