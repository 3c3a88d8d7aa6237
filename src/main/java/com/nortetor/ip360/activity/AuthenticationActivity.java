/*
 * Shows the user's records as a paged list with pull-to-refresh and load-more, and gates starting
 * a new record behind a stored real-name flag and a server account-status check. loadAuthList
 * fetches ten items per page and appends them to itemList, then hands that list to the adapter
 * through refreshData. pageNo is shared state: onRefresh resets it to 1 after clearing the list,
 * onLoadMore raises it, and a failed load-more lowers it again. Screens started for result with
 * request codes 100 and 200 trigger a full reload when they return result code 1.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.bean.AuthListItemBean;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.RefreshListView;

import app.adapter.AuthListAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.keep.finish.RecordUpdateListener;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener,RefreshListView.OnRefreshListener,RefreshListView.OnLoadListener,RecordUpdateListener {

	private RefreshListView listView;
	private AuthListAdapter adapter;
	private List<AuthListItemBean> itemList;
	private ConfirmDialog dialog;
	/**
	 * Page currently requested; it starts at 1 and is only moved by onRefresh, onLoadMore and the
	 * load-more failure path.
	 */
	private int pageNo = 1;
	private LinearLayout emptyView,startCheckView;
	private long lastClickTime;
	/**
	 * Adapter position of the row whose option panel may be open; update reads it to collapse that
	 * row, and refresh and load-more reset it to 0.
	 */
	private int selectedIndex;
	private ConfirmDialog realNameDialog ;
	/**
	 * Set in loadAccountStatus just before showRechargeDialog, which passes it on to the payment
	 * screen.
	 */
	private String accountBalanceText;
	@Override
	public int getLayoutId() {
		return R.layout.activity_authentication;
	}

	@Override
	public String getTitleText() {
		return "存证记录";
	}

	@Override
	public void initViews() {
		emptyView = findViewById(R.id.kong_view);
		startCheckView = findViewById(R.id.start_check);
		startCheckView.setOnClickListener(this);
		listView = findViewById(R.id.listView);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnLoad(true);
		listView.setOnRefresh(true);
		adapter = new AuthListAdapter(this, itemList);
		adapter.setRecordUpdateListener(this);
		listView.setAdapter(adapter);
		adapter.setActionListener(new AuthListAdapter.ActionListener() {
			@Override
			public void onRemark(String remark, String pkValue) {
				Intent intent = new Intent(AuthenticationActivity.this,RemarkActivity.class);
				intent.putExtra("remark",remark);
				intent.putExtra("pkValue",pkValue);
				// Request code 200 makes onActivityResult reload from page 1 when the remark
				// screen returns result code 1.
				startActivityForResult(intent,200);
			}

			@Override
			public void refresh() {
				onRefresh();
			}
		});
	}

	@Override
	public void initData() {
		itemList = new ArrayList<>();
		AppManager.getInstance().register(this);
		loadAuthList(pageNo);
	}

	/**
	 * Results are appended, never replacing, so a page-1 load relies on the caller having cleared
	 * itemList first, as onRefresh does.
	 */
	private void loadAuthList(final int page) {
		ApiClient.getInstance().requestAuthList(page, 10, new ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content, ApiResponse response) {
				// A page-1 response also resets the footer text, clearing an earlier "no more
				// data" state.
				if (page == 1) {
					listView.stopRefresh();
					listView.setLoadStart("查看更多");
					listView.stopLoadMore();
				} else {
					listView.stopLoadMore();
				}
				if(!ResponseUtils.isInvalid(response)){
					BaseStringBean jsonData = (BaseStringBean) response;
					if(response.getCode() == 200){
						if(!StringUtils.isEmpty(jsonData.getDatas())){
							List<AuthListItemBean> list = JSON.parseArray(jsonData.getDatas(), AuthListItemBean.class);
							// An empty page marks the end of the list and leaves itemList
							// unchanged.
							if (list.size() > 0) {
								itemList.addAll(list);
							} else {
								listView.setLoadComplete("没有更多数据了");
							}
							// Visibility depends on the whole accumulated list, so an empty later
							// page never shows the empty view while earlier rows exist.
							if (itemList.size() > 0) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							adapter.refreshData(itemList);
						}
					}else{
						// Any code other than 200 shows the server's message and leaves the list
						// as it was.
						ToastUtil.show(AuthenticationActivity.this,jsonData.getMsg());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed load-more gives its page back, so the next one asks for it again.
				if (page == 1) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
					pageNo--;
				}
				ToastUtil.show(AuthenticationActivity.this, "网络链接超时，请重试！");
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 comes from the input screen started in loadAccountStatus, and 200 from the
		// remark screen.
		if(requestCode == 100 && resultCode == 1){
			onRefresh();
		}
		if(requestCode == 200 && resultCode == 1){
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_check:
				// The preference key is "realName" followed by the stored account; a missing entry
				// defaults to 2, which is the value that lets the status check run.
				String realNameStr = "realName" + (String) SpUtils.get(AuthenticationActivity.this, "IP360_user_key", "userAccount", 0);
				int realName = (int) SpUtils.get(AuthenticationActivity.this,"IP360_user_key",realNameStr,2);
				if(shouldAllowClick()) {
					if(realName == 2) {
						loadAccountStatus();
					}else{
						showRealNameDialog("为了保障您的合法权益，界定权利归属，请进行实名认证。");
					}
				}
				break;
		}
	}

	// Ignores clicks that come within one second of the last accepted one
	private boolean shouldAllowClick(){
		// lastClickTime starts at 0, so the first click passes; after a click accepted at 5000 ms,
		// one at 5800 ms is rejected and one at 6001 ms is accepted and becomes the new reference.
		if(System.currentTimeMillis() - lastClickTime > 1000){
			lastClickTime = System.currentTimeMillis();
			return true;
		}else{
			return false;
		}
	}

	private void showRechargeDialog(String message){
		// Each call builds a new dialog and overwrites the shared dialog field, which
		// showMessageDialog also uses.
		dialog = new ConfirmDialog(this);
		dialog.setMessage(message);
		dialog.setConfirmText("去充值");
		dialog.setConfirmTextColor(0xff3d79fb);
		dialog.setCancelTextColor(0xff3d79fb);
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				Intent intent = new Intent(AuthenticationActivity.this,AccountPayActivity.class);
				intent.putExtra("accountBalance",accountBalanceText);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	private void showMessageDialog(String message){
		dialog = new ConfirmDialog(this);
		dialog.setMessage(message);
		dialog.show();
	}
	private void showRealNameDialog(String message){
		realNameDialog = new ConfirmDialog(this);
		realNameDialog.setContentLayout(R.layout.dialog_iknow);
		realNameDialog.setMessage(message);
		realNameDialog.setConfirmText("去认证");
		realNameDialog.setConfirmTextColor(0xff3d79fb);
		realNameDialog.setCancelTextColor(0xff3d79fb);
		realNameDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				startActivity(new Intent(AuthenticationActivity.this,
						RealNameCertification.class));
			}
		});
		realNameDialog.show();
	}
	private void loadAccountStatus() {
		showLoading("加载中...");
		ApiClient.getInstance().requestAccountStatus(50006,1,new ResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content, ApiResponse response) {
				dismissLoadingDialog();
				AccountStatusBean bean = (AccountStatusBean)response;
				if(!ResponseUtils.isInvalid(bean)){
					if(bean.getCode() == 200){
						// Status 1 opens the input screen for result; status 0 picks a dialog by
						// the nested code, where 309 leads to recharge and 301 or any other code
						// just shows the server text.
						if(bean.getDatas().getStatus() == 1) {
							Intent intent = new Intent(AuthenticationActivity.this,AuthenticationInfoInputActivity.class);
							startActivityForResult(intent,100);
						}else if(bean.getDatas().getStatus() == 0){
							dismissLoadingDialog();
							if(bean.getDatas().getCode() == 301){
								showMessageDialog(bean.getDatas().getShowText());
							}else if(bean.getDatas().getCode() == 309){
								// Balance arrives in cents
								if(bean.getDatas().getAccountBalance() == 0){
									accountBalanceText = "¥0.00" ;
								}else{
									// The product is a double, so 1250 gives "¥12.5", with no
									// padding to two decimals.
									accountBalanceText = "¥" + (bean.getDatas().getAccountBalance()*0.01);
								}
								showRechargeDialog("余额不足，请充值！");
							}else{
								showMessageDialog(bean.getDatas().getShowText());
							}
						}
					}else{
						dismissLoadingDialog();
						ToastUtil.show(AuthenticationActivity.this,bean.getMsg());
					}
				}else{
					// An invalid response of any kind ends here with a generic retry toast.
					dismissLoadingDialog();
					ToastUtil.show(AuthenticationActivity.this,"加载失败，请重试！");
				}
			}
		});
	}
	@Override
	public void onRefresh() {
		// Clearing before the request makes page 1 replace the list instead of being appended to
		// stale rows.
		selectedIndex = 0;
		itemList.clear();
		pageNo = 1;
		loadAuthList(pageNo);
	}

	@Override
	public void onLoadMore() {
		selectedIndex = 0;
		// The page is raised before the request; onFailure lowers it again so a retry asks for the
		// same page.
		pageNo++;
		loadAuthList(pageNo);
	}

	// Collapses the option panel of the previously selected row when another row is selected
	@Override
	public void update(int currentPosition) {
		// Selecting the last row moves the list to it so that row stays in view.
		if(currentPosition == adapter.getCount() - 1){
			listView.setSelection(currentPosition);
		}
		if(currentPosition != selectedIndex){
			// Visible positions are shifted down by one so they can be compared with the adapter
			// position in selectedIndex.
			int firstPosition = listView.getFirstVisiblePosition()-1;
			int lastPosition = listView.getLastVisiblePosition()-1;
			AuthListItemBean model = itemList.get(selectedIndex);
			if(selectedIndex >=firstPosition && selectedIndex <= lastPosition){
				// The child index is relative to the first visible row; a previous row outside the
				// visible range has no view and is skipped.
				View view = listView.getChildAt(selectedIndex - firstPosition);
				if(view != null) {
					LinearLayout linearLayout = view.findViewById(R.id.ll_option);
					if (linearLayout.getVisibility() == View.VISIBLE) {
						linearLayout.setVisibility(View.GONE);
						AuthListAdapter.ViewHolder viewHolder = (AuthListAdapter.ViewHolder) view.getTag();
						viewHolder.checkBox.setChecked(false);
					}
				}
			}
		}
		// The new position is recorded in every case, so the next call collapses this row.
		selectedIndex = currentPosition;
	}
}
