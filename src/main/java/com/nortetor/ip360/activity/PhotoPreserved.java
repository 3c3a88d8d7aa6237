/*
 * Shows a captured photo that is waiting to be preserved, builds its DownloadInfo record from the
 * launching Intent's extras, and drives a PreserveFlow for that record. initViews reads the fields
 * that initData fills, and it starts a preserve straight away. Each onResume rehashes the file on
 * a background thread and stores the outcome in hashMatches. The preserve button checks
 * hashMatches and whether the file exists before it re-preserves or renames the record and calls
 * retrySave. Save hands the record to a fresh PreserveFlow and closes the screen; delete and back
 * both ask for confirmation, then remove the local record and cancel the flow.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import app.download.PreserveFlow;
import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadInfo;
import app.db.RecordDao;
import app.util.Logger;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class PhotoPreserved extends BaseActivity implements View.OnClickListener {

    private android.widget.TextView tvLocation, tvDate, tvFileSize;
    private ConfirmDialog confirmDialog;
    private android.widget.Button btnPreserved, btnTitleLeftText, btnTitleRight;
    private android.widget.EditText etFileName;
    private android.widget.ImageView btnTitleLeft, ivPhoto;
    private String filePath, fileTitle, fileSizeText, fileDate, fileLocation, fileLongLat;//文件名称、大小、证据保全创建日期
    private String fileHashCode;
    /**
     * Created in initViews; its isUploaded and getRecordId decide whether the preserve button
     * re-preserves the record or only renames the uploaded one.
     */
    private PreserveFlow preservedManager;
    /**
     * True until the first tap on the name field, so only that tap moves the cursor in front of
     * the extension.
     */
    private boolean firstFocus = true;
    private double fileSizeBytes;//文件大小 Byte
    /**
     * fileSizeBytes rounded to whole bytes, stored as text in the record's size.
     */
    private long fileSizeRounded;
    /**
     * Written by the hashing thread started in onResume; it stays false until a computed hash
     * equals fileHashCode, and until then the preserve button refuses.
     */
    private boolean hashMatches;//文件hash值是否与原值一致
    private DownloadInfo evidence;//保全信息实体类

    @Override
    public int getLayoutId() {
        return R.layout.activity_photopreserved;
    }

    @Override
    public void initData() {

        filePath = getIntent().getStringExtra("path");
        fileTitle = getIntent().getStringExtra("title");
        fileSizeText = getIntent().getStringExtra("size");
        fileDate = getIntent().getStringExtra("date");
        fileLocation = getIntent().getStringExtra("loc");
        fileLongLat = getIntent().getStringExtra("longlat");
        // Defaults to 0 when the extra is absent, which gives a record size of "0".
        fileSizeBytes = getIntent().getDoubleExtra("fileSize_B", 0);//文件大小  单位为B
        fileHashCode = getIntent().getStringExtra("hashCode");

        // Math.round on a double returns a long; for example 2048.6 becomes 2049.
        fileSizeRounded = Math.round(fileSizeBytes);

        // The literal "nullnull" is treated like an empty location; either one is replaced by the
        // placeholder text that tvLocation shows and the record stores.
        if (StringUtils.isEmpty(fileLocation) || fileLocation.equals("nullnull")) {
            fileLocation = "无法获取位置信息";
        }

    }

    @Override
    public String getTitleText() {
        return "保全详情";
    }

    @Override
    public void initViews() {

        // The left title slot swaps its icon for a text button that saves the record and closes
        // the screen.
        btnTitleLeft = (ImageView) findViewById(R.id.btn_title_left);
        btnTitleLeft.setVisibility(View.GONE);
        btnTitleLeftText = (Button) findViewById(R.id.btn_title_left_text);
        btnTitleLeftText.setVisibility(View.VISIBLE);
        btnTitleLeftText.setText("保存");
        btnTitleLeftText.setOnClickListener(this);//保存记录
        btnTitleRight = (Button) findViewById(R.id.btn_title_right);
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setText("删除");
        btnPreserved = (Button) findViewById(R.id.btn_preserved);
        etFileName = (EditText) findViewById(R.id.tv_filename);
        etFileName.setOnClickListener(this);
        etFileName.setText(fileTitle);
        tvLocation = (TextView) findViewById(R.id.tv_loc);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setText(fileDate);
        tvFileSize = (TextView) findViewById(R.id.tv_filesize);
        tvFileSize.setText(fileSizeText);

        btnTitleRight.setOnClickListener(this);
        btnPreserved.setOnClickListener(this);

        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        ivPhoto.setOnClickListener(this);

        //动态设置图片高度为screenHeight/3
        android.widget.LinearLayout.LayoutParams para = (android.widget.LinearLayout.LayoutParams) ivPhoto.getLayoutParams();
        // Sizes the photo to a third of the screen height, so a 1920 px screen gives 640 px; the
        // cast requires the ImageView's parent to be a LinearLayout.
        para.height = (ScreenUtils.getScreenHeight(this)) / 3;
        ivPhoto.setLayoutParams(para);

        Glide.with(this).load(filePath).into(ivPhoto);

        tvLocation.setText(fileLocation);
        evidence = new DownloadInfo();
        evidence.setFileName(fileTitle);
        evidence.setFilePath(filePath);
        evidence.setFileUrl(null);
        // Size is stored as the rounded byte count in text form, for example "2049".
        evidence.setFileSize(fileSizeRounded + "");

        evidence.setFileType(50001);//文件类型

        evidence.setCreateTime(fileDate);
        evidence.setLocation(fileLocation);
        // Key material is read from the "RsaInfo" preferences and attached to the record.
        evidence.setPrivateKey((String) SpUtils.get(this, "RsaInfo", "priKey", 0));
        evidence.setRsaId((Integer) SpUtils.get(this, "RsaInfo", "rsaId", 2));

        //保存数据至预保全实体类中
        evidence.setLongLat(fileLongLat);
        evidence.setStatus(1);
        evidence.setHashCode(fileHashCode);

        preservedManager = new PreserveFlow(PhotoPreserved.this);
        // Preservation starts as soon as the screen is built, before the user edits the name; a
        // later tap on preserve either re-preserves under the new name or renames the uploaded
        // record.
        preservedManager.preserve(evidence);

        etFileName.setCursorVisible(false);//隐藏光标
        //点击时调用
        etFileName.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etFileName.setCursorVisible(true);// 再次点击显示光标
                if (firstFocus) {
                    // Places the cursor four characters before the end, just ahead of a
                    // four-character extension such as ".jpg"; for "IMG1.jpg" that is index 4.
                    etFileName.setSelection(fileTitle.length() - 4);//将光标设置到 .jpg 前
                }
                firstFocus = false;
            }
        });

        //限制文件名称输入内容
        etFileName.setFilters(new InputFilter[]{nameFilter});

        //输入框输入时调用
        etFileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text passes 50 characters, a LengthFilter at the current length is
                // installed alongside nameFilter, so for 51 characters the cap becomes 51; shorter
                // text later leaves the last cap in place.
                if (s.length() > 50) {//超过50个字时限制为当前长度
                    etFileName.setFilters(
                            new InputFilter[]{new InputFilter.LengthFilter(s.length()), nameFilter}
                    );
                }
            }
        });

    }

    /**
     * 限制文件名称输入内容
     */
    private InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Logger.log(source.toString());
            Logger.log(dest.toString());//输入框 原字符
            // Rejects the whole inserted chunk if it contains any of these path characters or a
            // space, or any character in the listed ranges: returning "" drops the insertion and
            // null keeps it. Pasting "a b" therefore inserts nothing.
            String positivePattern = "[\\/:*?\"<>| ]";//过滤 空格 特殊符号
            String elsePattern = "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]";//过滤 emojis表情
            String patternStr = positivePattern + "|" + elsePattern;

            // The pattern is compiled again on every insertion.
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(patternStr);
            java.util.regex.Matcher m = p.matcher(source.toString());
            if (m.find()) {//满足筛选条件
                return "";
            } else {
                return null;
            }
        }
    };

    @Override
    public void onClick(android.view.View v) {

        switch (v.getId()) {

            case R.id.btn_preserved:
                MobclickAgent.onEvent(PhotoPreserved.this, "photo_details_evidnecneSvae");

                // Appends a click marker with the current millisecond time to the shared log
                // buffer.
                AppPaths.logBuffer.append("50001 -- click-保全 -- " + System.currentTimeMillis() + " --> ");
                // The file must still exist and its latest hash must match before the name is
                // taken.
                if (fileExists(evidence.getFilePath())) {

                    if (hashMatches) {

                        // Trimmed name: if it is empty, a toast is shown and the method returns;
                        // any name without ".jpg" gets it appended, so "photo" becomes "photo.jpg"
                        // and "photo.png" becomes "photo.png.jpg".
                        String currentFileName = etFileName.getText().toString().trim();
                        if (!StringUtils.isEmpty(currentFileName)) {
                            if (!currentFileName.endsWith(".jpg")) {
                                currentFileName += ".jpg";
                            }
                        } else {
                            ToastUtil.show(PhotoPreserved.this, "文件名称不能为空");
                            return;
                        }
                        evidence.setFileName(currentFileName);

                        // If the earlier preserve has not finished uploading, the record is
                        // preserved again with the new name; otherwise only the server-side name
                        // of the uploaded record changes.
                        if (!preservedManager.isUploaded()) {
                            preservedManager.preserve(evidence);
                        } else {
                            renameRecord(preservedManager.getRecordId(), currentFileName);
                        }

                        // Runs on both paths, after the name is settled.
                        preservedManager.retrySave(1);
                    } else {
                        ToastUtil.show(PhotoPreserved.this, "文件被非法篡改");
                    }

                } else {
                    ToastUtil.show(PhotoPreserved.this, "文件已被删除");
                }


                break;
            case R.id.tv_filename:

                MobclickAgent.onEvent(PhotoPreserved.this, "photo_details_fileName");

                break;

            case R.id.iv_photo:

                // Opens the full photo view with the same path, location and date shown here.
                Intent intent = new Intent(this, PhotoDetailNewActivity.class);
                intent.putExtra("url", filePath);
                intent.putExtra("fileLocation", fileLocation);
                intent.putExtra("time", fileDate);
                startActivity(intent);
                break;

            case R.id.btn_title_right:

                MobclickAgent.onEvent(PhotoPreserved.this, "photo_details_giveUp");

                showDeleteDialog("确认删除本次保全证据？");
                break;

            case R.id.btn_title_left_text:

                MobclickAgent.onEvent(PhotoPreserved.this, "photo_details_saveRecord");

                // Same name normalization as the preserve button.
                String currentFileName = etFileName.getText().toString().trim();
                if (!StringUtils.isEmpty(currentFileName)) {
                    if (!currentFileName.endsWith(".jpg")) {
                        currentFileName += ".jpg";
                    }
                } else {
                    ToastUtil.show(PhotoPreserved.this, "文件名称不能为空");
                    return;
                }
                evidence.setFileName(currentFileName);

                // Save uses a new PreserveFlow rather than preservedManager, then closes the
                // screen without waiting for it.
                new PreserveFlow(this).startPreserve(evidence);

                this.finish();//关闭本界面
                break;

        }
    }


    /**
     * Sends the new name for the given record id to the server; both callbacks are empty, so the
     * result is neither shown nor retried.
     */
    private void renameRecord(int recordId, String currentFileName) {
        ApiClient.getInstance().updateFileName(recordId, currentFileName, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, ApiResponse response) {

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return 文件存在时返回true
     */
    private boolean fileExists(String filePath) {

        // Checks existence only; content changes are caught separately through hashMatches.
        File file = new File(filePath);
        if (file.exists()) {

            return true;
        }

        return false;
    }

    /**
     * 根据文件路径计算文件的hash值，并与原hash值比较
     *
     * @param filePath 文件路径
     */
    private void checkFileHash(final String filePath) {

        // The loading dialog is shown on the calling thread, while hashing the whole file runs on
        // a worker thread.
        showLoading("正在加载...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                String hashCode = FileUtils.getFileHash(filePath);

                dismissLoadingDialog();

                // A null hash leaves hashMatches at its previous value; otherwise it becomes
                // whether the new hash equals the one passed in the Intent.
                if (hashCode != null) {

                    if (!hashCode.equals(fileHashCode)) {
                        hashMatches = false;
                    } else {
                        hashMatches = true;
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the full photo view recomputes the hash.
        checkFileHash(evidence.getFilePath());
    }

    @Override
    public void onBackPressed() {

        // Back goes through the delete confirmation instead of simply closing.
        showDeleteDialog("确认删除本次保全证据？");

    }

    //确认删除本次保全
    private void showDeleteDialog(String title) {

        confirmDialog = new ConfirmDialog(PhotoPreserved.this);
        confirmDialog.setTitle(title);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {

                // Deletes the local record under its current file name, which is already the
                // edited name if preserve or save set it.
                RecordDao.getInstance().delete(evidence.getFileName());

                preservedManager.cancel();

                PhotoPreserved.this.finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            // Tapping outside dismisses the dialog without deleting anything.
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }
}
