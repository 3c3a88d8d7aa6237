/*
 * Displays a PDF named by the pdfPath extra, either streamed from a URL or read from a local file,
 * and uses pdfTitle as the screen title when present.
 */
package com.nortetor.ip360.activity;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.nortetor.ip360.utils.PdfLoader;
import com.nortetor.ip360.utils.StringUtils;

import app.util.ToastUtil;

import java.io.File;

public class PdfViewActivity extends BaseActivity {

    private PDFView pdfView;
    private String pdfPath;
    private String pdfTitle;

    @Override
    public void initData() {
        pdfPath = getIntent().getStringExtra("pdfPath");
        pdfTitle = getIntent().getStringExtra("pdfTitle");
    }

    @Override
    public void initViews() {
        pdfView = findViewById(R.id.pdfView);
        if (StringUtils.isEmpty(pdfPath)) {
            return;
        }
        // Any path starting with http, which includes https, is treated as a URL; anything else
        // must be an existing local file, otherwise a toast says it is not downloaded and the view
        // stays empty.
        if (pdfPath.startsWith("http")) {
            PdfLoader.getInstance().loadUrl(pdfView, pdfPath);
        } else {
            File file = new File(pdfPath);
            if (file.exists()) {
                PdfLoader.getInstance().loadFile(pdfView, file);
            } else {
                ToastUtil.show(this, "证书未下载");
            }
        }
    }

    @Override
    public String getTitleText() {
        if (!StringUtils.isEmpty(pdfTitle)) {
            return pdfTitle;
        }
        return "查看证书";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdfview;
    }
}
