/*
 * Shows a certificate page fetched from the server in a hidden WebView, and reveals it only once
 * the page's script reports back. initData reads three integer extras. initViews configures the
 * WebView and then calls loadCertificate, which requests the certificate URL with those values and
 * loads it. The page then calls toActivity through the "android" JavaScript bridge, which posts
 * message 1 to the handler. If that does not happen within 15 seconds, message 0 ends the wait
 * with a toast.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.CertificateInfoBean;
import com.nortetor.ip360.utils.ResponseUtils;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.Logger;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

@SuppressLint("JavascriptInterface")
public class CertificationActivity extends BaseActivity {
    /**
     * Kept INVISIBLE from initViews until message 1 arrives, so the user does not see the page
     * while it is still loading.
     */
    private WebView webView;
    /**
     * Set in initData from intent extras; each falls back to 0 when the intent lacks it, and all
     * three are passed unchanged to getCertificateInfo.
     */
    private int pkValue;
    private int typeValue;
    private int dataTypeValue;
    /**
     * Created during construction with no explicit Looper, so it runs on the main thread. That is
     * why toActivity, which the WebView calls on its own JavaScript thread, posts here instead of
     * changing views itself.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The page signalled readiness, so the pending 15-second timeout (message 0) is
            // removed before the WebView is shown; without removeMessages the timeout toast would
            // still appear later.
            if (msg.what == 1) {
                dismissLoadingDialog();
                CertificationActivity.this.handler.removeMessages(0);
                webView.setVisibility(View.VISIBLE);
            } else if(msg.what == 0) {
                dismissLoadingDialog();
                ToastUtil.show(CertificationActivity.this, "");
            }
        }
    };
    private void loadCertificate() {
        showLoading("");
        Log.i("","" + pkValue + ":" + typeValue);
        // On failure the loading dialog is dismissed here; on a successful response it is left to
        // the handler, which dismisses it when message 1 or 0 arrives.
        ApiClient.getInstance().getCertificateInfo(pkValue, typeValue, dataTypeValue, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissLoadingDialog();
                ToastUtil.show(CertificationActivity.this, "");
            }

            @Override
            public void onSuccess(int statusCode, String message, ApiResponse response) {
                CertificateInfoBean certificateInfoBean = (CertificateInfoBean) response;

                // Only a non-empty bean with code 200 loads the page; any other code shows the
                // server's msg, and an empty bean shows a generic toast.
                if (!ResponseUtils.isEmpty(certificateInfoBean)) {
                    if (certificateInfoBean.getCode() == 200) {

                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {

                            }
                        });

                        webView.loadUrl(certificateInfoBean.getDatas().getCertificateUrl());
                        // Registered under the name "android", so page script reaches the
                        // annotated method as android.toActivity(...).
                        webView.addJavascriptInterface(CertificationActivity.this, "android");
                        // Starts the 15 * 1000 = 15000 ms timeout that message 1 cancels.
                        handler.sendEmptyMessageDelayed(0, 15 * 1000);
                    } else {
                        ToastUtil.show(CertificationActivity.this, certificateInfoBean.getMsg());
                    }
                } else {
                    ToastUtil.show(CertificationActivity.this, "");
                }
            }
        });
    }

    @Override
    public void initData() {
        pkValue = getIntent().getIntExtra("pkValue", 0);
        typeValue = getIntent().getIntExtra("type", 0);
        dataTypeValue = getIntent().getIntExtra("dataType", 0);
        Log.i("","" + pkValue + "_" + typeValue);
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webview);

        webView.setVisibility(View.INVISIBLE);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setDisplayZoomControls(false);
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setLoadWithOverviewMode(true);
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        int t = d.densityDpi;
        // Picks a default zoom per screen density: low gets CLOSE, medium and any unlisted density
        // get MEDIUM, and high, xhigh and tv get FAR. For example, a 240 dpi (DENSITY_HIGH) screen
        // gets FAR.
        if (t == DisplayMetrics.DENSITY_HIGH){
            setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else if (t == DisplayMetrics.DENSITY_MEDIUM){
            setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }else if (t == DisplayMetrics.DENSITY_LOW) {
            setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }else if (t == DisplayMetrics.DENSITY_XHIGH){
            setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else if(t == DisplayMetrics.DENSITY_TV){
            setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else{
            setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // This later call replaces the SINGLE_COLUMN layout set above, so NARROW_COLUMNS is the
        // one in effect.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Mixed-content mode exists only from API 21; with NEVER_ALLOW, http subresources on an
        // https page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Runs last so the request starts only after the WebView and its settings are ready, since
        // onSuccess uses webView.
        loadCertificate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; only when there is none does the
        // default handling apply.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from page JavaScript on a WebView thread rather than the main thread, so it only logs
     * and posts message 1. The argument is only logged and shadows the pkValue field.
     */
    @JavascriptInterface
    public void toActivity(String pkValue) {
        Logger.log("" + pkValue);
        handler.sendEmptyMessage(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_look_certification;
    }

    @Override
    public String getTitleText() {
        return "";
    }
}
