/*
 * Shows one category of cloud evidence records as a paged, pull-to-refresh list, and lets the user
 * select rows to download or to add to the evidence base. initData reads the category from the
 * "flag" argument and creates the item list, share listener and EventBus registration, so it must
 * run before initView, which builds the adapter from them. Categories 30001 and 30002 load through
 * loadWebEvidenceList and every other category through loadEvidenceList. Both loaders append only
 * status-0 records to evidenceItems, which the adapter shares, and both use pageIndex to track
 * paging. A bottom popup sends its button taps to onClick, which starts the download or add flow;
 * EventBus events refresh the list or update single rows.
 */
package app.keep.finish;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.DownLoadListActivity;
import com.nortetor.ip360.activity.PhotoListActivity;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.CloudEviItemBean;
import com.nortetor.ip360.bean.CloudEvidenceBean;
import com.nortetor.ip360.bean.DbBean;
import com.nortetor.ip360.bean.DownLoadFileBean;
import com.nortetor.ip360.modle.ProductPKValueCode;
import com.nortetor.ip360.modle.WebEvidenceModle;
import com.nortetor.ip360.utils.DownloadUtils;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.adapter.EvidenceAdapter;
import app.config.AppPaths;
import app.db.DatabaseManager;
import app.db.DeleteManager;
import app.model.DownloadChangedEvent;
import app.model.RefreshListEvent;
import app.model.RecordUpdateEvent;
import app.model.UploadCompleteEvent;
import app.download.DownloadManager;
import app.model.DownloadInfo;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * 备份完成fragment
 * @see BaseFragment
 */
public class KeepFinishFragment2 extends BaseFragment implements RecordUpdateListener,
        RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener, View.OnClickListener {
    /**
     * Pull-down runs onRefresh and reaching the end runs onLoadMore; lockList turns both off while
     * rows are being selected.
     */
    private RefreshListView listView;
    private EvidenceAdapter adapter;
    /**
     * The same list instance is given to the adapter, so loaders only clear it or append to it and
     * then notify the adapter.
     */
    private List<CloudEviItemBean> evidenceItems;
    /**
     * Index of the row whose check box update() clears on its next call; refresh, reload and
     * load-more reset it to 0.
     */
    private int currentPosition;
    /**
     * The values 30001 and 30002 select the web evidence request; any other value uses the general
     * evidence list request.
     */
    private int sourceType = 0;                                                     //当前的分类标签（50001：照片；50002：录音；50003：录像）
    private ConfirmDialog dataTipDialog;                                            //流量下载提示对话框
    private ConfirmDialog goToDownloadDialog;                                       //是否跳转下载列表
    /**
     * Holds the most recent list response from either loader; processItemGroup uses its own local
     * response instead.
     */
    private CloudEvidenceBean response;
    /**
     * One-based number of the last page requested. onLoadMore increases it before the request, and
     * a failed request lowers it again.
     */
    private int pageIndex = 1;
    private LinearLayout emptyView;                //空数据展示View

    private PopupWindow popupWindow;            //下载和添加按钮布局

    private LayoutInflater inflater;            //布局文件加载器
    private View popupView;    //popupWindow布局
    private LinearLayout downloadButton, addButton;      //下载和加入证据库按钮
    /**
     * Given to the adapter; its callbacks only write the share outcome to the log.
     */
    private UMShareListener shareListener;
    private EvidenceAdapter.AdapterListener adapterListener;
    /**
     * Shared by showResultDialog and showKnownDialog; each call replaces it with a new dialog.
     */
    private ConfirmDialog resultDialog;

    /**
     * Runs before initView, because the adapter built there needs sourceType, evidenceItems and
     * shareListener to be set.
     */
    @Override
    protected void initData() {
        //查看传递过来的Fragment标识
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when "flag" is missing, and 0 sends the fragment down the
        // general evidence list route.
        sourceType = bundle.getInt("flag");
        evidenceItems = new ArrayList<>();
        inflater = LayoutInflater.from(getContext());
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.i("--分享--", "开始分享");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i("--分享--", "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Log.i("--分享--", "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Log.i("--分享--", "取消分享");
            }
        };
        // The matching unregister is in onDestroyView, so the @Subscribe methods below get events
        // only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_keep_finish;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView = (LinearLayout) view.findViewById(R.id.kong_view);
        listView = (RefreshListView) view.findViewById(R.id.fragment_keep_finish_lv);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // Both gestures start enabled; lockList and hidePopup switch them together.
        listView.setOnLoad(true);
        listView.setOnRefresh(true);

        // sourceType is passed to the constructor twice, along with the constant 2 that also
        // serves as the list index for general records.
        adapter = new EvidenceAdapter(sourceType, getActivity(), evidenceItems, 2, sourceType, 0, 0, shareListener);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);

        //根据标识加载证据列表
        if (sourceType != 30001 && sourceType != 30002) {
            // Web categories are not loaded here; their lists fill through onRefresh or through
            // the adapter's onReload callback below.
            loadEvidenceList(1, 2, sourceType);
        }
        // onReload clears and reloads the web categories only; for any other category it does
        // nothing.
        adapterListener = new EvidenceAdapter.AdapterListener() {
            @Override
            public void onItemChanged(int position) {
            }

            @Override
            public void onReload() {
                // Resetting pageIndex to 1 here matters because loadWebEvidenceList sends the
                // pageIndex field as its page, not its page argument.
                currentPosition = 0;
                pageIndex = 1;
                if (sourceType == 30001) {
                    evidenceItems.clear();
                    adapter.notifyDataSetChanged();
                    loadWebEvidenceList(1, 2);
                } else if (sourceType == 30002) {
                    evidenceItems.clear();
                    adapter.notifyDataSetChanged();
                    loadWebEvidenceList(1, 1);
                }
            }
        };
        adapter.setAdapterListener(adapterListener);
        initPopupView();
    }

    @Override
    public void onRequestTimeout() {

        // The list exists only after initView, so the null check stops a timeout that arrives
        // earlier from failing; each indicator is stopped only if it is running.
        if (listView != null) {
            if (listView.isRefreshing()) {
                listView.stopRefresh();
            }
            if (listView.isLoading()) {
                listView.stopLoad();
            }
        }
        super.onRequestTimeout();
    }

    //刷新备份完成列表
    @Override
    public void onRefresh() {
        // Reset the selection, the items and the page before reloading, so page 1 replaces the
        // list instead of being appended to it. The adapter is told at once.
        currentPosition = 0;
        evidenceItems.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        if (sourceType == 30001) {
            loadWebEvidenceList(1, 2);
        } else if (sourceType == 30002) {
            loadWebEvidenceList(1, 1);
        } else {
            loadEvidenceList(1, 2, sourceType);
        }
        // Mode 0 is set on every refresh, while an UploadCompleteEvent sets mode 1.
        PhotoListActivity activity = (PhotoListActivity) getActivity();
        activity.setDisplayMode(0);
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // Load-more clears the check-box tracking, so update() never starts from an index that
        // belongs to replaced rows.
        currentPosition = 0;
        // pageIndex moves forward before the request is sent; a failed request moves it back.
        pageIndex++;
        // Category 30001 is requested with list index 2 and 30002 with index 1, the same pairs
        // that onRefresh and onReload use.
        if (sourceType == 30001) {
            loadWebEvidenceList(pageIndex, 2);
        } else if (sourceType == 30002) {
            loadWebEvidenceList(pageIndex, 1);
        } else {
            loadEvidenceList(pageIndex, 2, sourceType);
        }
    }

    /**
     * 获取数据
     *
     * @param page       当前页
     * @param index      当前请求列表的索引
     * @param sourceType 资源类型（50001：照片；50002：录音；50003：录像）
     */
    private void loadEvidenceList(final int page, final int index, int sourceType) {
        ((PhotoListActivity) getActivity()).showLoadingDialog("正在加载...");
        // The sourceType parameter shadows the field here, and onLoadMore passes the field, so
        // both name the same category.
        ApiClient.getInstance().getEvidenceList("", index, sourceType, 1, page, 10, 1, new ResponseHandler() {
            @Override
            public void onSuccess(int i, String s, ApiResponse apiResponse) {
                // On a first page the footer text is reset, which undoes an earlier "no more data"
                // state from a previous run through the pages.
                if (page == 1) {
                    listView.stopRefresh();
                    listView.setLoadStart("查看更多");
                    listView.stopLoad();
                } else {
                    listView.stopLoad();
                }
                // The handler casts without a type check, so the client must deliver a
                // CloudEvidenceBean for this request.
                response = (CloudEvidenceBean) apiResponse;
                List<CloudEviItemBean> datas = new ArrayList<>();
                // An empty response with HTTP 200 shows a retry toast; an empty response with any
                // other status shows nothing.
                if (!ResponseUtils.isEmpty(response)) {
                    if (response.getCode() == 200) {
                        datas = response.getDatas();
                        // Filtering runs after the size check. For example, a page of 10 with 3
                        // non-zero statuses appends 7, and a page whose rows all have non-zero
                        // status appends nothing but still does not mark the end of the list.
                        if (datas.size() > 0) {
                            //只保留状态为0的记录
                            for (Iterator<CloudEviItemBean> iterator = datas.iterator(); iterator.hasNext(); ) {
                                int state = iterator.next().getStatus();
                                if (state != 0) {
                                    iterator.remove();
                                }
                            }
                            // Appending keeps earlier pages, because onRefresh and onReload clear
                            // evidenceItems before they request page 1.
                            evidenceItems.addAll(datas);
                        } else {
                            // An empty page switches the footer to its finished text; the next
                            // first-page success resets it.
                            listView.setLoadComplete("没有更多数据了");
                        }
                        if (evidenceItems.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            for (int j = 0; j < evidenceItems.size(); j++) {
                                // The status of every loaded record is written again, not only the
                                // new page's, so the cost grows with the number of pages loaded.
                                DeleteManager.getInstance().updateStatus(evidenceItems.get(j).getFileUrl(), 0);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The field sourceType is named through KeepFinishFragment2.this because
                        // the method parameter of the same name hides it inside this handler.
                        adapter.updateList(evidenceItems, index, KeepFinishFragment2.this.sourceType);
                    } else {
                        ToastUtil.showToast(getActivity(), response.getMsg());
                    }
                } else if (i == 200) {
                    // This branch covers a response that is null or empty even though the HTTP
                    // status was 200.
                    ToastUtil.showToast(getActivity(), "数据加载失败请刷新重试");
                }
                ((PhotoListActivity) getActivity()).requestPhotoCounts(KeepFinishFragment2.this.sourceType);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ((PhotoListActivity) getActivity()).dismissLoadingDialog();
                // Both indicators are stopped on failure, whatever kind of load the request was.
                listView.stopRefresh();
                listView.stopLoad();
                // A failed load-more gives back the page it advanced.
                if (page > 1) {
                    pageIndex--;
                }
                ToastUtil.showToast(getActivity(), "获取数据失败", Toast.LENGTH_LONG);
            }
        });
    }


    //切换列表选择状态
    public void toggleEditMode() {

        // A list with every row checked has its checks cleared. Otherwise every row is checked.
        if (adapter.isAllSelected()) {
            // The branch depends on whether the adapter reports every row as selected;
            // invalidateViews then rebinds the visible rows so their check boxes show the new
            // state.
            adapter.setEditMode(true);
        } else {
            adapter.setSelectable(true);
        }
        listView.invalidateViews();
    }

    /**
     * 获取网络取证数据
     */
    private void loadWebEvidenceList(final int page, final int index) {
        ((PhotoListActivity) getActivity()).showLoadingDialog("正在加载...");
        // A web request still running from an earlier call is cancelled so its late result cannot
        // be appended after the new one.
        if (loader != null && !loader.isFinished()) {
            loader.cancel(true);
        }
        // Every caller sets pageIndex to the page it passes before calling, so the page sent
        // matches page.
        loader = ApiClient.getInstance().getWebEvidenceList(System.currentTimeMillis(), "", 3, index, 1, pageIndex, 10, new ResponseHandler() {
            @Override
            public void onSuccess(int i, String s, ApiResponse apiResponse) {
                if (page == 1) {
                    listView.stopRefresh();
                    listView.setLoadStart("查看更多");
                    listView.stopLoad();
                } else {
                    listView.stopLoad();
                }
                response = (CloudEvidenceBean) apiResponse;
                List<CloudEviItemBean> datas = new ArrayList<CloudEviItemBean>();
                if (!ResponseUtils.isEmpty(response)) {
                    if (response.getCode() == 200) {
                        // For web evidence the payload arrives as a JSON string that is parsed
                        // here, rather than as a ready list.
                        String body = response.getData();
                        try {
                            org.json.JSONObject obj = new org.json.JSONObject(body);
                            // org.json's getString throws when "datas" is absent; the catch then
                            // leaves datas empty, so the footer switches to its finished text.
                            String datasText = obj.getString("datas");
                            if (!StringUtils.isEmpty(datasText)) {
                                // The whole body, not only the "datas" text, is mapped by fastjson
                                // into WebEvidenceModle, and its datas list is taken from that.
                                WebEvidenceModle modle = JSON.parseObject(body, WebEvidenceModle.class);
                                datas = modle.getDatas();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unlike the general loader, this path does not write the records' status
                        // to DeleteManager.
                        if (datas.size() > 0) {
                            for (Iterator<CloudEviItemBean> iterator = datas.iterator(); iterator.hasNext(); ) {
                                int state = iterator.next().getStatus();
                                if (state != 0) {
                                    iterator.remove();
                                }
                            }
                            evidenceItems.addAll(datas);
                        } else {
                            listView.setLoadComplete("没有更多数据了");
                        }
                        if (evidenceItems.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The adapter gets the fixed values 3 and 50004 here, whatever the
                        // fragment's sourceType is.
                        adapter.updateList(evidenceItems, 3, 50004);
                    } else {
                        // Web responses show their error text from getMessage, while the general
                        // loader uses getMsg.
                        ToastUtil.showToast(getActivity(), response.getMessage());
                    }
                } else if (i == 200) {
                    ToastUtil.showToast(getActivity(), "数据加载失败请刷新重试");
                }
                ((PhotoListActivity) getActivity()).requestPhotoCounts(KeepFinishFragment2.this.sourceType);


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ((PhotoListActivity) getActivity()).dismissLoadingDialog();
                listView.stopRefresh();
                listView.stopLoad();
                // A failed load-more gives back the page it advanced.
                if (page > 1) {
                    pageIndex--;
                }
                ToastUtil.showToast(getActivity(), "获取数据失败", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 初始化弹出布局内容
     */
    private void initPopupView() {
        //设置popupWindow内容
        popupView = inflater.inflate(R.layout.popup_addtobase, null);

        // The popup view is inflated once in initView and reused by every PopupWindow that
        // showPopup creates.
        downloadButton = (LinearLayout) popupView.findViewById(R.id.popup_addtobase_down);
        addButton = (LinearLayout) popupView.findViewById(R.id.popup_addtobase_add);

        // Both buttons send their taps to this fragment's onClick, which tells them apart by view
        // id.
        downloadButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * 显示下载和添加按钮弹窗
     */
    public void showPopup() {
        // A new PopupWindow is created on each call and stored in popupWindow, which hidePopup
        // later dismisses.
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The popup is anchored to the bottom of the window with no offset, at full width.
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

    }

    public void hidePopup() {
        // Reverses lockList: it leaves edit mode, restores paging and refresh, and puts the
        // activity's title and button back.
        adapter.setEditMode(false);
        listView.invalidateViews();
        listView.setOnLoad(true);
        listView.setOnRefresh(true);
        // popupWindow is set only by showPopup, so this method expects showPopup to have run
        // first.
        popupWindow.dismiss();
        ((PhotoListActivity) getActivity()).setTitleAndShowButton("加入证据库");
    }

    public void lockList() {
        // Turning off load-more and refresh while selecting stops a reload from replacing the rows
        // the user is choosing.
        adapter.setEditMode(true);
        listView.invalidateViews();
        listView.setOnLoad(false);
        listView.setOnRefresh(false);
    }

    /**
     * 下载选中文件
     */
    private void downloadSelected() {
        // Without any network the flow stops before it builds a list, opens a dialog or leaves
        // edit mode.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), "网络无连接，请连接网络后重试");
            return;
        }
        List<CloudEviItemBean> selectedList = new ArrayList<>();
        // Selected items are copied into a new list, so removing grouped items below does not
        // change the adapter's selection, and the copy outlives the edit mode cleared at the end.
        selectedList.addAll(adapter.getSelectedItems());
        if (selectedList.size() == 0) {
            ToastUtil.showToast(getActivity(), "没有要下载的文件");
        } else {
            List<CloudEviItemBean> combineList = new ArrayList<>();
            // 网络状态获取与判断
            boolean isWifiOnly = (Boolean) SpUtils.get(getContext(), "IP360_user_key", "IsWifi", true);
            // The preference defaults to true, so with no stored value a non-Wi-Fi connection gets
            // the Wi-Fi-only notice and nothing is downloaded.
            if (isWifiOnly && !NetworkUtils.isWifi(getContext())) {
                showWifiOnlyDialog();
            } else {
                Log.i("网络", "=1==" + (!isWifiOnly) + "=" + (!NetworkUtils.isWifi(getContext()))
                        + "=" + NetworkUtils.isNetworkAvailable(getContext()));
                // The else branch below is reached only when the device reports a Wi-Fi
                // connection.
                if (!isWifiOnly && !NetworkUtils.isWifi(getContext())
                        && NetworkUtils.isNetworkAvailable(getContext())) {//非wifi网络时提示流量消耗
                    // On this path combineList stays empty and the dialog's confirm handler
                    // fetches the groups of items with linkCount above 1 itself.
                    showDataUsageDialog(selectedList);
                } else {
                    // Example: for [A link 1, B link 3, C link 1], g=0 handles A; at g=1 B moves
                    // to combineList and g drops to 0, then the loop increments it to 1, which is
                    // now C.
                    for (int g = 0; g < selectedList.size(); g++) {
                        if (selectedList.get(g).getLinkCount() > 1) {
                            Log.i("dev", "" + selectedList.get(g).getPkValue());
                            combineList.add(selectedList.remove(g));
                            //移除后下一项前移到当前位置
                            g--;
                        } else {
                            //判断文件是否已经下载到本地了
                            if (isDownloaded(selectedList.get(g).getPkValue())) {
                                // showGoToDownloadDialog returns early while its dialog is open,
                                // so several already-handled items give a single prompt.
                                showGoToDownloadDialog("已下载，前往下载列表查看？");
                            } else if (isDownloading(selectedList.get(g).getPkValue())) {
                                showGoToDownloadDialog("下载中，前往下载列表查看？");
                            } else {
                                downloadItem(selectedList.get(g));
                            }
                        }
                    }

                }
            }
            //开始合并下载
            if (combineList.size() > 0) {
                // combineList fills only on the Wi-Fi branch; on the data branch the dialog
                // handles grouped items after the user confirms.
                downloadBatch(combineList);
            }
            // Edit mode is cleared and the popup hidden on every branch, even while a dialog is
            // still waiting for the user.
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            if (!ResponseUtils.isEmpty(popupWindow) && popupWindow.isShowing()) {
                hidePopup();
            }
        }
    }

    private void downloadBatch(List<CloudEviItemBean> selectedList) {
        // Each item fetches and downloads its whole group; mode 1 selects downloading in
        // processItemGroup.
        for (int g = 0; g < selectedList.size(); g++) {
            processItemGroup(selectedList.get(g), 1);

        }
    }

    /**
     * 添加所选的item到证据库
     */
    private void addSelectedToEvidenceBase() {
        // getSelectedItems is called again on each pass of the loop below, so the selection must
        // not change while the list is built.
        if (adapter.getSelectedItems().size() > 0) {
            showLoading("正在加载");
            List<ProductPKValueCode> selectedList = new ArrayList<>();
            ProductPKValueCode item;
            for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                item = new ProductPKValueCode();
                // The product code is the fragment's category number as a string, and the primary
                // key is the record's pkValue as a string.
                item.setProductCode("" + sourceType);
                item.setPkValue("" + adapter.getSelectedItems().get(i).getPkValue());
                selectedList.add(item);
            }
            // The constant 0 is passed through to the add request unchanged.
            ApiClient.getInstance().addToEvidenceBase(selectedList,
                    0, new ResponseHandler() {
                        @Override
                        public void onSuccess(int i, String s, ApiResponse apiResponse) {
                            dismissLoading();
                            BaseStringBean baseStringBean = (BaseStringBean) apiResponse;
                            // The outer code is checked first; the data string is then parsed by
                            // fastjson, and that inner object carries its own code and message.
                            if (baseStringBean.getCode() == 200) {
                                JSONObject jsonObject = JSON.parseObject(baseStringBean.getData());
                                int code = jsonObject.getIntValue("code");
                                if (code == 200) {
                                    JSONObject object = jsonObject.getJSONObject("datas");
                                    hidePopup();
                                    // Success gives a dialog whose confirm closes the activity
                                    // with result 1; otherwise a notice-only dialog shows the
                                    // server message.
                                    if (object.getBooleanValue("success")) {
                                        showResultDialog(object.getString("msg"));
                                    } else {
                                        showKnownDialog(object.getString("msg"));
                                    }
                                } else {
                                    ToastUtil.showToast(getContext(), jsonObject.getString("msg"));
                                }
                            } else {
                                ToastUtil.showToast(getContext(), baseStringBean.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            dismissLoading();
                            ToastUtil.showToast(getContext(), "网络链接超时，请重试！");
                        }
                    });
        } else {
            // With nothing selected, no request is sent and the loading indicator never appears.
            ToastUtil.showToast(getActivity(), "请选择证据");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register call in initData.
        EventBus.getDefault().unregister(this);

    }

    public int getItemCount() {
        // Counts only the loaded records that passed the status-0 filter, across every page
        // fetched so far.
        return evidenceItems.size();
    }


    /**
     * 下载备份列表中的单个item
     */
    private void downloadItem(final CloudEviItemBean item) {
        // Two files can result: the certificate, saved directly through DownloadUtils, and the
        // evidence file, queued with DownloadManager.
        ApiClient.getInstance().getDownloadUrl(item.getPkValue(),
                item.getType(), item.getDataType(), new ResponseHandler() {
                    @Override
                    public void onSuccess(int i, String s, ApiResponse apiResponse) {
                        DownLoadFileBean response = (DownLoadFileBean) apiResponse;
                        if (!ResponseUtils.isEmpty(response)) {
                            if (response.getCode() == 200) {
                                String certificatePath = "";
                                DownloadInfo downloadInfo = new DownloadInfo();
                                // The certificate is fetched from the OSS address, but its local
                                // file name comes from the last path segment of certificateUrl.
                                if (!StringUtils.isEmpty(item.getCertificateUrl())) {
                                    // Example: a certificateUrl ending "/cert/42.pdf" is saved as
                                    // certificateDir plus "/42.pdf"; without a certificate URL the
                                    // path stays empty.
                                    certificatePath = AppPaths.certificateDir + "/" +
                                            item.getCertificateUrl().substring(item
                                                    .getCertificateUrl().lastIndexOf("/") + 1);
                                    DownloadUtils.download(item.getOssCertificateUrl(), certificatePath);
                                }
                                downloadInfo.setCertificatePath(certificatePath);
                                String srcName = response.getDatas().getFileUrl();
                                // Slashes become dashes so the server path is a single file name;
                                // for example "media/7/a.jpg" is saved as downloadDir plus
                                // "/media-7-a.jpg".
                                String targetPath = srcName.replace("/", "-");
                                downloadInfo.setFilePath(AppPaths.downloadDir + "/" + targetPath);
                                downloadInfo.setFileName(response.getDatas().getFileName());
                                downloadInfo.setSafeName(targetPath);
                                downloadInfo.setSourceType(sourceType);
                                downloadInfo.setCategory(sourceType);
                                downloadInfo.setFileType(item.getFileType());
                                downloadInfo.setFileSize(FileSizeUtils.formatSize(item
                                        .getFileSize()));
                                downloadInfo.setFileSizeRaw(item.getFileSize() + "");
                                // A new entry starts with status 0; isDownloading reports a
                                // download as running only for a non-zero status.
                                downloadInfo.setStatus(0);
                                downloadInfo.setFileTime(item.getFileTime());
                                downloadInfo.setPkValue(item.getPkValue());
                                downloadInfo.setFileLocation(item.getFileLocation());
                                downloadInfo.setFileDate(item.getFileDate());
                                downloadInfo.setPkValue(item.getPkValue());
                                downloadInfo.setFileFormat(item.getFileFormat());
                                downloadInfo.setResourceUrl(response.getDatas().getFileUrl());
                                downloadInfo.setRemarkText(item.getRemarkText());
                                downloadInfo.setDataType(item.getDataType());
                                // The download prompt opens as soon as the file is queued, before
                                // any bytes have arrived.
                                DownloadManager.getInstance(getContext()).startDownload(downloadInfo);
                                showGoToDownloadDialog("下载中，前往下载列表查看？");
                            } else {
                                ToastUtil.showToast(getActivity(), response.getMsg(), Toast.LENGTH_LONG);
                            }

                        } else {
                            ToastUtil.showToast(getActivity(), "获取数据失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        ToastUtil.showToast(getActivity(), "获取数据失败", Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * 处理合并 相同itemtype的数据，包括下载和删除
     *
     * @param item
     * @param dowOrDel 1 下载，其他值删除
     */
    public void processItemGroup(CloudEviItemBean item, final int dowOrDel) {
        // One request asks for page 1 with a page size of 999999, so the whole group of linked
        // records comes back in a single response.
        ApiClient.getInstance().getEvidenceByItem(item.getType(), item.getPkValue(), 1, 999999, 1, new ResponseHandler() {
            @Override
            public void onSuccess(int i, String s, ApiResponse apiResponse) {
                CloudEvidenceBean response = (CloudEvidenceBean) apiResponse;
                if (!ResponseUtils.isEmpty(response)) {
                    if (response.getCode() == 200) {
                        List<CloudEviItemBean> itemBeans = response.getDatas();
                        // An empty group does nothing and shows no message.
                        if (!(itemBeans.size() == 0)) {
                            if (dowOrDel == 1) {
                                for (int j = 0; j < itemBeans.size(); j++) {
                                    // Every member is checked on its own, so a group in which some
                                    // files are present shows a toast for each of those and
                                    // downloads the rest.
                                    if (isDownloaded(itemBeans.get(j).getPkValue())) {
                                        ToastUtil.showToast(KeepFinishFragment2.this.getActivity(), "文件已经下载到本地");
                                    } else if (isDownloading(itemBeans.get(j).getPkValue())) {
                                        ToastUtil.showToast(KeepFinishFragment2.this.getActivity(), "文件正在下载");
                                    } else {
                                        downloadItem(itemBeans.get(j));
                                    }
                                }
                            } else {
                                // Any dowOrDel other than 1 removes each group member's local file
                                // and database record through deleteLocalItem.
                                for (int j = 0; j < itemBeans.size(); j++) {
                                    deleteLocalItem(itemBeans.get(j));
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(KeepFinishFragment2.this.getActivity(), response.getMsg());
                    }

                } else {
                    ToastUtil.showToast(KeepFinishFragment2.this.getActivity(), "数据加载失败请刷新重试");
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.showToast(KeepFinishFragment2.this.getActivity(), "获取数据失败", Toast.LENGTH_LONG);
            }


        });
    }

    /**
     * 判断文件是否已经从云端下载到本地
     */
    private boolean isDownloaded(int pkValue) {
        // A file counts as downloaded only when its database row exists, holds a resource URL and
        // that path exists on disk.
        DbBean downloadItem = DatabaseManager.getInstance().queryByPkValue(pkValue);
        if (!ResponseUtils.isEmpty(downloadItem)
                && downloadItem.getResourceUrl() != null) {
            String resUrl = downloadItem.getResourceUrl();
            return FileUtils.exists(resUrl);
        } else {
            return false;
        }
    }

    /**
     * 判断文件是否正在下载
     */
    private boolean isDownloading(int pkValue) {
        // The lookup goes to DeleteManager's download records, not to the media table that
        // isDownloaded reads.
        DownloadInfo item = DeleteManager.getInstance().queryDownloadInfo(pkValue);
        if (!ResponseUtils.isEmpty(item)
                && item.getStatus() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除本地文件和数据库记录
     */
    private void deleteLocalItem(CloudEviItemBean item) {
        // The file is deleted only when the row holds a path; the row removal, delete record and
        // event below run in every case.
        DbBean dbItem = DatabaseManager.getInstance().queryByPkValue(item.getPkValue());
        if (!ResponseUtils.isEmpty(dbItem)
                && dbItem.getResourceUrl() != null) {
            String resUrl = dbItem.getResourceUrl();
            Log.i("====", "====刪除" + resUrl);

            // Exceptions from the file delete are caught, so the database cleanup still runs after
            // a failed delete.
            try {
                FileUtils.deleteFile(resUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rows in the media detail table are keyed by pkValue.
        DatabaseManager.getInstance().deleteFromTable("IP360_media_detail",
                item.getPkValue());

        //将pkValue存到DeleteManager中
        DeleteManager.getInstance().addDeleteRecord(item.getPkValue() + "");
        // This fragment also receives the event, so the list is redrawn with no item limit after
        // each delete.
        EventBus.getDefault().post(new DownloadChangedEvent());
    }

    private void showGoToDownloadDialog(String msg) {
        // While the prompt is open, further calls are ignored, so the first message wins.
        if (goToDownloadDialog != null && goToDownloadDialog.isShowing()) {
            return;
        }
        goToDownloadDialog = new ConfirmDialog(getContext());
        goToDownloadDialog.setMessage(msg);
        goToDownloadDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                //跳转下载列表
                Intent i = new Intent(getContext(), DownLoadListActivity.class);
                getContext().startActivity(i);
            }
        });
        // The dialog is created just above, so this check passes and the dialog is shown each
        // time.
        if (!goToDownloadDialog.isShowing()) {
            goToDownloadDialog.show();
            goToDownloadDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void showResultDialog(String msg) {
        resultDialog = new ConfirmDialog(getContext());
        resultDialog.setMessage(msg);
        resultDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The activity closes with result 1 so its caller can tell that records were
                // added.
                getActivity().setResult(1);
                getActivity().finish();
            }
        });
        if (!resultDialog.isShowing()) {
            resultDialog.show();
            resultDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void showKnownDialog(String msg) {
        resultDialog = new ConfirmDialog(getContext());
        resultDialog.setMessage(msg);
        // The notice-only layout is used and no confirm listener is set, so the dialog only
        // informs.
        resultDialog.setContentLayout(R.layout.dialog_iknow);
        if (!resultDialog.isShowing()) {
            resultDialog.show();
            resultDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 显示数据使用告知dialog
     */
    private void showDataUsageDialog(final List<CloudEviItemBean> items) {
        // The dialog keeps the list it is given and works on it when the user confirms, after
        // downloadSelected has already left edit mode.
        dataTipDialog = new ConfirmDialog(getContext());
        dataTipDialog.setMessage("此次下载将消耗数据流量，是否下载？");
        dataTipDialog.setConfirmText("下载");
        dataTipDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // Single items go through the same downloaded or downloading checks as the Wi-Fi
                // path before a new download starts.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getLinkCount() <= 1) {
                        //判断文件是否已经下载到本地了
                        if (isDownloaded(items.get(i).getPkValue())) {
                            showGoToDownloadDialog("已下载，前往下载列表查看？");
                        } else if (isDownloading(items.get(i).getPkValue())) {
                            showGoToDownloadDialog("下载中，前往下载列表查看？");
                        } else {
                            downloadItem(items.get(i));
                        }
                    } else {
                        // Grouped items fetch their whole group, as on Wi-Fi.
                        processItemGroup(items.get(i), 1);
                    }
                }


            }
        });
        // Tapping outside closes the dialog without downloading anything.
        if (!dataTipDialog.isShowing()) {
            dataTipDialog.show();
            dataTipDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 选择仅wifi下载是否关闭提示
     */
    public void showWifiOnlyDialog() {
        ConfirmDialog wifiOnlyDialog = new ConfirmDialog(getContext());
        wifiOnlyDialog.setContentLayout(R.layout.dialog_iknow);
        // The notice is stored in the same dataTipDialog field that the data-usage dialog uses.
        dataTipDialog = wifiOnlyDialog;
        wifiOnlyDialog.setMessage("您开启了仅在WIFI下保全/下载功能！想要立即下载，请到个人中心-设置中关闭该功能");
        if (!dataTipDialog.isShowing()) {
            dataTipDialog.setCanceledOnTouchOutside(true);
            dataTipDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        // The analytics event depends on the category; a category not listed still runs the action
        // but logs no event.
        switch (v.getId()) {
            case R.id.popup_addtobase_add:
                // Photos are 50001, recordings 50002 and videos 50003, as the field comment lists;
                // 30001 and 30002 are the web categories.
                if (sourceType == 50001) {
                    MobclickAgent.onEvent(getContext(), "photo_select_addEvidenceLib");
                } else if (sourceType == 50003) {
                    MobclickAgent.onEvent(getContext(), "video_select_addEvidenceLib");
                } else if (sourceType == 50002) {
                    MobclickAgent.onEvent(getContext(), "tape_select_addEvidenceLib");
                } else if (sourceType == 30001) {
                    MobclickAgent.onEvent(getContext(), "WebEvidence_choice_addtoevidencebase");
                } else if (sourceType == 30002) {
                    MobclickAgent.onEvent(getContext(), "WebScreenVideoEvidence_choice_addtoevidencebase");
                }
                addSelectedToEvidenceBase();
                break;
            case R.id.popup_addtobase_down:
                if (sourceType == 50001) {
                    MobclickAgent.onEvent(getContext(), "photo_select_download");
                } else if (sourceType == 50003) {
                    MobclickAgent.onEvent(getContext(), "video_select_download");
                } else if (sourceType == 50002) {
                    MobclickAgent.onEvent(getContext(), "tape_select_download");
                } else if (sourceType == 30001) {
                    MobclickAgent.onEvent(getContext(), "WebEvidence_choice_download");
                } else if (sourceType == 30002) {
                    MobclickAgent.onEvent(getContext(), "WebScreenVideoEvidence_choice_download");
                }
                downloadSelected();
                break;
        }
    }

    @Subscribe
    public void refreshList(DownloadChangedEvent event) {
        // The item limit is lifted to Integer.MAX_VALUE before the adapter redraws its rows from
        // the current list.
        adapter.setItemLimit(Integer.MAX_VALUE);
        adapter.notifyDataSetInvalidated();
    }

    @Subscribe
    public void refreshList(RefreshListEvent event) {
        // A RefreshListEvent runs the full refresh, which also sets the activity's display mode to
        // 0.
        onRefresh();
    }

    @Subscribe
    public void refreshList(UploadCompleteEvent event) {
        PhotoListActivity activity = (PhotoListActivity) getActivity();
        // Each upload adds one to the activity's count and switches it to display mode 1 without
        // reloading this list.
        activity.addPhotoCount(1);
        activity.setDisplayMode(1);
    }

    @Subscribe
    public void refreshList(RecordUpdateEvent event) {
        // Only the row at the event's position is updated, without reloading the list.
        adapter.updateItemState(event.getPosition(), event.getState());
    }

    /**
     * 刷新item
     *
     * @param position
     */
    @Override
    public void update(int position) {
        // When the last row is the target it is scrolled into view first, so that row's view
        // exists.
        if (position == adapter.getCount() - 1) {
            listView.setSelection(position);
        }
        // Adapter index i is treated as list position i+1; for example, visible positions 3 to 8
        // give f=2 and l=7.
        int f = listView.getFirstVisiblePosition() - 1;
        int l = listView.getLastVisiblePosition() - 1;
        CloudEviItemBean item = evidenceItems.get(currentPosition);
        // The old check box is cleared only if its row is on screen; rows off screen rebind from
        // adapter state when they return.
        if (currentPosition >= f && currentPosition <= l) {
            // With f=2 and currentPosition 5, the child at index 3 is used, which is list position
            // 6 and adapter row 5.
            EvidenceAdapter.ViewHolder viewHolder = (EvidenceAdapter.ViewHolder) listView.getChildAt(currentPosition - f)
                    .getTag();
            viewHolder.checkBox.setChecked(false);
        }
        // The new position is stored so that the next call clears this row's check box.
        currentPosition = position;

    }


}
