/*
 * Loads the user's products or services into a list. The account type comes from the launching
 * intent, and initViews finds the list and empty-state views before it starts one request. The
 * response is checked twice: the outer SnapShotBean code, then a JSON code inside its data string.
 * Both must be 200 before the "datas" array is parsed into GiftsProduct items and given, with the
 * account type, to a ProductAdapter. Any other code, or a network failure, shows a toast instead.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.GiftsProduct;
import com.nortetor.ip360.bean.SnapShotBean;

import app.adapter.ProductAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class MyProductServiceActivity extends BaseActivity {

    private List<GiftsProduct> products = new ArrayList<>();
    private ListView listView;
    private int accountType;
    private TextView emptyView;

    @Override
    public void initData() {
        // Defaults to 0 when the intent has no "accountType" extra; the value is only passed on to
        // the adapter.
        accountType = getIntent().getIntExtra("accountType", 0);
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.tv_kong);

        // Called only after both views are looked up, because the success callback writes to
        // listView and emptyView.
        loadProducts();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_myproductservice;
    }

    @Override
    public String getTitleText() {
        return "我的服务";
    }

    /**
     * 加载我的产品(或者服务)
     */
    public void loadProducts() {
        showLoading("正在加载");
        ApiClient.getInstance().request(new ResponseHandler(){

            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                dismissLoadingDialog();
                // The cast assumes the request yields a SnapShotBean; any other ApiResponse type
                // would throw ClassCastException here.
                SnapShotBean snapShotBean = (SnapShotBean) response;
                if(snapShotBean.getCode() == 200){
                    //请求成功
                    JSONObject jsonObject = JSON.parseObject(snapShotBean.getData());
                    if(jsonObject.getIntValue("code") == 200){
                        products = JSON.parseArray(jsonObject.getString("datas"), GiftsProduct.class);
                        listView.setAdapter(new ProductAdapter(MyProductServiceActivity.this, products, accountType));
                        // An empty result still gets an adapter; the empty view is then shown on
                        // top of the blank list.
                        if(products.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        //请求失败
                        ToastUtil.showToast(MyProductServiceActivity.this, jsonObject.getString("msg"));
                    }
                }else{
                    //请求失败
                    ToastUtil.showToast(MyProductServiceActivity.this, snapShotBean.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The loading dialog is dismissed on both the success and failure paths, so it
                // does not stay on screen.
                dismissLoadingDialog();
                ToastUtil.showToast(MyProductServiceActivity.this, "网络链接超时，请重试！");
            }
        });
    }
}
