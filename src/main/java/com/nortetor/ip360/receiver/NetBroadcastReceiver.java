/*
 * Resumes unfinished transfers when connectivity changes. On a connectivity broadcast it reads the
 * network type and the stored IsWifi preference, and when they allow it, restarts pending
 * downloads and uploads read from the database. After each restart it notifies the content
 * provider's down or up log URI so that observers refresh. Downloads go through DownloadManager,
 * and uploads go through UploadManager, which chooses a large-file or plain upload by the recorded
 * size.
 */
package com.nortetor.ip360.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.SpUtils;

import app.config.AppPaths;
import app.db.DeleteManager;
import app.model.DownloadInfo;
import app.download.DownloadManager;
import app.download.UploadManager;

import java.util.List;

public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int type = NetworkUtils.getNetworkType(context);
            // IsWifi is read from the IP360_user_key preferences and cast to boolean. It only
            // matters when the type is 0, because type 1 resumes transfers regardless of it.
            boolean isWifi = (boolean) SpUtils.get(MyApplication.getInstance(), "IP360_user_key", "IsWifi", 1);

            // 网络类型为 1，或未开启 IsWifi 且网络类型为 0 时，恢复下载和上传任务
            if (type == 1 || (!isWifi && type == 0)) {
                //状态不为 0 的下载任务
                List<DownloadInfo> dbDownInfosNotCompeted = DeleteManager.getInstance().queryDownloads();
                for (int i = 0; i < dbDownInfosNotCompeted.size(); i++) {
                    // Every download with a non-zero status is restarted and status 0 entries are
                    // skipped, so nothing restarts when the query returns an empty list or only
                    // status 0 entries.
                    if (dbDownInfosNotCompeted.get(i).getStatus() != 0) {
                        DownloadManager.getInstance(context).startDownloadWithNotice(dbDownInfosNotCompeted.get(i));
                        // One change notification is sent for each restarted download, so N
                        // restarts fire N notifications on the same down URI.
                        context.getContentResolver()
                                .notifyChange(Uri.parse("content://" + AppPaths.packageName + ".MyContentProvider/updownloadlog/down")
                                        , null);
                    }
                }

                //状态为 1、2、3 的上传任务
                List<DownloadInfo> dbUpInfosNotCompeted = DeleteManager.getInstance().queryUploads();
                for (int i = 0; i < dbUpInfosNotCompeted.size(); i++) {
                    // Only statuses 1, 2 and 3 are resumed; an upload with any other status is
                    // left untouched.
                    if (dbUpInfosNotCompeted.get(i).getStatus() == 3
                            || dbUpInfosNotCompeted.get(i).getStatus() == 2
                            || dbUpInfosNotCompeted.get(i).getStatus() == 1) {

                        // A size string above 10 * 1048576 = 10485760 bytes goes through
                        // uploadLargeFile. A smaller or null size goes through uploadFile. A
                        // non-numeric size throws NumberFormatException and ends the loop.
                        if (dbUpInfosNotCompeted.get(i).getFileSize() != null && Long.parseLong(dbUpInfosNotCompeted.get(i).getFileSize()) > (10 * 1048576)) {
                            UploadManager.getInstance().uploadLargeFile(dbUpInfosNotCompeted.get(i));
                        } else {
                            UploadManager.getInstance().uploadFile(dbUpInfosNotCompeted.get(i));

                        }
                        // Sent after each resumed upload, on the up log URI, matching the per-task
                        // notification used for downloads.
                        context.getContentResolver()
                                .notifyChange(Uri.parse("content://" + AppPaths.packageName + ".MyContentProvider/updownloadlog/up")
                                        , null);
                    }
                }
            }
        }
    }
}
