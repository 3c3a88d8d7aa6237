/*
 * Shows the activity_evidenceview_none layout under the fixed 证据查看 title; DownLoadListActivity
 * opens it when starting a document viewer throws.
 */
package com.nortetor.ip360.activity;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class EvidenceViewNoneActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_evidenceview_none;
    }

    @Override
    public String getTitleText() {
        return "证据查看";
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }
}
