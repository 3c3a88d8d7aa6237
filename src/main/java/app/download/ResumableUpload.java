/*
 * Uploads local files to an OBS bucket through a shared ObsClient, each transfer running on its
 * own new thread so the caller returns at once. There are three modes: a plain single put that
 * deletes the local file afterwards, a PDF put followed by a verification submission to the app
 * API, and tracked uploads of a DownloadInfo record, either as one put or as a checkpointed
 * multipart upload. A tracked upload reports progress and completion through ProgressCallback,
 * then a second thread reads the object's metadata; if the stored size covers the recorded size, a
 * delayed message on UploadHandler queries the verification state and posts the outcome to
 * MessageCenter. Failures mark the record status 3 with a timestamp through DeleteManager. Each
 * method reads only the fields its constructor sets: uploadObject and resumableUpload need the
 * DownloadInfo constructor, putFile needs the second and putPdfAndVerify the third.
 */
package app.download;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.UploadFileRequest;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;

import app.config.AppPaths;
import app.db.DeleteManager;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadInfo;
import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

public class ResumableUpload {
    /**
     * Shared by every worker thread this object starts, including the metadata check that runs
     * after each tracked upload.
     */
    private ObsClient obsClient;
    private String bucketName;


    /**
     * objectKey and filePath are set only by the second constructor, and the pdf and verify fields
     * only by the third; they stay null otherwise.
     */
    private String objectKey;
    private String filePath;
    private String pdfKey;
    private String pdfPath;
    private String verifyKey;
    private String verifyValue;
    private String verifyPart;
    private String verifyExtra;


    /**
     * Holds the thread started by uploadObject or resumableUpload, so cancel can interrupt it;
     * each of those calls replaces the previous reference.
     */
    private Thread uploadThread;

    /**
     * Set to failedStatus (2) when uploadObject fails.
     */
    private int status;
    private DownloadInfo info;
    private ProgressCallback listener;
    private int failedStatus = 2;
    /**
     * Whole kilobytes sent so far, rounded down by integer division: 1536 transferred bytes give
     * 1.
     */
    private long transferredKb;
    /**
     * msgUploadResult goes into msg.what of every MessageCenter message, and arg1 carries
     * argResume (102) or argError (103).
     */
    private int msgUploadResult = 201;
    private int argResume=102;
    private int argError=103;

    /**
     * Set on the worker thread once a put or uploadFile returns without throwing.
     */
    private boolean uploadSucceeded;
    /**
     * Final and assigned in every constructor; delayed messages sent to it run
     * queryVerificationState on the handler's thread.
     */
    private final UploadHandler handler;


    /**
     * 构造函数1
     *
     * @param client
     * @param bucketName
     * @param info
     */
    public ResumableUpload(ObsClient client, String bucketName, DownloadInfo info) {
        // Tracked-upload form: bucket, object key, local path, recorded size and record id all
        // come from info.
        this.obsClient = client;
        this.bucketName = bucketName;
        this.info = info;
        String token =(String)SpUtils.get(MyApplication.getContext(), "IP360_user_key", "token", 0);
        // The no-argument Handler constructor binds to the calling thread's Looper, so each
        // constructor must run on a thread that has one; otherwise Android throws at construction.
        handler = new UploadHandler(this);
    }


    /**
     * 构造函数2(传入文件上传)
     *
     * @param obsClient
     * @param bucketName
     * @param objectKey
     * @param filePath
     */
    public ResumableUpload(ObsClient obsClient, String bucketName, String objectKey, String filePath) {
        // Used with putFile, which uploads filePath under objectKey and then deletes the local
        // file.
        this.obsClient = obsClient;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.filePath = filePath;
        handler = new UploadHandler(this);

    }


    /**
     * 构造函数3(传入pdf验真文件上传，并提交验真)
     * @param obsClient
     * @param bucketName
     * @param pdfKey
     * @param pdfPath
     * @param verifyKey
     * @param verifyValue
     * @param verifyPart
     * @param verifyExtra
     */
    public ResumableUpload(ObsClient obsClient, String bucketName, String pdfKey, String pdfPath, String verifyKey, String verifyValue, String verifyPart, String verifyExtra) {
        // Used with putPdfAndVerify; the four verify values are passed unchanged to
        // submitVerification once the PDF is stored.
        this.obsClient = obsClient;
        this.bucketName = bucketName;
        this.pdfKey = pdfKey;
        this.pdfPath = pdfPath;
        this.verifyKey = verifyKey;
        this.verifyValue = verifyValue;
        this.verifyPart = verifyPart;
        this.verifyExtra = verifyExtra;
        handler = new UploadHandler(this);

    }


    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

    /**
     * 短文件上传
     */
    public void putFile() {
        // Single-request upload without a progress listener; it needs objectKey and filePath from
        // the second constructor.
        final PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, new File(filePath));
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        // The put runs on a new unnamed thread that is not kept in uploadThread, so cancel cannot
        // reach it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    obsClient.putObject(request);
                    // The local file is deleted only after putObject returns normally; on any
                    // exception it stays on disk and the error is only printed, with nothing
                    // reported to the caller.
                    FileUtils.deleteFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /**
     * PDF验真ca文件上传并通知服务器验真
     */
    public void putPdfAndVerify() {
        // Same request shape as putFile, but the local PDF is kept after upload.
        final PutObjectRequest request = new PutObjectRequest(bucketName, pdfKey, new File(pdfPath));
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    obsClient.putObject(request);
                    // handler.post runs the Runnable on the handler's Looper thread, so
                    // submitVerification starts from there rather than from the upload thread. If
                    // putObject throws, no verification is submitted.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submitVerification(verifyKey, verifyValue, verifyPart, verifyExtra);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only interrupts the thread; whether the transfer actually stops is up to the OBS client.
     * resumableUpload treats a resulting 499 or "cancel" error as a cancellation.
     */
    public void cancel() {
        if (uploadThread != null && uploadThread.isAlive()) {
            uploadThread.interrupt();
        }
    }




    public void uploadObject() {
        LogUtils.i("ResuambleUpload--OBS--putObject--testBucket:"+bucketName+"---filePath:"+info.getFilePath());
        // Whole file in one putObject, keyed by the record's object key and content type
        // application/octet-stream.
        final PutObjectRequest request = new PutObjectRequest(bucketName,info.getObjectKey(), new File(info.getFilePath()));
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        request.setProgressListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressStatus status) {
                // The listener receives raw bytes, while the field keeps the same amount in
                // kilobytes.
                long transferredBytes = status.getTransferredBytes();
                transferredKb = transferredBytes / 1024;
                if (listener != null) listener.onProgress(transferredBytes);
            }
        });

        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    obsClient.putObject(request);
                    uploadSucceeded = true;
                    // On success the listener is told before the server-side check, and
                    // verifyUploadedObject then decides whether the verification query is
                    // scheduled.
                    if (listener != null) listener.onComplete();
                    LogUtils.e("djj---uploadsuccess");
                    verifyUploadedObject(bucketName,info.getObjectKey());
                } catch (ObsException e) {
                    String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            Calendar.getInstance(Locale.CHINA)).toString();
                    // Status 3 is written with a 24-hour timestamp taken from a Locale.CHINA
                    // calendar.
                    DeleteManager.getInstance().updateStatus(info.getFilePath(), 3,time);
                    LogUtils.d("ResuambleUpload--OBS--putObject--onFailure--testBucket:"+bucketName+"--ObsException:"+e.toString());
                    status = failedStatus;
                    // On failure the listener is notified through onStart, and the object is still
                    // checked afterwards, so a put that reached the server despite an error can
                    // still lead to the verification query.
                    if (listener != null) listener.onStart();
                    LogUtils.d("ErrorCode："+e.getErrorCode());
                    LogUtils.d("RequestId："+e.getErrorRequestId());
                    LogUtils.d("ResponseCode："+e.getResponseCode());
                    LogUtils.d("ErrorMessage："+e.getErrorMessage());
                    e.printStackTrace();
                    verifyUploadedObject(bucketName,info.getObjectKey());
                }catch (Exception e){
                    String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            Calendar.getInstance(Locale.CHINA)).toString();
                    DeleteManager.getInstance().updateStatus(info.getFilePath(), 3,time);
                    LogUtils.d("ResuambleUpload--OBS--putObject--onFailure--testBucket:"+bucketName+"--Exception:"+e.toString());
                    status = failedStatus;
                    if (listener != null) listener.onStart();
                    LogUtils.d("上传异常："+e.getMessage());
                    e.printStackTrace();
                    verifyUploadedObject(bucketName,info.getObjectKey());
                }
            }
        });
        uploadThread.start();
    }


    /**
     * 上传时断网的状况进行验证是否上传成功
     *
     * @param key 和服务器网关上传时的key
     */
    private void verifyUploadedObject(final String bucketName,final String key) {
        LogUtils.d("上传需要的=="+bucketName+"=="+key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing object or network error throws here and lands in the catch blocks,
                    // which mark the record status 3, even when called from a successful upload
                    // path.
                    ObjectMetadata meta = obsClient.getObjectMetadata(bucketName, key);
                    long size = meta.getContentLength();
                    String con = meta.getContentType();
                    LogUtils.i("headObject---object Size: " + size);
                    LogUtils.i("headObject---object Content Type: " + con);
                    LogUtils.d("info---size="+info.getFileSize());
                    // The recorded size is a string parsed as a long; a bad value throws
                    // NumberFormatException and falls into the generic catch. Example: fileSize
                    // "1048576" with a remote length of 1048576 schedules the query; a remote
                    // length of 524288 does nothing at all, with no status change and no message.
                    if(Long.parseLong(info.getFileSize())<=size){
                        LogUtils.i("ResuambleUpload--OBS--getObjectMetadata--onSuccess--testBucket:"+bucketName+"--myHandler != null:"+(handler != null));
                        if (handler != null) {
                            // Sends message 0 after 5000 ms; UploadHandler ignores the what value
                            // and always queries the state for info's record id.
                            handler.sendEmptyMessageDelayed(0,5000);
                        }
                    }
                } catch (ObsException e) {
                    String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            Calendar.getInstance(Locale.CHINA)).toString();
                    DeleteManager.getInstance().updateStatus(info.getFilePath(), 3,time);
                    LogUtils.i("ResuambleUpload--OBS--getObjectMetadata--onFailure--testBucket:"+bucketName+"--ObsException:"+e.toString());
                    LogUtils.d("ErrorCode:" + e.getErrorCode());
                    LogUtils.d("RequestId:" + e.getErrorRequestId());
                    LogUtils.d("ResponseCode:" + e.getResponseCode());
                    LogUtils.d("ErrorMessage:" + e.getErrorMessage());
                    e.printStackTrace();
                }catch (Exception e){
                    String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            Calendar.getInstance(Locale.CHINA)).toString();
                    DeleteManager.getInstance().updateStatus(info.getFilePath(), 3,time);
                    LogUtils.i("ResuambleUpload--OBS--getObjectMetadata--onFailure--testBucket:"+bucketName+"--Exception:"+e.toString());
                    LogUtils.d("获取文件元信息异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 查询验真状态并发送结果消息
     */
    private void queryVerificationState(final int pkValue) {

        // The record id is sent as its decimal string; an HTTP failure marks the record status 3
        // and sends no MessageCenter message.
        ApiClient.getInstance().getVerificationState(pkValue + "", new ResponseHandler() {
            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error) {
                String time = new DateFormat().format("yyyy-MM-dd HH:mm:ss",
                        Calendar.getInstance(Locale.CHINA)).toString();
                DeleteManager.getInstance().updateStatus(info.getFilePath(), 3,time);
                LogUtils.i("ResuambleUpload createPdf(final int pkValue) onApiResultFailure");
            }

            @Override
            public void onSuccess(int code, String content, ApiResponse response) {
                // The response is cast straight to BaseStringBean, so the handler must be
                // configured to produce that type.
                BaseStringBean baseStringBean = (BaseStringBean) response;
                LogUtils.i("ResuambleUpload createPdf(final int pkValue) onApiResult--BaseStringBean:"+baseStringBean.getDatas());
                if(baseStringBean.getCode()==200){
                    // verificationState is read from the JSON in datas; getIntValue gives 0 when
                    // the key is absent, and 0 matches none of the branches below.
                    int state=JSON.parseObject(baseStringBean.getDatas()).getIntValue("verificationState");
                    // State 1 sends argError with arg2 left at 0; states 2 and 3 first push
                    // progress to the full file size and send argError with arg2 32 or 33; state 4
                    // sends argResume. Any other state sends nothing.
                    if (state==1){
                        Message msg = new Message();
                        msg.what = msgUploadResult;
                        msg.arg1 = argError;
                        msg.obj = info;
                        MessageCenter.getInstance().sendMessage(msg);
                    }
                    else if(state==2){
                        if (listener != null) listener.onProgress(Long.parseLong(info.getFileSize()));
                        Message msg = new Message();
                        msg.what = msgUploadResult;
                        msg.arg1 = argError;
                        msg.arg2 = 32;
                        msg.obj = info;
                        MessageCenter.getInstance().sendMessage(msg);
                    }
                    else if(state==3){
                        if (listener != null) listener.onProgress(Long.parseLong(info.getFileSize()));
                        Message msg = new Message();
                        msg.what = msgUploadResult;
                        msg.arg1 = argError;
                        msg.arg2 = 33;
                        msg.obj = info;
                        MessageCenter.getInstance().sendMessage(msg);
                    }
                    else if (state==4) {
                        Message msg = new Message();
                        msg.what = msgUploadResult;
                        msg.arg1 = argResume;
                        msg.obj = info;
                        MessageCenter.getInstance().sendMessage(msg);
                    }
                }
                else{
                    // Any response code other than 200 sends argError with arg2 0, the same as
                    // state 1.
                    Message msg = new Message();
                    msg.what = msgUploadResult;
                    msg.arg1 = argError;
                    msg.obj = info;
                    MessageCenter.getInstance().sendMessage(msg);
                }
            }
        });
    }


    /**
     * PDF 验真状态提交接口
     */
    private void submitVerification(String key, String value, String part, String extra){
        // Neither callback reports anything to the listener or MessageCenter; the response is only
        // checked for emptiness.
        ApiClient.getInstance().submitVerification(key, value, part, extra, new ResponseHandler() {
            @Override
            public void onSuccess(int code, String content, ApiResponse response) {
                if (!ResponseUtils.isEmpty(response)){
                    BaseStringBean baseStringBean = (BaseStringBean) response;
                    response.getCode();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    // 上传确认后查询验真状态
    private static class UploadHandler extends Handler {
        /**
         * A weak reference, so a message still queued during the 5-second delay does not keep the
         * upload object alive; if it has been collected, the message is dropped.
         */
        private final WeakReference<ResumableUpload> mResumableUploadWeakReference;

        public UploadHandler(ResumableUpload resuambleUpload) {
            mResumableUploadWeakReference = new WeakReference<>(resuambleUpload);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runnables sent with post, as in putPdfAndVerify, run as message callbacks and never
            // reach handleMessage; only sent messages arrive here.
            super.handleMessage(msg);
            // The shared logBuffer grows on every handled message.
            AppPaths.logBuffer.append(" ResuambleUpload MyHandler handleMessage ");
            ResumableUpload resuambleUpload =mResumableUploadWeakReference.get();
            AppPaths.logBuffer.append(" ResuambleUpload MyHandler handleMessage resuambleUpload notnull"+(resuambleUpload!= null));
            if (resuambleUpload != null) {
                AppPaths.logBuffer.append(" ResuambleUpload MyHandler createPdf ");
                LogUtils.i("ResuambleUpload MyHandler createPdf ");
                // info is non-null here because the only messages sent come from
                // verifyUploadedObject, which tracked uploads start.
                resuambleUpload.queryVerificationState(resuambleUpload.info.getRecordId());
            }
        }
    }

    public void resumableUpload() {
        //上传断点的记录文件路径。若不设置，上传过程中将不会生成断点记录文件，且无法启用断点续传功能
        String sampleFilePath = AppPaths.ip360Dir + "/oss_record/";
        LogUtils.d("上传断点记录路径 = "+sampleFilePath);
        File f = new File(sampleFilePath);
        if (!f.exists()) {
            f.mkdirs();
        }

        final UploadFileRequest request = new UploadFileRequest(bucketName, info.getObjectKey(),info.getFilePath());
        // 10 * 1024 * 1024 = 10485760-byte parts, up to 5 uploaded in parallel; a 35 MB file
        // becomes 3 full parts and one 5 MB part.
        request.setPartSize(10*1024*1024);
        request.setTaskNum(5);
        //开启断点续传功能
        request.setEnableCheckpoint(true);
        // The checkpoint name comes from the object key with slashes replaced, so "a/b.mp4"
        // becomes "a_b.mp4.checkpoint". A later call with the same key resumes from that file
        // instead of starting over.
        request.setCheckpointFile(sampleFilePath + info.getObjectKey().replace("/","_") + ".checkpoint");

        request.setProgressListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressStatus status) {
                // As in uploadObject, the listener receives cumulative bytes across all parts.
                long transferredBytes = status.getTransferredBytes();
                status.getTotalBytes();
                transferredKb = transferredBytes / 1024;
                if (listener != null) listener.onProgress(transferredBytes);
            }
        });
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //上传文件
                    obsClient.uploadFile(request);
                    LogUtils.e("djj---success");
                    uploadSucceeded = true;
                    if (listener != null) listener.onComplete();
                    LogUtils.d("djj---" + info.getRecordId() + "上传成功回调rescordid");
                    // Success follows the same path as uploadObject: the listener is told first,
                    // then the server-side size check may schedule the verification query.
                    verifyUploadedObject(bucketName,info.getObjectKey());



                } catch (ObsException e) {
                    String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            Calendar.getInstance(Locale.CHINA)).toString();
                    // Status 3 is written before the cancellation check, so a cancelled upload is
                    // also marked 3 but skips the metadata check.
                    DeleteManager.getInstance().updateStatus(info.getFilePath(), 3,time);
                    LogUtils.e("djj---failure");
                    // 取消上传时不再处理
                    if (e.getResponseCode() == 499 || (null != e.getMessage() && e.getMessage().contains("cancel"))) {
                        return;
                    }
                    LogUtils.d("ErrorCode："+e.getErrorCode());
                    LogUtils.d("RequestId："+e.getErrorRequestId());
                    LogUtils.d("ResponseCode："+e.getResponseCode());
                    LogUtils.d("ErrorMessage："+e.getErrorMessage());
                    e.printStackTrace();
                    verifyUploadedObject(bucketName,info.getObjectKey());
                    LogUtils.d(info.getRecordId() + "上传失败回调rescordid");
                }catch (Exception e){
                    String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            Calendar.getInstance(Locale.CHINA)).toString();
                    DeleteManager.getInstance().updateStatus(info.getFilePath(), 3,time);
                    LogUtils.e("djj---failure");
                    LogUtils.d("上传异常："+e.getMessage());
                    e.printStackTrace();
                    // Non-OBS exceptions are never treated as a cancellation, so the object is
                    // always checked afterwards.
                    verifyUploadedObject(bucketName,info.getObjectKey());
                    LogUtils.d(info.getRecordId() + "上传失败回调rescordid");
                }

            }
        });
        uploadThread.start();

    }


}
