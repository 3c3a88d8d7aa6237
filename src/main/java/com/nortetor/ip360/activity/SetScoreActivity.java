/*
 * Shows a rating page: with a network connection it loads a fixed web page into a WebView with
 * JavaScript enabled, and without one it hides the WebView and shows an offline background image
 * in its place.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.NetworkUtils;

public class SetScoreActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout backgroundLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setsore;
    }

    @Override
    public String getTitleText() {
        return "评分";
    }

    @Override
    public void initViews() {
        backgroundLayout = findViewById(R.id.ll_background);
        webView = findViewById(R.id.webview);

        // The network is checked only here, so whichever state is shown stays until initViews runs
        // again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            backgroundLayout.setBackgroundResource(R.drawable.nonet);
            webView.setVisibility(View.GONE);
        } else {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl("http://www.pc6.com/az/416354.html");
        }

    }

    @Override
    public void initData() {

    }

}
