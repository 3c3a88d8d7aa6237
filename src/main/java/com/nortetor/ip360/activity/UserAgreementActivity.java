/*
 * Shows an agreement page in a WebView with JavaScript enabled. The page is the "agreementUrl"
 * extra when it is non-empty and a built-in default otherwise. An optional "title" extra replaces
 * the screen title, and the back key steps through the page history before leaving.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.StringUtils;

public class UserAgreementActivity extends BaseActivity {
    //WebView放置页面
    private WebView webView;
    //标题
    private String title;
    //网址
    private String agreementUrl = "https://agreement.example/mobile/activities/ServiceAgreement.html";

    @Override
    public int getLayoutId() {
        return R.layout.activity_useragreement;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // An empty or missing extra falls back to the default address.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("agreementUrl"))) {
            agreementUrl = getIntent().getStringExtra("agreementUrl");
        } else {
            agreementUrl = "https://agreement.example/mobile/activities/ServiceAgreement.html";
        }
    }

    @Override
    public void initViews() {

        // With no title extra, the empty title from getTitleText stays.
        if (!StringUtils.isEmpty(title)) {
            setTitleText(title);
        }
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(agreementUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }


    //返回键交给网页处理
    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the screen only when there is none left.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

}
