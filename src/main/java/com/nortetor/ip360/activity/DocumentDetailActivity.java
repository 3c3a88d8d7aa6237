/*
 * Shows the document named by the "url" extra by loading an online document viewer, with that
 * address as its src parameter, inside a WebView that has JavaScript enabled.
 */
package com.nortetor.ip360.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class DocumentDetailActivity extends BaseActivity {
    private WebView webView;


    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview);
        // This client keeps link handling inside this screen; onPageFinished only defers to the
        // default.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps every navigation
                // inside this WebView instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // The extra is appended after src=, so the viewer fetches and renders whatever document
        // address the caller passed.
        webView.loadUrl("https://view.officeapps.live.com/op/view.aspx?src="+url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_detail;
    }

    @Override
    public String getTitleText() {
        return "";
    }
}
