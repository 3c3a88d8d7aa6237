/*
 * Handles each status-poll reply from checkStatus. It unwraps the nested JSON, stores the returned
 * process status, and then either schedules another poll or deletes the local file. The id, retry
 * count and interval captured here are reused unchanged by the next RecrawlRetryTask. The failure
 * count is reloaded from the database by checkStatus each round.
 */
package app.download;

import android.os.Message;
import android.util.Log;

import app.db.DeleteManager;
import app.model.DownloadInfo;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortetor.ip360.bean.PaasWebRecrawlBean;
import com.nortetor.ip360.utils.FileUtils;
import cz.msebera.android.httpclient.Header;

/**
 * 举证请求结果
 * status为2时表示完成，删除文件；否则间隔后再次查询
 */
class RecrawlCallback implements ResponseHandler {
    final MessageCenter center;
    final int id;
    final DownloadInfo info;
    final int retryCount;
    /**
     * Delay in seconds, multiplied by 1000 when the next poll is posted.
     */
    final long intervalSeconds;

    RecrawlCallback(MessageCenter center, final int id, final DownloadInfo info, final int retryCount ,long interval){
        this.center = center;
        this.id = id;
        this.info = info;
        this.retryCount = retryCount;
        this.intervalSeconds = interval;
    }

    @Override
    public void onSuccess(int statusCode, String content, ApiResponse response) {
        PaasWebRecrawlBean bean = (PaasWebRecrawlBean)response;
        if(bean.getCode()==200){
            // The outer bean code and the inner JSON code must both be 200. Any other reply, or a
            // failed request, ends the loop with nothing written.
            JSONObject json = JSON.parseObject(bean.getData());
            int mCode = json.getIntValue("code");
            if (mCode==200) {
                JSONObject mDatas = json.getJSONObject("datas");
                //返回状态2:顺利完成3:处理失败
                int status = mDatas.getIntValue("status");

                // Status 3 counts as a failed attempt. The stored count becomes the loaded count
                // plus one, e.g. 1 becomes 2, and checkStatus compares that against its limit next
                // round.
                if(status == 3) DeleteManager.getInstance().updateProcessStatus(id,status,info.getFailureCount()+1);
                else DeleteManager.getInstance().updateProcessStatus(id,status,info.getFailureCount());

                // Every status other than 2, including 3, schedules another poll, e.g. after 2 s
                // at an interval of 2.
                if(status!=2){
                    Message msg = new Message();
                    msg.arg1 = id;
                    msg.arg2 = retryCount;
                    //未完成时，间隔后再次查询
                    MessageCenter.instance.postDelayed(new RecrawlRetryTask(RecrawlCallback.this),intervalSeconds * 1000);
                }else{
                    //sucess,delete file
                    try {
                        Log.i("",info.getFilePath()+"");
                        // Status 2 ends polling. A deletion error is only logged, and the row
                        // keeps status 2.
                        FileUtils.deleteFile(info.getFilePath());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }
}
