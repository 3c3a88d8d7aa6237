/*
 * Runs the follow-up work after uploads on the main thread. Upload results arrive as messages, are
 * written to the task table through DeleteManager, and trigger delayed server polls. A 201 result
 * schedules either a 111 status check after the configured interval or, for failure codes 32 and
 * 33, a 112 re-request. A 111 runs checkStatus with RecrawlCallback, and a 112 runs requestRecrawl
 * with StatusCallback. Those callbacks post retry runnables back onto the shared instance, so the
 * loop continues until the server reports a final state or the failure count passes the limit.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import app.db.DatabaseManager;
import app.db.DeleteManager;
import app.model.DownloadInfo;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DownloadChangedEvent;
import app.model.UploadCompleteEvent;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.DbBean;
import com.nortetor.ip360.utils.SpUtils;
import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Locale;

public class MessageCenter extends Handler {

    /**
     * Shared with the callbacks and retry tasks, which post onto it directly instead of going
     * through getInstance.
     */
    static MessageCenter instance = null;
    private MessageCenter(Looper looper) {
        super(looper);
    }

    public static MessageCenter getInstance(){
        // Bound to the main looper, so handleMessage and every runnable posted here run on the UI
        // thread.
        if(instance==null)instance = new MessageCenter(Looper.getMainLooper());
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        DateFormat formatter = new DateFormat();
        // Timestamp of when this message is handled, written alongside each status change below.
        String pubTime = formatter.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance(Locale.CHINA)).toString();

        switch (msg.what){
            case 101://上传举证
                // arg1 102 marks success, and then obj is a DbBean. Otherwise obj is the task's
                // guid string.
                if(msg.arg1==102){
                    DbBean db = (DbBean)msg.obj;
                    //上传成功
                    DatabaseManager.getInstance().save(db,"IP360_media_detail");
                    // The detail row is saved first, then the task row keyed by the bean's primary
                    // key gets status "0". The error branch writes "3" instead.
                    DeleteManager.getInstance().updateStatusById("0",db.getPkValue(),pubTime);
                    EventBus.getDefault().post(new DownloadChangedEvent());
                }else{
                    //过程中的异常回调信息;此时msg.obj是guid
                    String guid = (String)msg.obj;
                    //update task status,to error
                    DeleteManager.getInstance().updateStatusById("3",guid,pubTime);
                }
                break;
            case 111://查询上传举证
                // arg1 carries the record id and arg2 the retry count, as packed by the 201 branch
                // below.
                checkStatus(msg.arg1,msg.arg2);
                break;
            case 112://重新请求
                // Re-request after a 32 or 33 failure; obj is the DownloadInfo queued by the 201
                // branch.
                DownloadInfo info = (DownloadInfo)msg.obj;
                requestRecrawl(info);
                break;
            case 201://上传结果处理
                // Poll interval in seconds from preferences, default 2. A stored 0 becomes 10, and
                // a value of 2 gives a 2000 ms delay below.
                int interval = (int) SpUtils.getParam(MyApplication.getContext(),"checkEvidenceStatu","requestInterval",2);
                if(interval==0)interval=10;
                DownloadInfo down = (DownloadInfo)msg.obj;
                if(msg.arg1==102){
                    Message uPloadmsg = new Message();
                    // The status check is keyed by record id, which checkStatus uses to reload the
                    // row from the database.
                    uPloadmsg.arg1 = down.getRecordId();
                    uPloadmsg.arg2 = down.getRetryCount();
                    uPloadmsg.what = 111;
                    instance.sendMessageDelayed(uPloadmsg,interval*1000);
                    DeleteManager.getInstance().updateStatusByPath(down.getFilePath(),0,pubTime);
                    EventBus.getDefault().post(new UploadCompleteEvent());
                }else{
                    Message myMessage = new Message();
                    myMessage.obj = down;
                    myMessage.what = 112;

                    // Codes 32 and 33 are retried, after 5 s and 30 s respectively, and the code
                    // itself is stored as the row status. Any other code marks the row 3 with no
                    // retry.
                    if(msg.arg2==32){
                        instance.sendMessageDelayed(myMessage,5 * 1000);
                        DeleteManager.getInstance().updateStatusByPath(down.getFilePath(),msg.arg2,pubTime);
                    }else if(msg.arg2==33) {
                        instance.sendMessageDelayed(myMessage,30 * 1000);
                        DeleteManager.getInstance().updateStatusByPath(down.getFilePath(),msg.arg2,pubTime);
                    }else{
                        DeleteManager.getInstance().updateStatusByPath(down.getFilePath(),3,pubTime);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询举证处理状态
     */
    final void checkStatus(final int id, final int retryCount) {
        // Both settings are reread on every poll, so preference changes apply from the next check.
        // An interval of 0 becomes 10 seconds.
        int interval = (int) SpUtils.getParam(MyApplication.getContext(),"checkEvidenceStatu","requestInterval",2);
        long seconds = interval==0?10: interval;

        int failureNumber = (int) SpUtils.getParam(MyApplication.getContext(),"checkEvidenceStatu","failureNumber",2);
        // A stored failure limit of 0 becomes 3.
        if(failureNumber==0)failureNumber=3;
        final DownloadInfo info = DeleteManager.getInstance().getInfo(id);

        // Read from the database row, which RecrawlCallback increments on each status 3 reply.
        int currentFailureCount = info.getFailureCount();

        // Polling continues while the count is at most the limit. With a limit of 2, counts 0 to 2
        // query again and count 3 switches to manual processing.
        if(currentFailureCount <=failureNumber){
            ApiClient.getInstance().queryRecrawl(id+"",retryCount+"",new RecrawlCallback(MessageCenter.this,id,info,retryCount,seconds));
        }else{
            // Past the limit, asks the server for manual handling. A 200 reply sets process status
            // 3 with a failure count of 0. A failed request writes nothing and schedules no
            // further poll.
            ApiClient.getInstance().requestManualProcess(id+"",failureNumber+"",new ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content, ApiResponse response) {
                    BaseStringBean bean = (BaseStringBean)response;
                    Log.i(bean.getMsg()+"","人工处理结果" + bean.getDatas());

                    if(bean.getCode()==200){
                        DeleteManager.getInstance().updateProcessStatus(id,3,0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * 重新请求举证处理结果
     */
    final void requestRecrawl(DownloadInfo info){
        DateFormat formatter = new DateFormat();
        // A fresh timestamp per request. StatusCallback keeps it, so rows written from the reply
        // carry the time the request was sent.
        String pubTime = formatter.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance(Locale.CHINA)).toString();

        // No failure limit applies on this path; only verificationState in StatusCallback decides
        // whether another request follows.
        ApiClient.getInstance().queryRecrawl(info.getRecordId()+"",info.getRetryCount()+"",new StatusCallback(MessageCenter.this,info,pubTime));
    }
}
