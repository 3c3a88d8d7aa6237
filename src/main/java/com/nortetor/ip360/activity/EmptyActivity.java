/*
 * Shows the activity_empty layout under a title read from the launching intent's "title" extra; it
 * loads no data and sets up no views.
 */
package com.nortetor.ip360.activity;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class EmptyActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    public String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }
}
