/*
 * Shows a paged list of consumption records with pull-to-refresh and load-more, using
 * BaseFragment's loading dialog. initData creates the records list and initView hands that list to
 * the adapter, so later addAll and clear calls change what the adapter shows. onRefresh restarts
 * at page 1 and onLoadMore asks for the next page; both go through loadRecords, whose callbacks
 * end the list's progress states, append results and toggle the empty placeholder. A base-class
 * timeout ends the progress states through onRequestTimeout.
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
import com.nortetor.ip360.bean.ConsumptionRecordBean;
import com.nortetor.ip360.modle.ConsumptionRecord;
import com.nortetor.ip360.view.RefreshListView;

import app.adapter.ConsumptionAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionRecordFragment extends BaseFragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener{
    private RefreshListView listView;
    private ConsumptionAdapter adapter;
    private List<ConsumptionRecord> records;
    private LinearLayout emptyLayout;
    /**
     * 1-based page of the last request; onLoadMore advances it before asking, and a failed
     * load-more steps it back.
     */
    private int page=1;
    private int pageSize=10;

    @Override
    protected void initData() {
        records=new ArrayList<>();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyLayout=(LinearLayout) view.findViewById(R.id.fragment_consumptionrecord_bg);
        listView=(RefreshListView) view.findViewById(R.id.fragment_consumptionrecord_lv);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setOnLoad(true);
        listView.setOnRefresh(true);
        // The adapter gets the same list instance, so changes to records appear after
        // notifyDataSetChanged.
        adapter=new ConsumptionAdapter(records, getContext());
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_consumptionrecord;
    }

    @Override
    public void onRequestTimeout() {
        // Ends whichever progress indicator is running, since the base-class timeout fires without
        // any callback from the request.
        if(listView.isRefreshing()){
            listView.finishRefresh();
        }
        if(listView.isLoadingMore()){
            listView.finishLoadMore();
        }
        super.onRequestTimeout();
    }

    public void loadRecords(int page,int pageSize){
        showLoading("正在加载");
        // page and pageSize are sent as strings; inside the callbacks, page is this parameter,
        // while the failure handler changes the field.
        ApiClient.getInstance().getConsumptionRecords("", page + "", pageSize + "", new ResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.i("失败", "失败");
                dismissLoading();
                listView.finishRefresh();
                listView.finishLoadMore();
                // A failed load-more gives back the page it advanced.
                if (page > 1) {
                    // Example: a load-more for page 3 that fails sets the field back to 2, so the
                    // next load-more asks for 3 again; a page-1 refresh is left unchanged.
                    ConsumptionRecordFragment.this.page--;
                }
                ToastUtil.show(getContext(), "网络链接超时，请重试！");
            }

            @Override
            public void onSuccess(int i, String s, ApiResponse response) {
                dismissLoading();
                listView.finishRefresh();
                listView.finishLoadMore();
                ConsumptionRecordBean bean=(ConsumptionRecordBean)response;
                // Two status codes are checked: the wrapper's code, then a code inside the JSON
                // string in data, whose datas field holds the record array.
                if (bean.getCode()==200){
                    String data=bean.getData();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getInt("code")==200){
                            String con=jsonObject.getString("datas");
                            List<ConsumptionRecord> recordList= JSON.parseArray(con, ConsumptionRecord.class);
                            // An empty page after earlier rows means the end was reached, so the
                            // footer says so; an empty first page leaves records empty and the
                            // placeholder is shown below.
                            if (recordList.size()==0){
                                if(records.size()!=0){
                                    listView.setLoadComplete("没有更多数据了");
                                }
                            }else{
                                records.addAll(recordList);
                            }
                            adapter.notifyDataSetChanged();
                            Log.i("成功", "成功"+recordList.size());
                            if (records.size()>0){
                                emptyLayout.setVisibility(View.GONE);
                            }else{
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ToastUtil.show(getContext(),jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the progress indicators were already
                        // ended above.
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.show(getContext(),bean.getMessage());
                }
            }
        });
    }
    @Override
    public void onRefresh() {
        page=1;
        // The adapter is told at once, so the list never holds rows that are no longer there.
        records.clear();
        adapter.notifyDataSetChanged();
        loadRecords(page,pageSize);
        // Resets the footer that an earlier empty page switched to the no-more text.
        listView.setLoadStart("查看更多");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; the failure handler undoes it.
        page++;
        loadRecords(page, pageSize);
    }
}
