/*
 * Shows a just-recorded video before it is preserved as evidence, and lets the user rename, save,
 * preserve or discard it. initData reads the recording's metadata from the launching Intent.
 * initViews fills the screen, builds one DownloadInfo from that data and hands it straight to a
 * PreserveFlow. Each onResume re-hashes the file on a background thread and records whether the
 * result equals the hash passed in; the preserve button goes ahead only when the file still exists
 * and that check passed. Back and the give-up button both go through a confirmation that cancels
 * the flow and closes the screen.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import app.config.AppPaths;
import app.download.PreserveFlow;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadInfo;
import app.util.Logger;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPreserved extends BaseActivity implements View.OnClickListener{
    private ImageView videoThumb;
    private ImageView backButton;

    private TextView dateView, fileSizeView, timeView;
    private RelativeLayout videoLayout;
    private EditText fileNameEdit;
    private TextView locationView;
    private Button preserveButton,saveButton,giveUpButton;
    private String recordDate,recordTime,fileSize,filePath,location,longLat;
    /**
     * Built once in initViews and shared by every button handler; its file name is overwritten
     * from the edit box before each save or preserve.
     */
    private DownloadInfo evidence;
    private int evidenceType;
    /**
     * Created and started in initViews; the preserve button reuses it to check upload state,
     * rename or retry, and the discard confirmation cancels it.
     */
    private PreserveFlow evidenceManager;
    private String title;
    // 是否第一次聚焦
    private boolean firstFocus = true;
    /**
     * Written by the hashing thread in checkFileHash and read by the preserve button; stays false
     * until a background-computed hash equals hashCode.
     */
    private boolean hashMatches;
    /**
     * Expected file hash taken from the launching Intent and compared against a freshly computed
     * one.
     */
    private String hashCode;
    private ConfirmDialog confirmDialog;
    private int minTime;
    private double fileSizeBytes;
    /**
     * Byte count from the Intent rounded to a whole number, e.g. 1048576.6 becomes 1048577, and
     * stored on the record as a string.
     */
    private long fileSizeRounded;

    /**
     * Works all-or-nothing: if any character of the inserted chunk matches, returning an empty
     * string drops the whole chunk, while null keeps it unchanged, so pasting "my clip" inserts
     * nothing because of the space.
     */
    private InputFilter fileNameFilter = new InputFilter() {
        // 禁止输入 / : * ? " < > | 、空格以及表情等符号
        Pattern pattern = Pattern.compile("[\\/:*?\"<>| ]|"
                + "[\\ud83c\\udc00-\\ud83c\\udfff]|"
                + "[\\ud83d\\udc00-\\ud83d\\udfff]|"
                + "[\\u2600-\\u27ff]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Logger.log(source.toString());
            Logger.log(dest.toString());
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Asks the server to change the stored name of an already uploaded record; both callbacks are
     * empty, so the result is neither shown nor acted on here.
     */
    private void renameRecord(int preserveId , String fileName) {
        ApiClient.getInstance().updateFileName( preserveId,fileName,new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String rawResponse, ApiResponse response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] rawBody, Throwable error) {
            }
        });
    }

    /**
     * True only when something exists at the given path; the preserve button stops with a toast
     * otherwise.
     */
    private boolean fileExists(String url){
        File evidenceFile = new File(url);
        if(evidenceFile.exists()){
            return true;
        }
        return false;
    }

    /**
     * Hashes the file off the main thread, then updates hashMatches; a null hash leaves the
     * previous value untouched. Runs on every onResume, so the check repeats whenever the user
     * comes back to this screen.
     */
    private void checkFileHash(String fileUrl){
        showLoading("正在加载...");
        new Thread(){
            @Override
            public void run() {
                super.run();
                String localHashCode = FileUtils.getFileHash(fileUrl);
                dismissLoadingDialog();
                if(localHashCode!=null){
                    if(!localHashCode.equals(hashCode))
                    {
                        hashMatches = false;
                    } else {
                        hashMatches = true;
                    }
                }
            }
        }.start();
    }

    /**
     * Takes a frame thumbnail of the given kind, then scales and crops it to exactly width by
     * height; OPTIONS_RECYCLE_INPUT frees the intermediate bitmap.
     */
    private Bitmap createThumbnail(String url, int width, int height, int kind) {
        // 创建视频缩略图
        Bitmap b = ThumbnailUtils.createVideoThumbnail(url, kind);
        // 按我们的需求，重设Bitmap大小
        b = ThumbnailUtils.extractThumbnail(b, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return b;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_videopreserved;
    }

    @Override
    public String getTitleText() {
        return "保全详情";
    }

    /**
     * Builds a new dialog on each call; confirming cancels the PreserveFlow started in initViews
     * before closing the screen, and tapping outside dismisses the dialog without action.
     */
    private void showDeleteConfirm(String alertMessage) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(alertMessage);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                evidenceManager.cancel();
                finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void initData() {
        // evidenceType picks the record type code in initViews: 0 gives one code, any other value
        // the other.
        evidenceType = getIntent().getIntExtra("evidenceType",0);
        filePath = getIntent().getStringExtra("filePath");
        recordDate = getIntent().getStringExtra("date");
        location = getIntent().getStringExtra("loc");
        longLat = getIntent().getStringExtra("longlat");
        recordTime = getIntent().getStringExtra("time");
        getIntent().getStringExtra("size");
        title = getIntent().getStringExtra("title");
        minTime = getIntent().getIntExtra("minTime",0);
        fileSizeBytes = getIntent().getDoubleExtra("video_fileSize_B",0);
        hashCode = getIntent().getStringExtra("hashCode");
        fileSizeRounded = Math.round(fileSizeBytes);
        // A missing location, or the literal string "nullnull", is replaced by a readable
        // placeholder.
        if(StringUtils.isEmpty(location) || location.equals("nullnull")){
            location = "无法获取位置信息";
        }
    }

    @Override
    public void initViews() {
        backButton = ((ImageView)findViewById(R.id.btn_title_left));
        // The title bar's left icon is hidden and its text button is reused as Save; the right
        // button becomes Discard.
        backButton.setVisibility(View.GONE);
        saveButton = (Button)findViewById(R.id.btn_title_left_text);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);
        preserveButton = ((Button) findViewById(R.id.btn_preserved));
        preserveButton.setOnClickListener(this);
        giveUpButton = ((Button) findViewById(R.id.btn_title_right));
        giveUpButton.setVisibility(View.VISIBLE);
        giveUpButton.setOnClickListener(this);
        giveUpButton.setText("放弃");
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        videoLayout.setOnClickListener(this);
        videoThumb = (ImageView) findViewById(R.id.iv_video);
        fileNameEdit = (EditText) findViewById(R.id.tv_filename);
        locationView = (TextView) findViewById(R.id.tv_loc);
        dateView = (TextView) findViewById(R.id.tv_date);
        dateView.setText(recordDate);
        fileSizeView = (TextView) findViewById(R.id.tv_filesize);
        timeView = (TextView) findViewById(R.id.tv_time);
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        // Shown as an 80 by 80 micro-kind frame of the recorded file.
        videoThumb.setImageBitmap(createThumbnail(filePath, 80, 80, MediaStore.Video.Thumbnails.MICRO_KIND));
        fileSize = FileSizeUtils.getFileSize(filePath);
        fileNameEdit.setText(title);
        locationView.setText(location);
        fileSizeView.setText(fileSize);
        timeView.setText(recordTime.trim());

        // The record mirrors what is displayed, except that its size is the rounded byte count
        // rather than the formatted fileSize text.
        evidence=new DownloadInfo();
        evidence.setFileName(title);
        evidence.setFilePath(filePath);
        evidence.setFileSize(fileSizeRounded+"");
        evidence.setRecordTime(recordTime.trim());
        // 0 maps to one record type code, any other evidenceType to the other.
        if(evidenceType==0){
            evidence.setType(50003);
        } else {
            evidence.setType(50005);
        }
        evidence.setDate(recordDate);
        evidence.setLocation(location);
        evidence.setPriKey((String)SpUtils.get(this,"RsaInfo","priKey",0));
        evidence.setRsaId((Integer) SpUtils.get(this,"RsaInfo","rsaId",2));
        evidence.setLongLat(longLat);
        evidence.setMinTime(minTime);
        evidence.setHashCode(hashCode);
        // Preservation starts as soon as the screen is built, before the user confirms a name;
        // later handlers either reuse this flow or cancel it.
        evidenceManager = new PreserveFlow(this);
        evidenceManager.preserve(evidence);
        // The cursor stays hidden until the field is tapped, so the screen does not open in edit
        // mode.
        fileNameEdit.setCursorVisible(false);
        fileNameEdit.setOnClickListener(new View.OnClickListener() {
            // 光标位置
            @Override
            public void onClick(View v) {
                fileNameEdit.setCursorVisible(true);
                // On the first tap only, the cursor goes before the last four characters; e.g. the
                // title "clip.mp4" (8 characters) puts it at index 4, just before the extension.
                if (firstFocus) {
                    // 设置光标的位置
                    fileNameEdit.setSelection(title.length()-4);
                }
                firstFocus = false;
            }
        });
        // The character filter applies from the start; the watcher below later adds a length cap
        // next to it.
        fileNameEdit.setFilters(new InputFilter[] {
                fileNameFilter
        });
        fileNameEdit.addTextChangedListener(new TextWatcher() {
            // 文件名设置字符个数限制
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Once the text passes 50 characters, a LengthFilter equal to the current length
                // is installed, so the name cannot grow further; e.g. a paste that reaches 56
                // characters is capped at 56. fileNameFilter is passed again because setFilters
                // replaces the whole array.
                if (arg0.length() > 50) {
                    fileNameEdit
                            .setFilters(new InputFilter[] {
                                    new InputFilter.LengthFilter(arg0
                                            .length()), fileNameFilter });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation to discard the
        // evidence.
        showDeleteConfirm("确认删除本次保全证据？");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_title_right:
                MobclickAgent.onEvent(this, "video_details_giveUp");
                showDeleteConfirm("确认删除本次保全证据？");
                break;
            case R.id.btn_title_left_text: {    // 保存记录
                MobclickAgent.onEvent(this, "video_details_saveRecord");
                // Trims the name and appends .mp4 if it is missing, then hands the record to a new
                // PreserveFlow via startPreserve and closes; an empty name only shows a toast and
                // keeps the screen open.
                String fileTitle = fileNameEdit.getText().toString().trim();
                if(!StringUtils.isEmpty(fileTitle)){
                    if(!fileTitle.endsWith(".mp4")){
                        fileTitle = fileTitle + ".mp4";    //添加文件后缀名
                    }
                    evidence.setFileName(fileTitle);
                    new PreserveFlow(VideoPreserved.this).startPreserve(evidence);
                    finish();
                } else {
                    ToastUtil.show(this,"文件名称不能为空");
                    return;
                }
                break;
            }
            case R.id.btn_preserved:  // 保全证据
                MobclickAgent.onEvent(this, "video_details_evidnecneSvae");
                // Appends a tagged timestamp to the shared log buffer on every preserve tap,
                // before any checks run.
                AppPaths.logBuffer.append("50003 -- click-保全 -- " + System.currentTimeMillis() + " --> ");
                // Checks run in order: file present, hash matched, non-empty name; each failure
                // shows its own toast and stops there.
                if(fileExists(evidence.getFilePath())){
                    if(hashMatches){
                        String fileTitle = fileNameEdit.getText().toString().trim();
                        if(!StringUtils.isEmpty(fileTitle)){
                            if(!fileTitle.endsWith(".mp4")){
                                fileTitle = fileTitle + ".mp4";
                            }
                            evidence.setFileName(fileTitle);
                        } else {
                            ToastUtil.show(this,"文件名称不能为空");
                            return;
                        }
                        // If the flow has not uploaded yet, the record is submitted again with the
                        // new name; if it has, only the server-side name is changed, using the
                        // flow's record id. In both cases retrySave(1) runs afterwards.
                        if(!evidenceManager.isUploaded()){
                            evidenceManager.preserve(evidence);
                        } else{
                            renameRecord(evidenceManager.getRecordId(),fileTitle);
                        }
                        evidenceManager.retrySave(1);
                    }
                    else{
                        ToastUtil.show(this,"文件被非法篡改");
                    }
                } else {
                    ToastUtil.show(this,"文件已被删除");
                }
                break;
            case R.id.rl_video:  // 视频缩略图，点击后
                // Opens the video viewer; recordDate is sent under the key "time", not recordTime.
                Intent intent = new Intent(VideoPreserved.this,VideoDetailActivity.class);
                intent.putExtra("url", filePath);
                intent.putExtra("fileLocation", location);
                intent.putExtra("time", recordDate);
                startActivity(intent);
                break;
            case R.id.tv_filename:
                MobclickAgent.onEvent(this, "video_details_fileName");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode , KeyEvent event) {
        // Adds no key handling of its own and passes every key to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-verifies the file hash whenever the screen becomes visible; it dereferences evidence,
        // so initViews must already have built it.
        checkFileHash(evidence.getFilePath());
    }
}
