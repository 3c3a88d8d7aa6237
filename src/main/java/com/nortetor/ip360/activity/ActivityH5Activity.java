/*
 * Shows a web page in a WebView, with its URL and title taken from the launching Intent, and lets
 * page JavaScript call back into this activity through a bridge named "android". onCreate stores
 * both extras before calling super.onCreate, and initData then loads the page and installs the
 * bridge. The bridge method routes a logged-out user to login or registration, judged by whether
 * the application holds a token.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;
import app.util.ToastUtil;

@SuppressLint("JavascriptInterface")
public class ActivityH5Activity extends BaseActivity {


    private WebView webView;
    /**
     * Read from the "openUrl" extra, and null when the extra is absent.
     */
    private String pageUrl;
    /**
     * Read from "openTitle", and replaced by the app name when it is empty.
     */
    private String pageTitle;
    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        webView = (WebView) findViewById(R.id.activityh5_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
            webView.loadUrl(pageUrl);
        // Page scripts reach toActivity through window.android.
        webView.addJavascriptInterface(this,"android");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // After any load error, the bundled asset page replaces the failed one.
                webView.loadUrl("file:///android_asset/default.html");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activityh5_activity;
    }

    @Override
    public String getTitleText() {
        return pageTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate, so they are ready if the base setup uses
        // them.
        pageUrl=getIntent().getStringExtra("openUrl");
        pageTitle=getIntent().getStringExtra("openTitle");
        if(StringUtils.isEmpty(pageTitle)){
            pageTitle=getResources().getString(com.umeng.umzid.R.string.app_name);
        }
        super.onCreate(savedInstanceState);
    }
    // Called from page JavaScript through the "android" bridge
    @JavascriptInterface
    public void toActivity(String url,String type){
        // With no token, "active_package" opens login and closes this page; with a token, nothing
        // happens.
        if(url.equals("active_package")){
            if(ResponseUtils.isEmpty(MyApplication.getInstance().getToken())){
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }else if(url.equals("active_register")){
            // Only type "1" is handled, and any other type does nothing.
            if(type.equals("1")){
                if(ResponseUtils.isEmpty(MyApplication.getInstance().getToken())){
                    startActivity(new Intent(this, RegisterActivity.class));
                    finish();
                }else{
                    // A logged-in user stays on this page and sees a toast saying no registration
                    // is needed.
                    ToastUtil.show(this,"您已登录无需注册");
                }
            }

        }
    }
}
