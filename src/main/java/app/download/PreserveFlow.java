/*
 * Runs the preservation (evidence-saving) flow for one DownloadInfo record. It persists the record
 * locally, signing it when possible, and registers it with the server through ApiClient. It then
 * checks the account status, shows a payment confirmation, and fetches the expense, after which
 * UploadManager takes over the file upload. The public entry points set the shared mode field and
 * the current record. Dialogs and ResponseHandler callbacks later read both fields to decide
 * whether to retry, finish the activity or delete the local record. Every request goes into one
 * shared handle, which dismissLoading cancels.
 */
package app.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.CameraAty;
import com.nortetor.ip360.activity.LiveRecordImplementationActivity;
import com.nortetor.ip360.activity.PhotoPreAct;
import com.nortetor.ip360.activity.RecordPreAct;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.AccountStatusBean;
import com.nortetor.ip360.bean.ExpenseBean;
import com.nortetor.ip360.bean.UpLoadBean;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import app.db.RecordDao;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadInfo;
import app.util.ToastUtil;
import com.loopj.android.http.RequestHandle;
import cz.msebera.android.httpclient.Header;

/**
 * 保全流程
 */
public class PreserveFlow {

    /**
     * Host of every dialog and toast. Several steps call finish() on it to close the screen once
     * the flow ends. Dialog methods return early while it is finishing.
     */
    private Activity     activity;
    private ConfirmDialog confirmDialog;
    /**
     * Chooses the branch taken in saveLocalRecord, startSave, showRetryDialog and the expense
     * callback. Each entry point sets it before starting. Its default of 0 matches modeSave, so
     * begin() on a fresh instance takes the signing path.
     */
    private int          mode;
    private int          modeSave     = 0;
    private int          modeUpload   = 1;
    private int          modeRetry    = 2;
    private int          modeRetryLater  = 3;
    private int          modeAutoRetry   = 4;
    /**
     * Record shared by all callbacks. Each entry point except retrySave replaces it, so retrySave
     * relies on an earlier call having set it.
     */
    private DownloadInfo downloadInfo;
    /**
     * Built only on the first showLoading call, so later calls keep the first tip text.
     */
    private Dialog       loadingDialog;
    /**
     * Latest network request. dismissLoading cancels it, and each new call overwrites it.
     */
    private RequestHandle request;
    /**
     * Becomes true only when a save call returns code 200. Nothing here resets it.
     */
    private boolean      uploaded;

    public PreserveFlow(Activity activity) {
        this.activity = activity;
    }

    /**
     * 保存记录到本地数据库
     */
    private void saveLocalRecord() {
        // In upload mode the record is written back as is, without computing a signature.
        if (mode == modeUpload) {
            Log.i("djj", "UPLOAD_FILE");
            RecordDao.getInstance().update(downloadInfo);
        } else {
            String pk = downloadInfo.getKey();
            try {// 对文件信息生成签名
            // The signed string is fileName + fileHash + fileTime + content joined with no
            // separator, signed with the record's own key. Any change to one of these fields gives
            // a different signature.
            String sign = FileUtils.sign(downloadInfo.getFileName() + downloadInfo.getFileHash() + downloadInfo.getFileTime() + downloadInfo.getContent(), pk);
            downloadInfo.setSignature(sign);

            RecordDao.getInstance().update(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();

            Log.i("djj", "" + e.getMessage());
            // Not signed (no usable signing key): the record is still kept, unsigned.
            RecordDao.getInstance().update(downloadInfo);
        }
    }
}


/**
 * 支付弹窗
 *
 * @param tips
 * @param payType
 */
private void showPayConfirm(String tips, final int payType) {
    // Creating a dialog on a finishing activity is avoided by returning here.
    if (activity.isFinishing()) {
        return;
    }

    confirmDialog = new ConfirmDialog(activity);

    confirmDialog.setMessage(tips);
    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Only sends an analytics event for the three known record types. Other types skip
            // straight to the network check.
            if (downloadInfo.getType() == 50001) {
                // 点击支付确认按钮  确认支付费用
                MobclickAgent.onEvent(activity, "photo_details_payConfirmation");
            } else if (downloadInfo.getType() == 50003) {
                MobclickAgent.onEvent(activity, "video_details_payConfirmation");
            } else if (downloadInfo.getType() == 50002) {
                MobclickAgent.onEvent(activity, "tape_details_payConfirmation");
            }
            // Without network, the retry dialog reruns the step that matches the current mode
            // instead of calling loadExpense.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                showRetryDialog("网络超时，是否重试？");
            } else {
                loadExpense(downloadInfo.getRecordId(), downloadInfo.getType(), downloadInfo.getMinutes(), payType);
            }
        }
    });

    if (!confirmDialog.isShowing()) {
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(true);
    }
}

/**
 * 询问是否删除该记录
 *
 * @param tips
 */
private void showDeleteConfirm(String tips) {
    // On confirm, the file and its local database row are both removed. An exception from either
    // call is only printed, so a failed file delete also skips the row delete.
    confirmDialog = new ConfirmDialog(activity);

    confirmDialog.setMessage(tips);
    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            try {
                FileUtils.deleteFile(downloadInfo.getFilePath());
                RecordDao.getInstance().delete(downloadInfo.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    if (!confirmDialog.isShowing()) {
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(true);
    }
}

/**
 * 重试
 *
 * @param tips
 */
private void showRetryDialog(String tips) {
    // 设置按钮名称
    String cancelText;
    // Save and upload modes offer "save later", which keeps the record locally. Other modes offer
    // a plain cancel.
    if (mode == modeSave || mode == modeUpload) {
        cancelText = "稍后保全";
    } else {
        cancelText = "取消";
    }

    confirmDialog = new ConfirmDialog(activity);
    confirmDialog.setMessage(tips);
    confirmDialog.setCancelText(cancelText);
    confirmDialog.setConfirmText("重试");
    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

        @Override
        public void onConfirm() {
            // Re-enters the flow by mode: save redoes preserve, upload redoes retrySave(1), retry
            // redoes retryUploadOnly. Any other mode (retry-later, auto-retry) goes to retryUpload
            // with payType 1.
            if (mode == modeSave) {
                preserve(downloadInfo);
            } else if (mode == modeUpload) {
                retrySave(1);
            } else if (mode == modeRetry) {
                retryUploadOnly(downloadInfo);
            } else {
                retryUpload(downloadInfo, 1);
            }
        }
    });
    confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {

        @Override
        public void onCancel() {
            // Cancel stores the record and closes the screen only in save and upload modes. In the
            // other modes the dialog simply closes.
            if (mode == modeSave || mode == modeUpload) {
                // 稍后保全
                saveLocalRecord();
                ToastUtil.showToast(activity, "已进入保存记录等待上传");
                activity.finish();
            }
        }
    });
    if (!confirmDialog.isShowing()) {
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }
}

private void showUploadLaterDialog(String tips) {
    if (activity.isFinishing()) {
        return;
    }

    confirmDialog = new ConfirmDialog(activity);

    confirmDialog.setMessage(tips);
    confirmDialog.setConfirmText("稍后上传");
    confirmDialog.setCancelText("立即上传");

    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            ToastUtil.showNotice(activity, "已添加到上传列表，请在保存记录查看");
            // A false result from markPending closes the screen. A true result leaves it open.
            if (!UploadManager.getInstance().markPending(downloadInfo)) {
                activity.finish();
            }
        }
    });

    confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
        @Override
        public void onCancel() {
            // The cancel button is labelled "upload now", so this branch starts the upload at
            // once.
            if (mode == modeUpload) {
                ToastUtil.showToast(activity, "文件正在上传，请在保存记录查看");
            }

            // Files larger than 10485760 bytes upload only through uploadIfWifi. Smaller ones go
            // through uploadIfAllowed. A false result from either closes the screen and stops
            // here.
            if (downloadInfo.getFileSize() != null && Long.parseLong(downloadInfo.getFileSize()) > 10485760L) {
                if (!UploadManager.getInstance().uploadIfWifi(downloadInfo)) {
                    activity.finish();
                    return;
                }
            } else {
                if (!UploadManager.getInstance().uploadIfAllowed(downloadInfo)) {
                    activity.finish();
                    return;
                }
            }

            // After the upload starts, upload mode leaves the screen. Other modes drop the local
            // row instead.
            if (mode == modeUpload) {
                activity.finish();
            } else {
                RecordDao.getInstance().delete(downloadInfo.getId());
            }
        }
    });

    if (!confirmDialog.isShowing()) {
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }
}

private void showUploadDialog(String tips) {
    if (activity.isFinishing()) {
        return;
    }

    confirmDialog = new ConfirmDialog(activity);

    confirmDialog.setMessage(tips);
    confirmDialog.setConfirmText("上传");

    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Same size split as the upload-later dialog, but here the manager's result is
            // ignored.
            if (downloadInfo.getFileSize() != null && Long.parseLong(downloadInfo.getFileSize()) > 10485760L) {
                UploadManager.getInstance().uploadIfWifi(downloadInfo);
            } else {
                UploadManager.getInstance().uploadIfAllowed(downloadInfo);
            }
            if (mode == modeUpload) {
                activity.finish();
            } else {
                RecordDao.getInstance().delete(downloadInfo.getId());
            }
        }
    });

    if (!confirmDialog.isShowing()) {
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(true);
    }
}

/**
 * Sends the record to the server. Auto-retry runs silently and falls back to local storage. Every
 * other mode shows a loading dialog and reports errors in dialogs or toasts.
 */
private void startSave() {
    // 判断网络是否可用
    if (!NetworkUtils.isNetworkAvailable(activity)) {
        // Auto-retry never prompts the user. With no network the record is simply kept locally for
        // a later attempt.
        if (mode == modeAutoRetry) {
            saveLocalRecord();
        } else {
            showRetryDialog("网络超时，是否重试？");
        }
        return;
    }

    // The signing key and key id are read from preferences on every attempt, so the sent record
    // carries the current pair.
    downloadInfo.setPriKey((String) SpUtils.get(activity, "RsaInfo", "priKey", 0));
    downloadInfo.setRsaId((Integer) SpUtils.get(activity, "RsaInfo", "rsaId", 2));

    // Auto-retry uses saveRecord, which also receives the DownloadInfo itself and no remark, and
    // shows no loading dialog.
    if (mode == modeAutoRetry) {
        String token = MyApplication.getInstance().getToken();
        request = ApiClient.getInstance().saveRecord(downloadInfo, downloadInfo.getFileName(), downloadInfo.getType(), downloadInfo
                .getFileSize(), downloadInfo.getContent(), downloadInfo.getFileHash(), downloadInfo.getFileTime(), downloadInfo.getAddress(), token, downloadInfo
                .getOwner(), downloadInfo.getCreateTime(), new ResponseHandler() {

            @Override
            public void onSuccess(int code, String message, ApiResponse apiResponse) {
                dismissLoading();
                UpLoadBean response = (UpLoadBean) apiResponse;
                if (!ResponseUtils.isNull(response)) {
                    // On code 200 the server's pkValue, fileUrl and bucketName are copied into the
                    // record and stored. Any other code, an empty response or a transport failure
                    // falls back to saveLocalRecord.
                    if (response.getCode() == 200) {
                        uploaded = true;
                        UpLoadBean.Upload upload = response.getDatas();
                        downloadInfo.setPkValue(upload.getPkValue());
                        downloadInfo.setFileUrl(upload.getFileUrl());
                        downloadInfo.setBucketName(upload.getBucketName());
                        RecordDao.getInstance().update(downloadInfo);

                        Toast toast = Toast.makeText(activity, "保存完成", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // 保全失败
                        saveLocalRecord();
                    }
                } else {
                    // 保全失败
                    saveLocalRecord();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // 保全失败
                saveLocalRecord();
            }
        });
    } else {
        showLoading("努力加载中...");

        String token = MyApplication.getInstance().getToken();

        request = ApiClient.getInstance().preserveRecord(downloadInfo.getFileName(), downloadInfo.getType(), downloadInfo.getFileSize(), downloadInfo
                .getContent(), downloadInfo.getFileHash(), downloadInfo.getFileTime(), downloadInfo.getAddress(), token, downloadInfo.getOwner(), downloadInfo
                .getRemark(), downloadInfo.getCreateTime(), new ResponseHandler() {

            @Override
            public void onSuccess(int code, String message, ApiResponse apiResponse) {
                dismissLoading();
                UpLoadBean response = (UpLoadBean) apiResponse;
                if (!ResponseUtils.isNull(response)) {
                    // On success only retry mode moves on, to the pay-and-upload step. Other modes
                    // just keep the server fields in memory.
                    if (response.getCode() == 200) {
                        uploaded = true;
                        UpLoadBean.Upload upload = response.getDatas();
                        downloadInfo.setPkValue(upload.getPkValue());
                        downloadInfo.setFileUrl(upload.getFileUrl());
                        downloadInfo.setBucketName(upload.getBucketName());

                        // retryUpload switches mode to retry-later before checking the account
                        // status.
                        if (mode == modeRetry) {
                            retryUpload(downloadInfo, 1);
                        }
                    } else if (response.getCode() == 502) {
                        showDeleteConfirm("当前文件被篡改，不可保全");
                    } else {
                        ToastUtil.showToast(activity, response.getMsg());
                    }
                } else {
                    ToastUtil.showToast(activity, "请求失败");
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();

                // A transport failure lets the user rerun the step chosen by the current mode.
                showRetryDialog("网络超时，是否重试？");
            }
        });
    }
}

/**
 * 加载支付费用接口，成功后上传
 */
private void loadExpense(int recordId, final int type, int minutes, final int payType) {
    showLoading("正在加载...");
    // Asks the server for the fee of this record. A 200 reply either asks about mobile-data use or
    // hands the file straight to UploadManager.
    request = ApiClient.getInstance().getExpense(recordId, type, minutes, new ResponseHandler() {
        @Override
        public void onSuccess(int arg0, String arg1, ApiResponse apiResponse) {
            dismissLoading();
            ExpenseBean response = (ExpenseBean) apiResponse;
            if (!ResponseUtils.isNull(response)) {
                if (response.getCode() == 200) {
                    //应用上传控制
                    boolean isUpload = (boolean) SpUtils.get(MyApplication.getContext(), "IP360_user_key", "IsWifi", 1);
                    boolean wifiNetwork = NetworkUtils.isWifi(MyApplication.getContext());
                    // The data-usage prompt appears only when mobile upload is not allowed, Wi-Fi
                    // is off and a network is present. Example: allowed=false, wifi=false,
                    // network=true shows a dialog; any other combination uploads directly.
                    boolean netWorkStatus = NetworkUtils.isNetworkAvailable(MyApplication.getContext());

                    //根据是否允许在非wifi情况下上传以及网络状况做下次保全限制
                    if (!isUpload && !wifiNetwork && netWorkStatus) {
                        // payType is passed down from retrySave or retryUpload;
                        // values other than 1 and 2 show nothing.
                        if (payType == 1) {
                            showUploadLaterDialog("保全当前文件需要消耗数据流量" + FileSizeUtils.formatSize(downloadInfo.getFilePath()) + "，是否上传？");
                        } else if (payType == 2) {
                            showUploadDialog("此次上传将消耗数据流量，是否上传？");
                        }

                        //wifi可用时，意味着兼容所有网络，走之前流程直接加入后台队列
                    } else {
                        if (mode == modeUpload) {
                            if (type == 50001) {
                                ToastUtil.showToast(activity, "正在保全");
                            } else {
                                ToastUtil.showToast(activity, "支付成功，正在保全");
                            }
                        }

                        // Same size threshold as the dialogs. The file goes to uploadIfWifi above
                        // 10485760 bytes, otherwise to uploadIfAllowed.
                        if (downloadInfo.getFileSize() != null && Long.parseLong(downloadInfo.getFileSize()) > 10485760L) {
                            UploadManager.getInstance().uploadIfWifi(downloadInfo);
                        } else {
                            UploadManager.getInstance().uploadIfAllowed(downloadInfo);
                        }

                        // In upload mode the capture and preview screens are closed along with
                        // this one. Other modes remove the local row, since the upload queue now
                        // owns the record.
                        if (mode == modeUpload) {
                            AppManager.getInstance().finishActivity(CameraAty.class);
                            AppManager.getInstance().finishActivity(PhotoPreAct.class);
                            AppManager.getInstance().finishActivity(LiveRecordImplementationActivity.class);
                            AppManager.getInstance().finishActivity(RecordPreAct.class);
                            activity.finish();
                        } else {
                            RecordDao.getInstance().delete(downloadInfo.getId());
                        }
                    }

                } else {
                    ToastUtil.showToast(activity, response.getMsg());
                }

            } else {
                ToastUtil.showToast(activity, "保全失败，请点保全按钮重试！");
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            dismissLoading();
            showRetryDialog("网络超时，是否重试？");
        }
    });
}

/**
 * 加载保全文件内容
 * <p>
 * * 避免取证文件大的时候主线程阻塞，开启子线程去读取
 */
private void loadRecordFile(final String filePath) {
    showLoading("正在加载...");
    new Thread() {
        @Override
        public void run() {
            super.run();
            String body = FileUtils.readFile(filePath);
            dismissLoading();
            // Only a non-null body moves on to startSave; otherwise the user is told and the flow
            // stops here.
            if (body != null) {
                downloadInfo.setContent(body);
                // Hands the rest of the flow to the handler message, so startSave does not run on
                // this worker thread.
                handler.sendEmptyMessage(0);
            } else {
                ToastUtil.showToast(activity, "文件已被删除");
            }
        }

    }.start();

}

/**
 * Gets the text for the payment prompt. Failures lead to the retry dialog, and a non-200 code
 * shows the server message.
 */
private void loadAccountStatus(final int payType) {
    // 判断网络是否可用
    if (!NetworkUtils.isNetworkAvailable(activity)) {
        showRetryDialog("网络超时，是否重试？");
        return;
    }

    showLoading("正在加载...");
    request = ApiClient.getInstance().getAccountStatus(downloadInfo.getType(), downloadInfo.getMinutes(), new ResponseHandler() {

        @Override
        public void onSuccess(int arg0, String arg1, ApiResponse apiResponse) {
            dismissLoading();
            AccountStatusBean response = (AccountStatusBean) apiResponse;
            if (!ResponseUtils.isNull(response)) {
                if (response.getCode() == 200) {
                    // The payType given here is carried through showPayConfirm into loadExpense,
                    // where it selects which data-usage dialog appears.
                    showPayConfirm(response.getDatas().getShowText(), payType);
                } else {
                    ToastUtil.showToast(activity, response.getMsg());
                }
            } else {
                ToastUtil.showToast(activity, "请重试");
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            dismissLoading();

            showRetryDialog("网络超时，是否重试？");
        }
    });
}

/**
 * 子线程加载完成保全文件以后，启动保全
 */
private Handler handler = new Handler() {
    // Bound to the thread that built this object. Any message, whatever its what value, starts
    // startSave.
    @Override
    public void handleMessage(Message msg) {
        startSave();
    }
};

/**
 * Reads the file synchronously when content is empty, then stores the record without contacting
 * the server. The record is signed unless mode is upload.
 */
public void begin(DownloadInfo downloadInfo) {
    if (ResponseUtils.isEmpty(downloadInfo.getContent())) {
        String content = FileUtils.readFile(downloadInfo.getFilePath());
        downloadInfo.setContent(content);
    }

    this.downloadInfo = downloadInfo;

    saveLocalRecord();
}

public void showLoading(String tips) {
    if (activity.isFinishing()) {
        return;
    }

    if (loadingDialog == null) {
        loadingDialog = createLoadingDialog(activity, tips);
    }

    // Back cannot cancel the dialog on its own. The key listener handles back by calling
    // dismissLoading, which also cancels the pending request.
    loadingDialog.setCancelable(false);
    if (!loadingDialog.isShowing()) {
        loadingDialog.show();
    }

    loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (loadingDialog.isShowing()) {
                    dismissLoading();
                }
            }
            // Returns false so the back event is not consumed here.
            return false;
        }
    });
}

/**
 * Keeps the current record and enters upload mode. With payType 1, a restricted network leads to
 * the upload-later dialog.
 */
public void retrySave(int payType) {
    mode = modeUpload;
    loadAccountStatus(payType);
    Log.i("====", "保全没成功" + downloadInfo.getFileName());
}

/**
 * Enters retry-later mode for the given record and goes straight to the account-status and payment
 * step, with no save call.
 */
public void retryUpload(DownloadInfo downloadInfo, int payType) {
    mode = modeRetryLater;
    this.downloadInfo = downloadInfo;
    loadAccountStatus(payType);
}

/**
 * Normal first-time path. Mode is set before the null checks, so an early return still leaves mode
 * at save.
 */
public void preserve(DownloadInfo downloadInfo) {
    this.downloadInfo = downloadInfo;
    mode = modeSave;

    if (ResponseUtils.isNull(activity)) {
        return;
    }

    if (ResponseUtils.isNull(downloadInfo)) {
        return;
    }

    if (ResponseUtils.isEmpty(downloadInfo.getContent())) {
        loadRecordFile(downloadInfo.getFilePath());
    } else {
        startSave();
    }
}

/**
 * Registers the record with the server again in retry mode. On a 200 reply, startSave moves on to
 * retryUpload with payType 1.
 */
public void retryUploadOnly(DownloadInfo downloadInfo) {
    mode = modeRetry;
    this.downloadInfo = downloadInfo;

    if (ResponseUtils.isEmpty(downloadInfo.getContent())) {
        loadRecordFile(downloadInfo.getFilePath());
    } else {
        startSave();
    }
}

/**
 * Silent background path: no dialogs, and any failure keeps the record locally.
 */
public void startPreserve(DownloadInfo downloadInfo) {
    mode = modeAutoRetry;
    this.downloadInfo = downloadInfo;

    if (ResponseUtils.isEmpty(downloadInfo.getContent())) {
        loadRecordFile(downloadInfo.getFilePath());
    } else {
        startSave();
    }
}

/**
 * Deletes the local row first, then tells the server to cancel by record id. The response is
 * ignored. The file is deleted on a worker thread so file I/O stays off the caller.
 */
public void cancel() {
    RecordDao.getInstance().delete(downloadInfo.getId());
    request = ApiClient.getInstance().cancelRequest(downloadInfo.getRecordId(), new ResponseHandler() {
        @Override
        public void onSuccess(int i, String s, ApiResponse apiResponse) {
            apiResponse.getCode();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        }
    });
    new Thread() {
        @Override
        public void run() {
            super.run();
            try {
                FileUtils.deleteFile(downloadInfo.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }.start();
}

/**
 * 得到自定义的progressDialog
 *
 * @param context
 * @param msg
 * @return
 */
public Dialog createLoadingDialog(Context context, String msg) {

    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.loading_dialog, null);
    TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
    tipTextView.setText(msg);

    // 创建自定义样式dialog
    Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
    // Cancelable here, but showLoading sets it back to non-cancelable after creating it.
    loadingDialog.setCancelable(true);
    loadingDialog.setContentView(v);
    return loadingDialog;
}

public int getRecordId() {
    return downloadInfo.getRecordId();
}

/**
 * Besides hiding the dialog, this cancels the last stored request. The success and failure
 * callbacks call it on entry.
 */
public void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
    }
    if (request != null) {
        request.cancel(true);
    }
}

/**
 * True once any save call in this instance has returned code 200.
 */
public boolean isUploaded() {
    return uploaded;
}
}
