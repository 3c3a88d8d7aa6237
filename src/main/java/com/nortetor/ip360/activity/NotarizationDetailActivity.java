/*
 * Shows one notarization record and the list of its signed notary files. initData binds the layout
 * and reads the record key plus three display strings from the launching Intent; initViews then
 * starts two independent requests keyed by pkValue, one filling the detail text views and one
 * filling the list adapter. Tapping a row sends that file as JSON to SignNotaryFileActivity.
 * CountHolder events from the event bus mark matching files as downloaded and refresh the list,
 * which relies on the file-list request having already set signNotaryFiles and adapter.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.k.ActivityNotarizationDetailBinding;
import com.nortetor.ip360.bean.NotarizationDetail;
import com.nortetor.ip360.bean.NotarizationDetailBean;
import com.nortetor.ip360.bean.SignNotaryFile;
import com.nortetor.ip360.bean.SignNotaryFileBean;

import app.adapter.SignNotaryFileAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.CountHolder;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 公证详情
 */
public class NotarizationDetailActivity extends BaseActivity {
    /**
     * Created in initData by DataBindingUtil; every view access goes through it, so initData has
     * to run before initViews or loadData.
     */
    ActivityNotarizationDetailBinding binding;

    /**
     * Record key sent to both requests in loadData.
     */
    private String pkValue;
    /**
     * This and the next two strings come from the Intent and overwrite the server's matching texts
     * at the end of showDetail.
     */
    private String notaryUse;
    private String notaryCertificateType;
    private String notaryItem;
    /**
     * Null until the file-list request succeeds; downLoadPdf calls notifyDataSetChanged on it.
     */
    SignNotaryFileAdapter adapter;
    /**
     * Filled by the file-list response; the row click handler and downLoadPdf index into this same
     * list.
     */
    private List<SignNotaryFile> signNotaryFiles;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notarization_detail;
    }


    /**
     * Fires both requests at once with no ordering between them; the loading dialog is tied only
     * to the detail request, so it can close before the file list arrives.
     */
    private void loadData() {
        showLoading("正在加载");
        //获取公证详情
        ApiClient.getInstance().getNotarizationDetail(pkValue, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int i, String s, ApiResponse apiResponse) {
                dismissLoadingDialog();
                if (apiResponse.getCode() == 200) {
                    // The cast assumes the client parses this call's response as
                    // NotarizationDetailBean; it is made only after the code is 200.
                    NotarizationDetailBean notarizationDetailBean = (NotarizationDetailBean) apiResponse;
                    NotarizationDetail notarizationDetail = notarizationDetailBean.getDatas();
                    showDetail(notarizationDetail);
                } else {
                    ToastUtil.show(NotarizationDetailActivity.this, apiResponse.getMsg());
                }
            }
        });

        //获取公证文件列表
        ApiClient.getInstance().getSignNotaryFiles(pkValue, new ResponseHandler() {

            // A failed file-list request leaves the list empty and shows no message.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, String s, ApiResponse apiResponse) {
                // Here the cast happens before the code check, so the response type must be
                // SignNotaryFileBean whatever the code.
                SignNotaryFileBean signNotaryFileBean = (SignNotaryFileBean) apiResponse;
                if (signNotaryFileBean.getCode() == 200) {
                    signNotaryFiles = signNotaryFileBean.getDatas();
                    showFileList(signNotaryFiles);
                } else {
                    ToastUtil.show(NotarizationDetailActivity.this, signNotaryFileBean.getMsg());
                }
            }
        });
    }

    /**
     * 显示公证文件列表
     */
    private void showFileList(List<SignNotaryFile> signNotaryFiles) {
        // A fresh adapter is built from the list that downLoadPdf later edits, so that method's
        // notifyDataSetChanged picks up the download flags.
        adapter = new SignNotaryFileAdapter(NotarizationDetailActivity.this, signNotaryFiles);
        binding.listView.setAdapter(adapter);
    }


    /**
     * Copies each server field into its view; the last three calls replace the use, certificate
     * type and notarization type texts with the Intent values, so the Intent values are what stays
     * on screen.
     */
    private void showDetail(NotarizationDetail notarizationDetail) {
        binding.notarizationName.setText(notarizationDetail.getNotarizationName());
        binding.evidenceCode.setText(notarizationDetail.getEvidenceCode());
        binding.notarial.setText(notarizationDetail.getNotarial());
        binding.userRegisterName.setText(notarizationDetail.getUserRegisterName());
        binding.recipientType.setText(notarizationDetail.getRecipientTypeToString());
        binding.proxyName.setText(notarizationDetail.getProxyName());
        binding.createTime.setText(notarizationDetail.getCreateTime());
        binding.notarizationType.setText(notarizationDetail.getNotarizationTypeToString());
        binding.notaryCertificateUse.setText(notarizationDetail.getNotaryCertificateUseToString());
        binding.notaryCertificateType.setText(notarizationDetail.getNotaryCertificateTypeToString());
        binding.updateTime.setText(notarizationDetail.getUpdateaTime());
        binding.notaryNotariesName.setText(notarizationDetail.getNotaryNotariesName());
        binding.status.setText(notarizationDetail.getStatusToString());
        binding.notaryCertificateUse.setText(notaryUse);
        binding.notaryCertificateType.setText(notaryCertificateType);
        binding.notarizationType.setText(notaryItem);
    }

    @Override
    public void initData() {
        // Content view comes from data binding here, so the binding exists before initViews
        // registers the list listener.
        binding = DataBindingUtil.setContentView(this,getLayoutId());

        // These extra keys have to match what the launching screen puts into the Intent.
        pkValue = getIntent().getStringExtra("pkValue");
        notaryUse = getIntent().getStringExtra("notaryUse");
        notaryCertificateType = getIntent().getStringExtra("notaryCertificateType");
        notaryItem = getIntent().getStringExtra("notaryItem");
    }

    @Override
    public void initViews() {
        // Responses come back asynchronously, so the click listener below is in place before
        // either list or details show.
        loadData();

        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes signNotaryFiles directly, which works because the adapter
                // was built from that same list.
                Intent intent = new Intent(NotarizationDetailActivity.this, SignNotaryFileActivity.class);
                // The file goes over as a JSON string for the receiving screen to parse back.
                intent.putExtra("signNotaryFile", JSON.toJSONString(signNotaryFiles.get(i)));
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the main thread because it changes adapter data. Every file whose data-right id
     * equals count.getCount() is flagged, not just the first; for example, an event with count 42
     * marks each entry whose getDataRightId() is 42 and then redraws the list once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadPdf(CountHolder count) {
        if (count == null) {
            return;
        }
        for(int i=0;i<signNotaryFiles.size();i++){
            if(signNotaryFiles.get(i).getDataRightId()==count.getCount()){
                signNotaryFiles.get(i).setDownload(true);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "公证详情";
    }
}
