/*
 * Shows a paged list of evidence records fetched from a server, keeps only rows whose status is 0,
 * and lets the user pick rows to download or to add to an evidence base. loadPage requests pages
 * of ten and appends them to evidenceItems. onRefresh and the adapter's reload callback clear that
 * list and go back to page 1, while onLoadMore moves to the next page. A bottom popup with two
 * buttons drives downloadSelected and addToEvidenceBase, and lockList and dismissPopup switch the
 * adapter's select mode and the list gestures off and back on. The fragment registers with
 * EventBus in initData and unregisters in onDestroy, and it casts its activity to
 * CallRecordActivity in several places, so it must be hosted there.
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
import com.nortetor.ip360.activity.CallRecordActivity;
import com.nortetor.ip360.activity.DownLoadListActivity;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.CloudEviItemBean;
import com.nortetor.ip360.bean.CloudEvidenceBean;
import com.nortetor.ip360.bean.DbBean;
import com.nortetor.ip360.bean.DownLoadFileBean;
import com.nortetor.ip360.modle.ProductPKValueCode;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.adapter.EvidenceAdapter;
import app.config.AppPaths;
import app.db.DatabaseManager;
import app.db.DeleteManager;
import app.download.DownloadManager;
import app.model.DownloadInfo;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadChangedEvent;
import app.model.ListUpdateEvent;
import app.model.RefreshListEvent;
import app.model.UploadCompleteEvent;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 证据列表 -- 已保全标签fragment
 */
public class KeepFinishFragment extends BaseFragment implements RecordUpdateListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener, View.OnClickListener {

    //空数据提示
    private LinearLayout emptyView;
    //加载更多
    private RefreshListView listView;
    //展示已保全的数据
    private List<CloudEviItemBean> evidenceItems;
    //展示已保全的bean
    private CloudEvidenceBean evidenceBean;
    //和列表绑定适配器
    private EvidenceAdapter adapter;
    /**
     * Callbacks from the adapter; onReload repeats the reset that onRefresh does and loads page 1
     * again.
     */
    private EvidenceAdapter.AdapterListener adapterListener;
    //多选
    private PopupWindow popupWindow;
    /**
     * Inflated once in initPopup and reused by every PopupWindow that showPopup builds.
     */
    private View popupView;
    private LayoutInflater inflater;
    /**
     * Both buttons send their clicks to onClick, which tells them apart by view id.
     */
    private LinearLayout downButton, addButton;
    //请求页面数字
    private int pageNumber = 1;

    /**
     * Position of the row last passed to update, which uses it to close that row's option panel
     * when another row is picked; refresh, reload and load-more reset it to 0.
     */
    private int selectedIndex;
    /**
     * Read from the arguments; passed to the adapter, sent as product code to the server and into
     * downloads, and compared with 50004 to decide on analytics events.
     */
    private int flag;

    /**
     * wifiDialog is shared by confirmMobileDownload and showWifiOnlyDialog, and resultDialog by
     * showResultDialog and showErrorDialog; each call replaces the field with a new dialog.
     */
    private ConfirmDialog wifiDialog, downloadingDialog, resultDialog;

    /**
     * Only logs each share callback; it is handed to the adapter in initView.
     */
    private UMShareListener shareListener;

    @Override
    protected void initData() {
        // Needs non-null arguments; a missing "flag" key reads as 0 from the Bundle.
        flag = getArguments().getInt("flag");
        //初始化list
        evidenceItems = new ArrayList<>();
        // Kept for initPopup, which inflates the popup layout with it.
        inflater = LayoutInflater.from(getContext());
        shareListener = new UMShareListener() {

            @Override
            public void onCancel(SHARE_MEDIA media) {
                Log.i("--分享--", "取消分享");
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                Log.i("--分享--", "分享失败");
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                Log.i("--分享--", "分享成功");
            }

            @Override
            public void onStart(SHARE_MEDIA media) {
                Log.i("--分享--", "开始分享");
            }
        };
        // From here until onDestroy, events posted on the default bus reach the four @Subscribe
        // methods below.
        EventBus.getDefault().register(this);
    }

    /**
     * Uses evidenceItems, flag and inflater, which initData sets, so initData has to have run
     * before this.
     */
    @Override
    protected void initView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView = (LinearLayout) rootView.findViewById(R.id.kong_view);
        listView = (RefreshListView) rootView.findViewById(R.id.fragment_keep_finish_lv);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // Refresh and load-more start enabled; lockList turns both off and dismissPopup turns them
        // back on.
        listView.setOnLoad(true);
        listView.setOnRefresh(true);
        // The adapter is given the same evidenceItems list that loadPage appends to, and 2 matches
        // the whereType that every loadPage call here uses.
        adapter = new EvidenceAdapter(flag ,getActivity(), evidenceItems, 2, flag, 0, 1, shareListener);
        adapter.setRecordUpdateListener(this);
        listView.setAdapter(adapter);

        adapterListener = new EvidenceAdapter.AdapterListener() {
            @Override
            public void onReload() {
                // Mirrors onRefresh: the selection is reset and the list is emptied before page 1
                // is asked for again, since loadPage only appends.
                selectedIndex = 0;
                evidenceItems.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                loadPage(1, 2, flag);
            }


            // Left empty; row picks reach this fragment through update instead.
            @Override
            public void onItemSelected(int position) {

            }
        };
        adapter.setAdapterListener(adapterListener);
        // Only inflates the popup content and wires its buttons; the window itself is created in
        // showPopup.
        initPopup();
    }

    @Override
    public void onRequestTimeout() {
        // Stops whichever of the two spinners is running before the base class handles the
        // timeout.
        if (listView.isRefreshing())
            listView.stopRefresh();
        if (listView.isLoading())
            listView.stopLoad();
        super.onRequestTimeout();
    }

    /**
     * 刷新页面情况状态为已保全的数据
     */
    @Override
    public void onRefresh() {
        //重新加载则清空被选择时的条目位置
        selectedIndex = 0;
        // The list is emptied before page 1 is requested, because loadPage only appends. Otherwise
        // a refresh would show every row twice. The adapter is told at once.
        evidenceItems.clear();
        adapter.notifyDataSetChanged();
        pageNumber = 1;
        loadPage(pageNumber, 2, flag);
    }

    public void toggleSelectMode() {
        // Calls setSelectMode(true) when the adapter reports every row as selected, and otherwise
        // setSelectAll(true); invalidateViews then redraws the visible rows so their check boxes
        // match.
        if (adapter.isAllSelected()) {
            adapter.setSelectMode(true);
        } else {
            adapter.setSelectAll(true);
        }
        listView.invalidateViews();
    }

    public void dismissPopup() {
        // Undoes lockList: select mode off, both gestures on, popup closed and the activity's
        // right button relabelled. popupWindow is created in showPopup, so that must have run
        // first.
        adapter.setSelectMode(false);
        listView.invalidateViews();
        listView.setOnLoad(true);
        listView.setOnRefresh(true);
        popupWindow.dismiss();
        ((CallRecordActivity) getActivity()).setRightButtonLabel("加入证据库");
    }

    public void lockList() {
        // Enters select mode and turns off refresh and load-more, so no page is added or cleared
        // while rows are being chosen.
        adapter.setSelectMode(true);
        listView.invalidateViews();
        listView.setOnLoad(false);
        listView.setOnRefresh(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public int getDataCount() {
        // Counts every row loaded so far across pages, after status filtering.
        return evidenceItems.size();
    }

    /**
     *
     * @param item 操作单个item时
     * @param mode 1为下载，2为删除
     */
    public void processItem(final CloudEviItemBean item, final int mode) {
        // Fetches the detail entries behind one row by type and pkValue, asking for page 1 with a
        // page size of 999999 so all entries come in one response. Mode 1 downloads each entry
        // that is neither on disk nor queued; any other mode deletes each entry.
        ApiClient.getInstance()
                .getEvidenceDetail(item.getType(), item.getPkValue(), 1, 999999, 1,
                        new ResponseHandler() {

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "获取数据失败", Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onSuccess(int statusCode, String rawJson,
                                                  ApiResponse response) {
                                // The handler is expected to receive a CloudEvidenceBean for this
                                // request.
                                CloudEvidenceBean bean = (CloudEvidenceBean) response;
                                if (!ResponseUtils.isNull(bean)) {
                                    if (bean.getCode() == 200) {
                                        List<CloudEviItemBean> items = bean.getDatas();
                                        // An empty detail list ends here without a toast.
                                        if (items.size() == 0) return;
                                        if (mode == 1) {
                                            for (int i = 0; i < items.size(); i++) {
                                                // Each entry is checked on its own, so a row with
                                                // several entries can show one toast per entry
                                                // already on disk or already queued.
                                                if (isDownloaded(items.get(i).getPkValue())) {
                                                    ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "文件已经下载到本地");
                                                } else if (isDownloading(items.get(i).getPkValue())) {
                                                    ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "文件正在下载");
                                                } else {
                                                    downloadFile(items.get(i));
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < items.size(); i++) {
                                                deleteItem(items.get(i));
                                            }
                                        }
                                    } else {
                                        ToastUtil.showToast(KeepFinishFragment.this.getActivity(), bean.getMsg());
                                    }
                                } else {
                                    ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "数据加载失败请刷新重试");
                                }

                            }
                        });
    }

    /**
     * Removes the local file when the database row has a resource path, then drops the row from
     * "IP360_media_detail", records pkValue with DeleteManager and posts DownloadChangedEvent,
     * which refreshList in this fragment handles by redrawing.
     */
    private void deleteItem(CloudEviItemBean item) {
        DbBean dbBean = DatabaseManager.getInstance().queryByPkValue(item.getPkValue());
        if (!ResponseUtils.isNull(dbBean) && dbBean.getResourceUrl() != null) {
            String uri = dbBean.getResourceUrl();
            Log.i("====", "====刪除" + uri);
            // 将本地文件删除
            try {
                // A failed file delete is only printed, so the database row below is removed
                // anyway.
                FileUtils.deleteFile(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DatabaseManager.getInstance().delete("IP360_media_detail", item.getPkValue());

        // Adding "" turns the int key into the String that addDelete takes.
        DeleteManager.getInstance().addDelete(item.getPkValue() + "");
        EventBus.getDefault().post(new DownloadChangedEvent());
    }

    /**
     * 下载单个文件
     *
     */
    private void downloadFile(final CloudEviItemBean item) {
        // Asks the server for the file's URL and name, then builds a DownloadInfo from that reply
        // plus the row's own fields and hands it to DownloadManager.
        ApiClient.getInstance().getDownloadUrl(item.getPkValue(),
                item.getType(),
                item.getDataType(), new ResponseHandler() {
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "获取数据失败", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(int statusCode, String rawJson,
                                          ApiResponse response) {
                        DownLoadFileBean bean = (DownLoadFileBean) response;

                        if (!ResponseUtils.isNull(bean)) {
                            if (bean.getCode() == 200) {
                                DownloadInfo info = new DownloadInfo();
                                String url = bean.getDatas().getFileUrl();
                                // Replacing every slash makes the URL path one flat file name
                                // under DOWNLOAD_DIR, for example "a/b/c.mp3" becomes "a-b-c.mp3";
                                // it also serves as the remote name.
                                String remote = url.replace("/", "-");
                                info.setLocalPath(AppPaths.DOWNLOAD_DIR + "/" + remote);
                                info.setFileName(bean.getDatas().getFileName());
                                info.setRemoteName(remote);
                                // flag is stored both as the flag and as the product code.
                                info.setFlag(flag);
                                info.setProductCode(flag);
                                // The size is kept twice, once formatted for display and once as
                                // the raw number in a string.
                                info.setFileSize(FileSizeUtils.formatSize(item.getFileSize()));
                                info.setRawFileSize(item.getFileSize() + "");
                                // A new download starts at status 0, the same value that
                                // isDownloading reads as not downloading.
                                info.setStatus(0);
                                info.setFileTime(item.getFileTime());
                                info.setPkValue(item.getPkValue());
                                info.setFileLocation(item.getFileLocation());
                                info.setFileDate(item.getFileDate());
                                info.setPkValue(item.getPkValue());
                                info.setFileFormat(item.getFileFormat());
                                info.setFileUrl(bean.getDatas().getFileUrl());
                                info.setRemarkText(item.getRemarkText());
                                info.setDataType(item.getDataType());
                                DownloadManager.getInstance(KeepFinishFragment.this.getContext()).startDownload(info);
                                // showDownloadingDialog returns early while a dialog is showing,
                                // so several downloads in a row open only one prompt.
                                showDownloadingDialog("下载中，前往下载列表查看？");
                            } else {
                                ToastUtil.showToast(KeepFinishFragment.this.getActivity(), bean.getMsg(), Toast.LENGTH_LONG);
                            }
                        } else {
                            ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "获取数据失败", Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    private void addToEvidenceBase() {
        // Sends every item that adapter.getItems() returns, each with flag as product code and its
        // pkValue, both as strings; an empty list only shows a toast.
        if (adapter.getItems().size() > 0) {
            showLoading("正在加载");

            List<ProductPKValueCode> items = new ArrayList<>();
            for (int i = 0; i < adapter.getItems().size(); i++) {
                ProductPKValueCode item = new ProductPKValueCode();
                item.setProductCode(flag + "");
                item.setPkValue(adapter.getItems().get(i).getPkValue() + "");
                items.add(item);
            }
            ApiClient.getInstance().addProductsToEvidence(items, 0,
                    new ResponseHandler() {

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // The loading indicator is hidden on failure as well as on success.
                            dismissLoading();
                            ToastUtil.showToast(KeepFinishFragment.this.getContext(), "网络链接超时，请重试！");
                        }

                        @Override
                        public void onSuccess(int statusCode, String rawJson,
                                              ApiResponse response) {
                            dismissLoading();
                            // The outer reply carries a data string that is itself JSON and is
                            // parsed again; its inner code and datas.success choose between the
                            // toast and the two dialogs.
                            BaseStringBean addBean = (BaseStringBean) response;
                            if (addBean.getCode() == 200) {
                                JSONObject object = JSON.parseObject(addBean.getData());
                                if (object.getIntValue("code") == 200) {
                                    JSONObject datas = object.getJSONObject("datas");
                                    // The popup is closed before either dialog opens, but only
                                    // when the inner code is 200.
                                    dismissPopup();
                                    if (datas.getBooleanValue("success")) {
                                        // Confirming this dialog finishes the activity with result
                                        // 1.
                                        showResultDialog(datas.getString("msg"));
                                    } else {
                                        showErrorDialog(datas.getString("msg"));
                                    }
                                } else {
                                    ToastUtil.showToast(KeepFinishFragment.this.getContext(), object.getString("msg"));
                                }
                            } else {
                                ToastUtil.showToast(KeepFinishFragment.this.getContext(), addBean.getMessage());
                            }
                        }
                    });
        } else {
            ToastUtil.showToast(getActivity(), "请选择证据");
        }
    }

    private void downloadItems(List<CloudEviItemBean> items) {
        // Each linked row is expanded through processItem in download mode, which fetches its
        // entries and downloads them one by one.
        for (int i = 0; i < items.size(); i++) {
            processItem(items.get(i), 1);
        }
    }

    private boolean isDownloaded(int pkValue) {
        // True only when the database holds a resource path for pkValue and a file exists at that
        // path.
        DbBean bean = DatabaseManager.getInstance().queryByPkValue(pkValue);
        if (!ResponseUtils.isNull(bean) && bean.getResourceUrl() != null) {
            return FileUtils.fileExists(bean.getResourceUrl());
        } else {
            return false;
        }
    }

    private boolean isDownloading(int pkValue) {
        // True only when DeleteManager holds a record for pkValue whose status is not 0; no
        // record, or status 0, gives false.
        DownloadInfo info = DeleteManager.getInstance().queryDownloadInfo(
                pkValue);
        return !(ResponseUtils.isNull(info) || info
                .getStatus() == 0);
    }

    /**
     * 下载中提示对话框
     */
    private void showDownloadingDialog(String msg){
        // While a download prompt is already open, a new message is dropped and the first one
        // stays.
        if (downloadingDialog != null && downloadingDialog.isShowing()) {
            return;
        }
        downloadingDialog = new ConfirmDialog(getContext());
        downloadingDialog.setMessage(msg);
        downloadingDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming opens the download list screen.
                Intent intent = new Intent(getContext(), DownLoadListActivity.class);
                getContext().startActivity(intent);
            }
        });
        if (!downloadingDialog.isShowing()) {
            downloadingDialog.show();
            downloadingDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void showResultDialog(String msg) {
        resultDialog = new ConfirmDialog(getContext());
        resultDialog.setMessage(msg);
        resultDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Result 1 is handed to the calling activity before this one finishes.
                getActivity().setResult(1);
                getActivity().finish();
            }
        });
        if (!resultDialog.isShowing()) {
            resultDialog.show();
            resultDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void showErrorDialog(String msg) {
        // Uses the dialog_iknow layout and sets no confirm listener, so it only shows the message.
        resultDialog = new ConfirmDialog(getContext());
        resultDialog.setContentLayout(R.layout.dialog_iknow);
        resultDialog.setMessage(msg);
        if (!resultDialog.isShowing()) {
            resultDialog.show();
            resultDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 使用移动流量下载前确认
     * @param items 被选中的列表条目
     */
    private void confirmMobileDownload(final List<CloudEviItemBean> items) {
        // items is a copy made by downloadSelected, so this loop sees the selection as it stood
        // when the dialog opened; nothing is downloaded unless the user confirms.
        wifiDialog = new ConfirmDialog(getContext());
        wifiDialog.setMessage("此次下载将消耗数据流量，是否下载？");
        wifiDialog.setConfirmText("下载");
        wifiDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Unlike the Wi-Fi path, linked rows are handled inside the loop rather than
                // collected first.
                for (int i = 0; i < items.size(); i++) {
                    // Linked entries are expanded through processItem, as on Wi-Fi.
                    if (items.get(i).getLinkCount() > 1) {
                        processItem(items.get(i), 1);
                    } else if (isDownloaded(items.get(i).getPkValue())) {
                        showDownloadingDialog("已下载，前往下载列表查看？");
                    } else if (isDownloading(items.get(i).getPkValue())) {
                        showDownloadingDialog("下载中，前往下载列表查看？");
                    } else {
                        downloadFile(items.get(i));
                    }
                }
            }
        });
        if (!wifiDialog.isShowing()) {
            wifiDialog.show();
            wifiDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 下载被选中条目
     */
    private void downloadSelected() {
        // Without any network connection only a toast is shown and the selection is left as it is.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), "网络无连接，请连接网络后重试");
            return;
        }
        List<CloudEviItemBean> items = adapter.getItems();
        if (items.size() != 0) {
            List<CloudEviItemBean> links = new ArrayList<>();
            // Reads the user's wifi-only preference.
            boolean isWifiOnly = (boolean) SpUtils.get(getContext(), "IP360_user_key", "IsWifi", 1);
            // With wifi-only on and no Wi-Fi, only the notice is shown and nothing is downloaded,
            // though select mode is still ended below.
            if (isWifiOnly && !NetworkUtils.isWifi(getContext())) {
                showWifiOnlyDialog();
            } else {
                Log.i("网络", "=1==" + !isWifiOnly + "=" + !NetworkUtils.isWifi(getContext()) + "=" + NetworkUtils.isNetworkAvailable(getContext()));
                // On mobile data with wifi-only off, downloads wait for the confirmation dialog.
                if (!isWifiOnly && !NetworkUtils.isWifi(getContext()) && NetworkUtils.isNetworkAvailable(getContext())) {
                    // 使用移动流量下载，弹窗确认
                    confirmMobileDownload(new ArrayList<>(items));
                } else {
                    // Wi-Fi path: plain rows are checked and downloaded at once, and linked rows
                    // are set aside for processItem.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getLinkCount() > 1) {
                            Log.i("djj", items.get(i).getPkValue() + "");
                            // Removing the row and stepping i back keeps the loop on the element
                            // that moved into slot i; for [A(linked), B], i=0 removes A, i goes to
                            // -1 and then 0, and B is checked next.
                            links.add(items.remove(i));
                            i--;
                        } else if (isDownloaded(items.get(i).getPkValue())) {
                            showDownloadingDialog("已下载，前往下载列表查看？");
                        } else if (isDownloading(items.get(i).getPkValue())) {
                            showDownloadingDialog("下载中，前往下载列表查看？");
                        } else {
                            downloadFile(items.get(i));
                        }
                    }
                }
            }
            // links is filled only on the Wi-Fi path, so on the other paths this does nothing.
            if (links.size() > 0) {
                downloadItems(links);
            }
            // Select mode ends on every path that had a non-empty selection.
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
            // The popup is closed only if it exists and is showing.
            if (!ResponseUtils.isNull(popupWindow) && popupWindow.isShowing()) {
                dismissPopup();
            }
        } else {
            ToastUtil.showToast(getActivity(), "没有要下载的文件");
        }
    }

    /**
     * 加载指定页的数据
     * page 页号
     */
    private void loadPage(final int page, final int whereType, int flag) {
        ((CallRecordActivity) getActivity()).showLoadingDialog("正在加载...");
        // Requests one page of ten rows for the given whereType and flag; the other arguments are
        // passed as they stand.
        ApiClient.getInstance().getEvidenceList("", whereType, flag, 1, page, 10, 1, new ResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ((CallRecordActivity) KeepFinishFragment.this.getActivity()).dismissLoadingDialog();
                // Both spinners are stopped, whichever one started the request.
                listView.stopRefresh();
                listView.stopLoad();
                // A failed load-more gives back the page it advanced.
                if (page > 1) {
                    pageNumber--;
                }
                ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "获取数据失败", Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(int statusCode, String rawJson, ApiResponse response) {

                // Page 1 resets the footer text, since a refresh may follow an earlier "no more
                // data" state; later pages only stop the load spinner.
                if (page == 1) {
                    listView.stopRefresh();
                    listView.setLoadStart("查看更多");
                    listView.stopLoad();
                } else {
                    listView.stopLoad();
                }
                evidenceBean = (CloudEvidenceBean) response;
                // Starts empty, so non-200 and null replies leave evidenceItems untouched.
                List<CloudEviItemBean> cloudEviList = new ArrayList<>();
                if (!ResponseUtils.isNull(evidenceBean)) {
                    if (evidenceBean.getCode() == 200) {
                        cloudEviList = evidenceBean.getDatas();
                        if (cloudEviList.size() > 0) {
                            // Rows whose status is not 0 are dropped before appending, so a page
                            // of 10 rows with 3 of another status adds only 7.
                            for (Iterator<CloudEviItemBean> ite = cloudEviList.iterator(); ite.hasNext(); ) {
                                CloudEviItemBean item = ite.next();
                                if (item.getStatus() != 0) {
                                    ite.remove();
                                }
                            }
                            evidenceItems.addAll(cloudEviList);
                        } else {
                            // Only an empty page marks the end; a page whose rows are all filtered
                            // out still leaves load-more open.
                            listView.setLoadComplete("没有更多数据了");
                        }
                        // The empty view follows the total gathered so far, not the size of this
                        // page.
                        if (evidenceItems.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The adapter receives the whole accumulated list, not just this page.
                        adapter.setData(evidenceItems, whereType, KeepFinishFragment.this.flag);
                    } else {
                        ToastUtil.showToast(KeepFinishFragment.this.getActivity(), evidenceBean.getMsg());
                    }
                } else {
                    // A null reply shows a toast only when the HTTP status is 200.
                    if (statusCode == 200) {
                        ToastUtil.showToast(KeepFinishFragment.this.getActivity(), "数据加载失败请刷新重试");
                    }
                }
                ((CallRecordActivity) KeepFinishFragment.this.getActivity()).queryCallResult(KeepFinishFragment.this.flag);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The pre-increment makes the request use the next page, and loadPage's failure handler
        // steps it back.
        selectedIndex = 0;
        loadPage(++pageNumber, 2, flag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_keep_finish;
    }

    @Override
    public void onClick(View view) {
        // Flag 50004 only gates the analytics events; both buttons act for any flag.
        switch (view.getId()) {
            case R.id.popup_addtobase_down:
                if (flag == 50004) {
                    MobclickAgent.onEvent(getContext(), "CallRecord_choice_download");
                }
                downloadSelected();
                break;
            case R.id.popup_addtobase_add:
                if (flag == 50004) {
                    MobclickAgent.onEvent(getContext(), "CallRecord_choice_addtoevidencebase");
                }
                addToEvidenceBase();
                break;
        }
    }

    private void initPopup() {
        // Inflated without a parent; showPopup wraps this view in a window.
        popupView = inflater.inflate(R.layout.popup_addtobase, null);
        downButton = (LinearLayout) popupView.findViewById(R.id.popup_addtobase_down);
        addButton = (LinearLayout) popupView.findViewById(R.id.popup_addtobase_add);
        downButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * 显示弹出框
     */
    public void showPopup() {
        // A new PopupWindow around the same view is built on each call, full width and as tall as
        // its content.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出框出现的位置
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    @Subscribe
    public void refreshList(DownloadChangedEvent event) {
        adapter.setMaxCount(Integer.MAX_VALUE);
        adapter.notifyDataSetInvalidated();
    }

    /**
     *  设置选择条目
     * @param position 选择条目角标
     */
    @Override
    public void update(int position) {
        // When the last row is picked, the list scrolls to it.
        if (position == adapter.getCount() - 1) {
            listView.setSelection(position);
        }
        if (position != selectedIndex) {
            // Both visible positions are lowered by one before being compared with selectedIndex;
            // with rows 3 to 8 visible and selectedIndex 5, first is 2, last is 7 and the child
            // looked up is index 3.
            int first = listView.getFirstVisiblePosition() - 1;
            int last = listView.getLastVisiblePosition() - 1;
            CloudEviItemBean item = evidenceItems.get(selectedIndex);
            if (selectedIndex >= first && selectedIndex <= last) {
                View view = listView.getChildAt(selectedIndex - first);
                if (view != null) {
                    LinearLayout mark;
                    // Rows with more than one linked entry keep their option panel in ll_option1,
                    // the others in ll_option.
                    if (item.getLinkCount() > 1) {
                        mark = (LinearLayout) view.findViewById(R.id.ll_option1);
                    } else {
                        mark = (LinearLayout) view.findViewById(R.id.ll_option);
                    }
                    // Only an open panel is closed and its check box cleared; a row that is off
                    // screen or already closed is left as it is.
                    if (mark.getVisibility() == View.VISIBLE) {
                        mark.setVisibility(View.GONE);
                        ((EvidenceAdapter.ViewHolder) view.getTag()).checkBox.setChecked(false);
                    }
                }
            }
        }
        // The new position is stored even when it equals the old one.
        selectedIndex = position;
    }

    //仅WIFI下载提示
    public void showWifiOnlyDialog() {
        // An information-only dialog with no confirm listener that tells the user to switch off
        // the wifi-only setting.
        wifiDialog = new ConfirmDialog(getContext());
        wifiDialog.setContentLayout(R.layout.dialog_iknow);
        wifiDialog.setMessage("您开启了仅在WIFI下保全/下载功能！想要立即下载，请到个人中心-设置中关闭该功能");
        if (!wifiDialog.isShowing()) {
            wifiDialog.setCanceledOnTouchOutside(true);
            wifiDialog.show();
        }
    }

    @Subscribe
    public void refreshList(RefreshListEvent event) {
        // Runs the same full reload as pull-to-refresh, starting again at page 1.
        onRefresh();
    }

    /**
     * Only raises the activity's selected count by one; the list is not touched.
     */
    @Subscribe
    public void refreshList(UploadCompleteEvent event) {
        ((CallRecordActivity) getActivity()).addSelectedCount(1);
    }

    @Subscribe
    public void refreshList(ListUpdateEvent event) {
        // Passes the event's from and to values to the adapter, which updates that range.
        adapter.updateRange(event.getFrom(), event.getTo());
    }
}
