/*
 * Hosts an in-app browser built with AgentWeb. It opens a URL from the launching Intent, or a
 * search results page for a keyword when no URL is given. An editable address bar loads typed
 * addresses from the keyboard's search action, and page progress callbacks keep that bar and the
 * back/forward buttons in step with the page. Toolbar buttons refresh, navigate, close, send the
 * task to the background, or pass the current page's title and URL to WebDetailActivity for
 * capture.
 */
package com.nortetor.ip360.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.just.agentweb.AgentWeb;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.utils.StringUtils;

import app.config.AppPaths;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private TextView urlText;
    private ImageView closeButton;
    private ImageView refreshButton;
    private ImageView backButton;
    private ImageView forwardButton;

    private LinearLayout listLayout;
    private LinearLayout captureLayout;
    private String url;
    private String keyword;
    /**
     * Created by initAgentWeb from initData and used by initViews and every handler, so initData
     * must run before any of them.
     */
    AgentWeb agentWeb;

    private InputMethodManager inputMethodManager;
    /**
     * Copied into AppPaths.sequenceNumber by the list button and reset to 1 in onResume.
     */
    private int searchSource = 1;
    /**
     * Read from the Intent and only forwarded to WebDetailActivity when capturing.
     */
    private long serviceTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void initData() {
        serviceTime = getIntent().getLongExtra("serviceTime", 0);
        url = getIntent().getStringExtra("url");
        // With no URL, the keyword is UTF-8 URL-encoded into a search query, e.g. "a b" becomes
        // wd=a+b.
        if (StringUtils.isEmpty(url)) {
            keyword = getIntent().getStringExtra("keyword");
            try {
                url = "https://www.baidu.com/s?wd=" + URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Registers with AppManager so it can be tracked alongside the app's other activities.
        AppManager.getInstance().addActivity(this);
        initAgentWeb();
    }

    /**
     * Attaches a full-size WebView with the default progress indicator inside ll_webView and
     * starts loading url; go returns the AgentWeb through which later code reaches the WebView.
     */
    private void initAgentWeb() {
        AgentWeb.PreAgentWeb preAgentWeb = AgentWeb.with(WebActivity.this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.ll_webView),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb();
        preAgentWeb.ready();
        agentWeb = preAgentWeb.go(url);

    }

    @Override
    public void initViews() {
        urlText = (TextView) findViewById(R.id.web_tv_url);
        urlText.setText(url);
        urlText.setFocusable(true);
        // A tap enables touch-mode focus and requests it, so the address text can take typed
        // input.
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlText.setFocusableInTouchMode(true);
                urlText.requestFocus();
                urlText.findFocus();
            }
        });
        initUrlInput();

        captureLayout = (LinearLayout) findViewById(R.id.web_quzheng);
        listLayout = (LinearLayout) findViewById(R.id.web_list);
        captureLayout.setOnClickListener(this);
        listLayout.setOnClickListener(this);

        refreshButton = (ImageView) findViewById(R.id.web_refresh);
        backButton = (ImageView) findViewById(R.id.web_back);
        forwardButton = (ImageView) findViewById(R.id.web_front);
        closeButton = (ImageView) findViewById(R.id.web_close);

        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Puts a link's address in the bar as soon as navigation to it begins, and keeps default
        // loading by deferring to the superclass.
        agentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                urlText.setText(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Only at full progress is the bar synced with the final URL and the back/forward buttons
        // set from the history; INVISIBLE keeps their layout space.
        agentWeb.getWebCreator().getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(newProgress==100){
                    urlText.setText(view.getUrl());
                    if(view.canGoBack()){
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                    if(view.canGoForward()){
                        forwardButton.setVisibility(View.VISIBLE);
                    } else {
                        forwardButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Shows the soft keyboard for the address bar 300 ms after setup, from a Timer thread, and
     * loads whatever is typed when the keyboard's search action fires.
     */
    private void initUrlInput() {
        //延迟300ms自动弹出键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager = (InputMethodManager) urlText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(urlText, 0);
            }
        }, 300);
        //监听软键盘按下事件
        urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled: the text is loaded exactly as typed, then the
                // keyboard is hidden. Returning false leaves the event to default handling.
                switch (actionId) {
                    // 如果是"搜索"按钮
                    case EditorInfo.IME_ACTION_SEARCH:
                        // 加载页面
                        agentWeb.getWebCreator().getWebView().loadUrl(urlText.getText().toString().trim());
                        // 隐藏软件盘
                        inputMethodManager.hideSoftInputFromWindow(
                                WebActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.web_refresh:
                agentWeb.getWebCreator().getWebView().reload();
                break;
            // Back visibility is refreshed right after goBack; forward visibility is left to
            // onProgressChanged.
            case R.id.web_back:
                agentWeb.getWebCreator().getWebView().goBack();
                if(agentWeb.getWebCreator().getWebView().canGoBack()){
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.web_front:
                agentWeb.getWebCreator().getWebView().goForward();
                break;
            case R.id.web_close:
                finish();
                break;
            // Drops WebSearchActivity from AppManager, stores searchSource in
            // AppPaths.sequenceNumber, and moves the whole task to the background without
            // finishing this activity.
            case R.id.web_list:
                AppManager.getInstance().removeActivity(WebSearchActivity.class);
                AppPaths.sequenceNumber = searchSource;
                moveTaskToBack(true);
                break;
            // Hands the WebView's current title and URL, plus serviceTime, to WebDetailActivity.
            case R.id.web_quzheng:
                String title = agentWeb.getWebCreator().getWebView().getTitle();
                String pageUrl = agentWeb.getWebCreator().getWebView().getUrl();
                WebDetailActivity.start(this, serviceTime, title, pageUrl);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared sequence number that the list button may have set.
        AppPaths.sequenceNumber = 0;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Resets searchSource and the shared retry counter each time the page returns to the
        // foreground.
        searchSource = 1;
        AppPaths.retryCount = 0;
        super.onResume();
    }
}
