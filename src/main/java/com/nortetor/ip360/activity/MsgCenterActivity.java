/*
 * Shows a paged list of messages fetched through ApiClient and opens an in-page detail panel for
 * messages of type 1. When initViews runs, a missing token brings up a login dialog; otherwise the
 * first page is requested. The page counter is shared by onRefresh, onLoadMore and the failure
 * handler, and each list request asks for 10 items. Every reply wraps a JSON string whose own
 * code, msg and datas decide what is shown. A RefreshEvent posted on EventBus reloads the list;
 * registration in initData is paired with unregistration in onDestroy.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.MessageBean;
import com.nortetor.ip360.bean.SnapShotBean;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.RefreshListView;

import app.adapter.MessageAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.RefreshEvent;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgCenterActivity extends BaseActivity implements RefreshListView.OnRefreshListener,
        RefreshListView.OnLoadListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_msgcenter;
    }

    private RefreshListView listView;
    private ImageView backButton;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private TextView emptyView;
    /**
     * This is the same list object handed to MessageAdapter in initData, so clearing, appending or
     * marking items here changes what the adapter shows once it is notified.
     */
    private List<MessageBean> messages;
    private MessageAdapter adapter;
    private ConfirmDialog loginDialog;

    /**
     * The detail panel overlays the list; its visibility is the only state the back button and
     * onBackPressed check to choose between closing it and leaving.
     */
    private LinearLayout detailLayout;

    /**
     * 1-based page number sent with each list request: onRefresh resets it to 1, onLoadMore raises
     * it before requesting, and a failed load-more lowers it again.
     */
    private int page = 1;

    /**
     * Sent to LoginActivity as the actionCode extra.
     */
    private int loginActionCode = 1000;

    private void loadMessageDetail(String messageId) {
        showLoading("正在加载");
        ApiClient.getInstance().getMessageDetail(messageId, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                dismissLoadingDialog();
                // The panel is made visible on every successful HTTP reply before any code is
                // checked; its text fields are overwritten only when both the outer and inner
                // codes are 200.
                detailLayout.setVisibility(View.VISIBLE);
                // The outer code reports the request layer, while getData holds a JSON string
                // carrying its own code, msg and datas fields.
                SnapShotBean bean = (SnapShotBean) response;
                if (bean.getCode()== 200) {
                    JSONObject json = JSON.parseObject(bean.getData());
                    String resultdata = json.getString("datas");
                    int code = json.getIntValue("code");
                    if (code == 200) {//查询成功
                        //解析
                        MessageBean messageBean = JSON.parseObject(resultdata, MessageBean.class);
                        titleView.setText(messageBean.getTitle());
                        timeView.setText(messageBean.getPushTime());
                        contentView.setText(messageBean.getDesc());

                    } else {//查询失败
                        String msg = json.getString("msg");
                        ToastUtil.showToast(MsgCenterActivity.this, msg);
                    }
                } else {
                    ToastUtil.showToast(MsgCenterActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                dismissLoadingDialog();
                ToastUtil.showToast(MsgCenterActivity.this, "网络链接超时，请重试！");
            }
        });
    }

    private void loadMessages() {
        showLoading("正在加载");
        emptyView.setVisibility(View.GONE);
        // The page number goes as a string, with a fixed page size of "10".
        ApiClient.getInstance().getMessages(page + "", "10", new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                dismissLoadingDialog();
                SnapShotBean bean = (SnapShotBean) response;
                if (bean.getCode()== 200) {
                    JSONObject json = JSON.parseObject(bean.getData());
                    List<MessageBean> result = JSON.parseArray(json.getString("datas"), MessageBean.class);
                    int code = json.getIntValue("code");
                    if (code == 200) {//查询成功

                        // Type-2 messages are removed in place through the iterator, because
                        // removing inside a for-each loop would throw
                        // ConcurrentModificationException. For example, a page of 10 with 3 type-2
                        // items adds 7, and a page made only of type-2 items counts as empty
                        // below.
                        Iterator<MessageBean> iterator = result.iterator();

                        while (iterator.hasNext()) {
                            if (iterator.next().getType() == 2) {
                                iterator.remove();
                            }
                        }

                        // On page 1 the footer text is set back to "查看更多", replacing any earlier
                        // "没有更多数据了", before the refresh and load indicators are stopped.
                        if (page == 1) {//刷新
                            listView.onRefreshComplete();
                            listView.setLoadStart("查看更多");
                            listView.onLoadComplete();
                            // The list was cleared by onRefresh, or is still empty on the first
                            // load, so adding here replaces rather than duplicates.
                            if (result.size() > 0) {
                                messages.addAll(result);
                                adapter.setData(messages);
                            } else {//提示没东西
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {//加载更多
                            listView.onLoadComplete();
                            if (result.size() > 0) {
                                messages.addAll(result);
                            } else {//没有数据了
                                // An empty later page sets the end-of-data footer text; page is
                                // not lowered here.
                                listView.setLoadComplete("没有更多数据了");
                            }

                            // The adapter is given the shared list after both branches, so any
                            // items added above appear at once.
                            adapter.setData(messages);
                        }

                    } else {//查询失败
                        String msg = json.getString("msg");
                        ToastUtil.showToast(MsgCenterActivity.this, msg);
                    }
                } else {
                    ToastUtil.showToast(MsgCenterActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                dismissLoadingDialog();
                // Both indicators are stopped because this handler cannot tell whether a
                // pull-to-refresh or a load-more started the request.
                listView.onRefreshComplete();
                listView.onLoadComplete();
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showToast(MsgCenterActivity.this, "网络链接超时，请重试！");
            }
        });
    }

    @Override
    public String getTitleText() {
        return "消息中心";
    }

    @Override
    public void initData() {
        messages = new ArrayList<MessageBean>();
        adapter = new MessageAdapter(this, messages);
        EventBus.getDefault().register(this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public void initViews() {
        detailLayout = (LinearLayout) findViewById(R.id.line_msgdetail);
        backButton = (ImageView) findViewById(R.id.line_msgdetail_left);
        titleView = (TextView) findViewById(R.id.line_msgdetail_active_title);
        timeView = (TextView) findViewById(R.id.line_msgdetail_active_time);
        contentView = (TextView) findViewById(R.id.line_msgdetail_active_content);

        listView = (RefreshListView) findViewById(R.id.msgcenter_listview);
        emptyView = (TextView) findViewById(R.id.msgcenter_kong);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // Both gestures are enabled; onRefresh and onLoadMore are the callbacks they reach.
        listView.setOnLoad(true);
        listView.setOnRefresh(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so shift to the data index
                position--;
                // Only type 1 opens the detail panel. Type-2 items are already filtered out of the
                // list, so in practice any other type only gets marked as read.
                if (messages.get(position).getType() != 2) {
                    if (messages.get(position).getType() == 1) {//弹出详情界面
                        loadMessageDetail(messages.get(position).getMessageId());
                    }
                }
                // Every clicked item is marked read only in the local list, and the change is
                // shown through notifyDataSetChanged.
                MessageBean messageBean = messages.get(position);
                messageBean.setIsRead(1);
                messages.set(position, messageBean);
                adapter.notifyDataSetChanged();
                // Result code 1 is returned to the starting activity; a later RefreshEvent
                // replaces it with 2.
                setResult(1);

            }
        });
        // Without a stored token no request is made, and the dialog decides between going to login
        // and leaving.
        if (StringUtils.isEmpty(MyApplication.getInstance().getToken())) {
            showLoginDialog();
        } else {
            loadMessages();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel; the list behind it keeps its items and scroll position.
                detailLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is cleared before page is reset, so the page-1 result replaces the old items
        // instead of being appended to them. The adapter holds this list, so it is told at once.
        messages.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loadMessages();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail panel and only leaves the activity when the panel is
        // hidden.
        if (detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initData; without it EventBus keeps a reference to the
        // destroyed activity and still delivers events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; onFailure lowers it again so the same page is
        // retried.
        ++page;
        loadMessages();
    }

    @Subscribe
    public void refreshList(RefreshEvent event) {
        // Marks for the caller that the list was reloaded, then reuses the full clear-and-reload
        // path.
        setResult(2);
        onRefresh();
    }

    protected void showLoginDialog() {
        // A new dialog is built on each call, so the listeners always belong to this activity.
        loginDialog = new ConfirmDialog(this);
        loginDialog.setMessage("您还没有登录,请登录后查看消息");
        loginDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(MsgCenterActivity.this, LoginActivity.class);
                intent.putExtra("actionCode", loginActionCode);
                startActivity(intent);
            }
        });
        loginDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Cancelling closes the activity, so the list is never shown without a login.
                finish();
            }
        });
        // The dialog cannot be dismissed by touching outside or pressing back, so only its two
        // buttons close it.
        if (!loginDialog.isShowing()) {
            loginDialog.show();
            loginDialog.setCanceledOnTouchOutside(false);
            loginDialog.setCancelable(false);
        }
    }
}
