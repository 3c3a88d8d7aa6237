/*
 * Starts file uploads to an OBS endpoint under the app's base URL and records each attempt's
 * status in the task table through DeleteManager. The entry points differ in three ways: whether
 * they honour the Wi-Fi-only preference, whether they use a single put or a resumable upload, and
 * which id they key the task by. Started tasks are kept in uploadTasks, so cancelAll can cancel
 * them and setListener can attach a progress callback. The last two methods start one-off uploads
 * that are not tracked.
 */
package app.download;

import app.db.DeleteManager;
import app.http.HttpUtil;
import app.model.DownloadInfo;
import app.util.ToastUtil;
import com.blankj.utilcode.util.LogUtils;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class UploadManager {
    private static UploadManager instance;
    /**
     * Keyed by record id in uploadIfAllowed and uploadIfWifi, but by row id in uploadFile,
     * uploadBySize and uploadLargeFile. setListener must be given the same key. Putting a key
     * again replaces the earlier task.
     */
    private HashMap<Integer, ResumableUpload> uploadTasks = new HashMap<>();
    private HashMap<Integer, ProgressCallback> uploadListeners = new HashMap<>();
    private ObsClient obsClient;
    private ResumableUpload currentTask;

    /**
     * Synchronized, so concurrent first calls build only one client.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    private UploadManager() {
        // One client is shared by all uploads: 60 s socket and connect timeouts, at most 5
        // connections and 2 retries on error, against the base URL plus /obs.
        ObsConfiguration config = new ObsConfiguration();
        config.setEndPoint(HttpUtil.getBaseUrl() + "/obs");
        config.setSocketTimeout(60 * 1000);
        config.setConnectionTimeout(60 * 1000);
        config.setMaxConnections(5);
        config.setMaxErrorRetry(2);
        obsClient = new ObsClient("", "", config);
        LogUtils.i("[UploadManager] endpoint: " + HttpUtil.getBaseUrl() + "/obs, keyId: YOUR_ACCESS_KEY_ID");
    }

    public void cancelAll(){
        // Cancels each tracked task but leaves its entry in the map.
        if (uploadTasks!=null && uploadTasks.size() > 0 ) {
            for (Map.Entry<Integer, ResumableUpload> entry : uploadTasks.entrySet()) {
                entry.getValue().cancel();
            }
        }
    }

    /**
     * 设置仅wifi上传且未连接wifi时不上传，只更新数据库
     */
    public boolean uploadIfAllowed(DownloadInfo mInfo) {
        LogUtils.d(mInfo.getDisplayName()+"=="+mInfo.getFilePath());
        ResumableUpload task = new ResumableUpload(obsClient, "", mInfo);

        boolean isWifi = (boolean) SpUtils.getParam(MyApplication.getContext(), "IP360_user_key", "IsWifi", 1);
        // The upload is blocked only when Wi-Fi-only is set and Wi-Fi is not connected; then the
        // row is saved with status 1 and false is returned. Otherwise a single put starts, the row
        // is saved with status 2, and true is returned.
        if (isWifi&&!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
            //上传操作束手，数据库中重置
            DeleteManager.getInstance().saveUploadInfo(mInfo.getFilePath(), mInfo.getDirPath(), mInfo.getFileSize(), mInfo.getFileName(),mInfo.getRecordId(), mInfo.getDisplayName(), 1, mInfo.getRetryCount());
            return false;
        } else {
            //上传文件
            task.uploadObject();
            uploadTasks.put(mInfo.getRecordId(), task);
            //正在上传...
            DeleteManager.getInstance().saveUploadInfo(mInfo.getFilePath(), mInfo.getDirPath(), mInfo.getFileSize(), mInfo.getFileName(),mInfo.getRecordId(), mInfo.getDisplayName(), 2, mInfo.getRetryCount());
            return  true;
        }
    }

    public void uploadFile(DownloadInfo mInfo) {
        LogUtils.d(mInfo.getDisplayName()+"=="+mInfo.getFilePath());
        boolean isWifi = (boolean) SpUtils.getParam(MyApplication.getContext(), "IP360_user_key", "IsWifi", 1);
        // Here a blocked upload only shows a toast; no row is written and no task is stored.
        if (isWifi&&!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
            ToastUtil.show(MyApplication.getContext(), "您已设置仅在wifi下保全，请连接wifi或更改设置");
        } else {
            ResumableUpload task = new ResumableUpload(obsClient, "", mInfo);
            //上传文件
            task.uploadObject();
            uploadTasks.put(mInfo.getId(), task);
            //上传中
            DeleteManager.getInstance().updateStatusById("2", mInfo.getId()+"", null);
        }
    }

    public void uploadBySize(DownloadInfo mInfo) {
        LogUtils.d(mInfo.getDisplayName()+"=="+mInfo.getFilePath());
        ResumableUpload task = new ResumableUpload(obsClient, "", mInfo);
        // Files over 10*1024*1024 = 10,485,760 bytes use a resumable upload, and a null size uses
        // a single put. A non-numeric size makes parseLong throw. This method does no Wi-Fi check
        // and writes no status.
        if(mInfo.getFileSize()!=null && Long.parseLong(mInfo.getFileSize())>10*1024*1024){
            //断点上传文件
            task.resumableUpload();
        }else{
            task.uploadObject();
        }
        uploadTasks.put(mInfo.getId(), task);
    }

    /**
     * Saves the row with status 1 without uploading and always returns false, matching the blocked
     * result of uploadIfAllowed and uploadIfWifi.
     */
    public boolean markPending(DownloadInfo mInfo){
        //上传操作束手，数据库中重置
        DeleteManager.getInstance().saveUploadInfo(mInfo.getFilePath(), mInfo.getDirPath(), mInfo.getFileSize(), mInfo.getFileName(),mInfo.getRecordId(), mInfo.getDisplayName(), 1, mInfo.getRetryCount());
        return false;
    }

    public boolean uploadLargeFile(DownloadInfo mInfo) {
        // Always resumable and ignores the Wi-Fi setting; currentTask then holds this newest task.
        currentTask = new ResumableUpload(obsClient, "", mInfo);
        //断点上传文件
        currentTask.resumableUpload();
        uploadTasks.put(mInfo.getId(), currentTask);
        //上传中
        DeleteManager.getInstance().updateStatusById("2", mInfo.getId()+"", null);
        return true;
    }

    public boolean uploadIfWifi(DownloadInfo mInfo) {
        boolean isWifi = (boolean) SpUtils.getParam(MyApplication.getContext(), "IP360_user_key", "IsWifi", 1);
        // Same Wi-Fi gate and status 1 or 2 writes as uploadIfAllowed, but the upload is
        // resumable.
        if (isWifi&&!NetworkUtils.isWifiConnected(MyApplication.getContext())) {
            //wifi限制
            DeleteManager.getInstance().saveUploadInfo(mInfo.getFilePath(), mInfo.getDirPath(), mInfo.getFileSize(), mInfo.getFileName(),mInfo.getRecordId(), mInfo.getDisplayName(), 1, mInfo.getRetryCount());
            return false;
        } else {
            currentTask = new ResumableUpload(obsClient, "", mInfo);
            //断点上传文件
            currentTask.resumableUpload();
            uploadTasks.put(mInfo.getRecordId(), currentTask);
            //上传中
            DeleteManager.getInstance().saveUploadInfo(mInfo.getFilePath(), mInfo.getDirPath(), mInfo.getFileSize(), mInfo.getFileName(),mInfo.getRecordId(), mInfo.getDisplayName(), 2, mInfo.getRetryCount());
            return true;
        }

    }

    public void setListener(int taskId, ProgressCallback listener) {
        ResumableUpload task = uploadTasks.get(taskId);
        ProgressCallback oldListener = uploadListeners.get(taskId);

        // Nothing is stored when no task exists under taskId, so the listener must be set after
        // the upload has started.
        if (task != null) {
            task.setListener(listener);
            uploadListeners.put(taskId, listener);
        }
    }

    public void uploadFile(String key,String type,String origin,String createTime,String path,String truth){
        // Started without being stored in uploadTasks, so cancelAll and setListener cannot reach
        // it.
        ResumableUpload task = new ResumableUpload(obsClient,"",key,type,origin,createTime,path,truth);
        task.putPdfAndVerify();
    }

    public void uploadContent(String key,String content){
        // Also untracked; puts the given content under key.
        ResumableUpload task = new ResumableUpload(obsClient,"",key,content);
        task.putFile();
    }

}
