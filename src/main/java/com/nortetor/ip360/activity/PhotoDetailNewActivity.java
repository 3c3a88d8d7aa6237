/*
 * Shows one image in a zoomable PhotoView and, depending on the launching Intent, offers either a
 * download of the image (plus an optional certificate) or a copy of the image into the device
 * camera album. initData reads every extra before initViews uses them, so url must be set by then.
 * initViews picks the right-button action from the "flag" extra: 50006 gives download; otherwise
 * the "save" extra gives save. Downloads run through DownloadUtils, with DownloadCallback results
 * posted back to the main thread, and are recorded through DeleteManager. Saving copies the file
 * on a worker thread, reports through messageHandler and needs the storage permission that
 * onRequestPermissionsResult stores in permissionGranted.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.DownloadUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.view.ConfirmDialog;

import com.bumptech.glide.RequestBuilder;

import app.config.AppPaths;
import app.db.DatabaseManager;
import app.db.DeleteManager;
import app.util.ToastUtil;
import app.model.DownloadInfo;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailNewActivity extends BaseActivity {

    /**
     * Image location from the "url" extra. A value starting with "http" is loaded over the
     * network; any other value goes to Glide as is and, on save, is treated as a local file path.
     */
    private String url;
    private String certUrl;
    /**
     * filePath and certPath are only assigned in downloadAndRecord and keep their values between
     * clicks, so a call that skips a download still records the earlier paths.
     */
    private String filePath;
    private String certPath;

    /**
     * Record key from the "pkValue" extra, 0 when absent, used both for the already-downloaded
     * check and for the status update.
     */
    private int pkValue;
    private String authName;
    private Button rightButton;
    private PhotoView photoView;
    private String location;
    private String time;
    /**
     * Held so that showPermissionDialog does not open a second dialog while one is still showing.
     */
    private ConfirmDialog dialog;
    //是否赋予了写入权限
    private boolean permissionGranted;

    /**
     * Default title, replaced in initData when flag is 50006 and returned by getTitleText.
     */
    private String titleText = "证据预览";

    /**
     * Created on the main thread, so handleMessage runs there. Only what 1 is handled; its obj is
     * the Boolean copy result from saveToAlbum, and both branches close the loading dialog.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Boolean copyResult = (Boolean) msg.obj;
                    if (copyResult) {
                        ToastUtil.show(PhotoDetailNewActivity.this, "保存成功");
                        dismissLoadingDialog();
                    } else {
                        ToastUtil.show(PhotoDetailNewActivity.this, "保存失败");
                        dismissLoadingDialog();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initData() {
        // Only flag 50006 reads pkValue, infoPath and authName. For other flags certUrl and
        // authName stay null and pkValue stays 0.
        if (getIntent().getIntExtra("flag", 0) == 50006) {
            titleText = "存证详情";
            pkValue = getIntent().getIntExtra("pkValue", 0);
            certUrl = getIntent().getStringExtra("infoPath");
            authName = getIntent().getStringExtra("authName");
        }
        // Read for every flag; initViews calls url.startsWith on it, so a launch without this
        // extra fails there.
        url = getIntent().getStringExtra("url");
        Log.e("预览图片", " --- " + url);
        location = getIntent().getStringExtra("fileLocation");
        time = getIntent().getStringExtra("time");
    }

    @Override
    public void initViews() {
        LinearLayout locationParent = (LinearLayout) findViewById(R.id.mPhotoDetailLocationParent);
        LinearLayout timeParent = (LinearLayout) findViewById(R.id.mPhotoDetailTimeParent);
        TextView locationView = (TextView) findViewById(R.id.mPhotoDetailLocation);
        TextView timeView = (TextView) findViewById(R.id.mPhotoDetailTime);
        // The location and time rows are only made visible when their extra is non-empty.
        if (!TextUtils.isEmpty(location)) {
            locationParent.setVisibility(View.VISIBLE);
            locationView.setText(location);
        }
        if (!TextUtils.isEmpty(time)) {
            timeParent.setVisibility(View.VISIBLE);
            timeView.setText(time);
        }
        photoView = (PhotoView) findViewById(R.id.photo_detail);
        rightButton = (Button) findViewById(R.id.btn_title_right);
        // Read again with the same default of 0, so the button choice matches the title chosen in
        // initData.
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 50006) {
            rightButton.setText("下载");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The already-downloaded check runs before any loading dialog is shown, so a
                    // repeat tap only shows a toast.
                    if (isDownloaded(pkValue)) {
                        ToastUtil.show(PhotoDetailNewActivity.this, "文件已下载");
                        return;
                    }
                    downloadAndRecord();
                }
            });
        } else {
            if (getIntent().getBooleanExtra("save", false)) {
                rightButton.setText("保存");
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without the permission, the first tap only requests it. Granting just
                        // sets permissionGranted and does not start the save, so the user must tap
                        // again.
                        if (!permissionGranted) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    101);
                            return;
                        }
                        saveToAlbum(url);

                    }
                });
            }

        }
        // Network URLs are wrapped in a GlideUrl so the request carries a referer header and loads
        // without animation; other values are loaded directly.
        if (url.startsWith("http")) {
            // header部分代码：访问图片资源时带上referer请求头
            LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
            headersBuilder.addHeader("referer", "https://proof-service.example");
            LazyHeaders headers = headersBuilder.build();
            GlideUrl headersUrl = new GlideUrl(url, headers);
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(headersUrl);
            requestBuilder.dontAnimate();
            requestBuilder.into(photoView);
        } else {
            Glide.with(this)
                    .load(url)
                    .into(photoView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_detail;
    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 101 matches the save button's request. An empty grantResults, as when the
        // request is interrupted, changes nothing. A denial opens the dialog that leads to the
        // app's system settings.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        } else if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showPermissionDialog("保存需要开启读写手机存储权限");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the image download, may queue the certificate download behind it, and then writes the
     * database record at once, without waiting for either download. The insert and status update
     * run even when no download was started.
     */
    private void downloadAndRecord() {
        showLoading("下载中...");
        if (!StringUtils.isEmpty(url) && url.contains("?")) {
            // The file name is the text between the last "/" and the last "?". For example,
            // ".../img/a.png?t=1" gives identityDir + "/a.png". With no "?", nothing is
            // downloaded (the loading dialog closes), and filePath keeps its earlier value (null on
            // first use).
            filePath = AppPaths.identityDir + "/" + url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("?"));
            // startDownload returns the download thread, which is handed to downloadAfterThread so
            // that the certificate download is tied to it.
            Thread thread = DownloadUtils.startDownload(url, filePath, new DownloadCallback() {
                @Override
                public void onResult(final int result) {
                    // Result 2 is treated as failure. Without a certificate to follow, a finished image
                    // ends the download here; otherwise the certificate's callback does.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 2) {
                                dismissLoadingDialog();
                                ToastUtil.show(PhotoDetailNewActivity.this, "文件下载失败");
                            } else if (StringUtils.isEmpty(certUrl) || !certUrl.contains("?")) {
                                dismissLoadingDialog();
                                showDownloadCompleteDialog();
                            }
                        }
                    });

                }
            });

            // This test must match the one in the image callback: it decides which callback closes
            // the loading dialog. If the two differ, the dialog may never close or may close
            // twice.
            if (!StringUtils.isEmpty(certUrl) && certUrl.contains("?")) {
                certPath = AppPaths.certificateDir + "/" + certUrl.substring(certUrl.lastIndexOf("/") + 1, certUrl.lastIndexOf("?"));
                Log.e("证书地址", " - " + certPath);

                // Gets the image download thread. The loading dialog is closed and the completion
                // prompt shown from this callback, on the main thread.
                DownloadUtils.downloadAfterThread(certUrl, certPath, thread, new DownloadCallback() {
                    @Override
                    public void onResult(final int result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                // A result other than 1 or 2 closes the dialog without any
                                // message.
                                if (result == 1) {
                                    showDownloadCompleteDialog();
                                } else if (result == 2) {
                                    ToastUtil.show(PhotoDetailNewActivity.this, "证书下载失败");
                                }
                            }
                        });
                    }
                });

            }
        } else {
            dismissLoadingDialog();
        }

        //filePath记录到数据库
        DownloadInfo downloadInfo = new DownloadInfo();
        // Only some fields are set here. insertDownload then takes each value through a getter and
        // passes a literal 0 between the file type and download time arguments.
        downloadInfo.setFilePath(filePath);
        downloadInfo.setCertPath(certPath);
        downloadInfo.setAuthName(authName);
        downloadInfo.setFlag(50006);
        downloadInfo.setType(50006);
        downloadInfo.setStatus(0);
        downloadInfo.setPkValue(pkValue);
        downloadInfo.setFileType("png");


        // Inserts the record through DeleteManager, passing each value from the DownloadInfo built
        // above through its getter.
        DeleteManager.getInstance().insertDownload(downloadInfo.getUrl(),
                downloadInfo.getCertUrl(),
                downloadInfo.getFileName(),
                downloadInfo.getFilePath(),
                downloadInfo.getAuthName(),
                downloadInfo.getPkType(),
                downloadInfo.getCertName(),
                downloadInfo.getCertPathValue(),
                downloadInfo.getFileSize(),
                downloadInfo.getFileTypeValue(), 0,
                downloadInfo.getDownloadTime(),
                downloadInfo.getStatusValue(),
                downloadInfo.getExtra());
        //更新下载状态
        DeleteManager.getInstance().updateStatus("0", pkValue + "", DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance(Locale.CHINA)).toString());
    }

    /**
     * Returns true only when a record exists for pkValue and the path taken from that record's
     * getUrl() names an existing file. A missing record or a null path gives false.
     */
    private boolean isDownloaded(int pkValue) {
        DownloadInfo info = DeleteManager.getInstance().queryByPkValue(pkValue);
        DatabaseManager.getInstance().loadByPkValue(pkValue);
        if (!ResponseUtils.isNull(info)) {
            String filePath = info.getUrl();
            if (filePath != null && FileUtils.fileExists(filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存图片到本地相册
     */
    private void saveToAlbum(String path) {
        // Builds the target directory DCIM/Camera under external storage; the copy keeps the
        // source file name, so ".../a.png" becomes ".../DCIM/Camera/a.png". An existing file with
        // that name stops the save with a toast.
        String album_path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        final File source = new File(path);
        final File target = new File(album_path, source.getName());
        if (target.exists()) {
            ToastUtil.show(this, "文件已存在");
        } else {
            showLoading("正在保存");
            // The copy runs off the main thread and its result is posted as what 1. The media scan
            // broadcast follows whether or not the copy succeeded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Boolean result = FileUtils.copyFile(source, target);
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, result));
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri targetUri = Uri.fromFile(target);
                    scanIntent.setData(targetUri);
                    sendBroadcast(scanIntent);
                }
            }).start();

        }
    }

    /**
     * Confirming opens this app's details page in system settings, where the storage permission
     * can be granted.
     */
    private void showPermissionDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ConfirmDialog(this);
        dialog.setMessage(msg);
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                //  进入权限设置
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * The callers here treat result 2 as failure and, for the certificate download, 1 as success.
     */
    public interface DownloadCallback {
        void onResult(int result);
    }

    /**
     * Confirming opens DownLoadListActivity. Both buttons use the same opaque ARGB color.
     */
    public void showDownloadCompleteDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("下载完成，前往下载列表查看？");
        confirmDialog.setPositiveText("是");
        confirmDialog.setNegativeText("否");
        confirmDialog.setPositiveTextColor(0xff3d79fb);
        confirmDialog.setNegativeTextColor(0xff3d79fb);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(PhotoDetailNewActivity.this, DownLoadListActivity.class);
                startActivity(intent);
            }
        });
        confirmDialog.show();
    }

}
