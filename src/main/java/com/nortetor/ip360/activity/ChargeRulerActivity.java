/*
 * Shows a web page of billing rules, or, for flag 2, a page whose http or https URL comes from the
 * intent. A no-network image appears instead when there is no connection or no usable URL.
 * initData picks the URL and title, and initViews chooses between the image and the WebView and
 * installs a fallback to a bundled page on load errors.
 */
package com.nortetor.ip360.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.StringUtils;

public class ChargeRulerActivity extends BaseActivity{
    private WebView webView;
    private String url;
    private String title = "";
    private ImageView nonetView;
    private int flag;

    @Override
    public void initData() {
        flag = getIntent().getIntExtra("flag", 0);
        // flag 2 takes the caller's "url" extra, which becomes null unless its scheme is http or
        // https; any other flag, including the default 0, uses the fixed billing rules page.
        if (flag == 2) {
            title = "";
            url = getIntent().getStringExtra("url");
            if (!isWebUrl(url)) {
                url = null;
            }
        } else {
            url = "https://billing.example/ip360_mobile/activities/billingRules.html";
        }
    }

    private static boolean isWebUrl(String value) {
        if (value == null) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    @Override
    public void initViews() {


        nonetView = (ImageView) findViewById(R.id.nonet_view);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings setting = webView.getSettings();
        // A URL set to null by initData also lands in this branch, so the no-network image shows
        // instead of a load.
        if (!NetworkUtils.isConnected(this) || StringUtils.isEmpty(url)) {
            nonetView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            setting.setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }
        // Set after loadUrl is called, yet it still receives errors for that load. On an error it
        // turns off the wide viewport and replaces the failed page with the asset default.html.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.getSettings().setUseWideViewPort(false);
                webView.loadUrl("file:///android_asset/default.html");
            }
        });
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_charge_rules;
    }

}
