/*
 * Handles replies to requestRecrawl. The process status is stored, and verificationState then
 * picks the row status and whether to ask again. States 2 and 3 record 32 or 33 and post a retry
 * runnable that calls requestRecrawl after 5 seconds. State 1 records 3 and stops. State 4 records
 * 0, posts UploadCompleteEvent and deletes the local file.
 */
package app.download;

import android.util.Log;

import app.db.DeleteManager;
import app.model.DownloadInfo;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.UploadCompleteEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortetor.ip360.bean.PaasWebRecrawlBean;
import com.nortetor.ip360.utils.FileUtils;
import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;

/**
* 二次申请举证请求结果
* verificationState为2或3时5秒后重新请求;为4时表示完成，删除文件
*/
class StatusCallback implements ResponseHandler {

    final DownloadInfo info;
    final MessageCenter center;
    /**
     * Taken when the request was sent and reused for every status write from this reply.
     */
    final String time ;
    StatusCallback(MessageCenter center,final DownloadInfo info ,String time){
        this.info = info;
        this.center = center;
        this.time = time;
    }

    @Override
    public void onSuccess(int statusCode, String content, ApiResponse response) {
        PaasWebRecrawlBean bean = (PaasWebRecrawlBean)response;
        // Non-200 outer or inner codes, unlisted verificationState values and failed requests all
        // stop the loop without a retry.
        if(bean.getCode()==200){
            JSONObject json = JSON.parseObject(bean.getData());
            int mCode = json.getIntValue("code");
            if (mCode==200) {
                JSONObject mDatas = json.getJSONObject("datas");
                //返回状态
                int status = mDatas.getIntValue("status");
                //核查当前状态
                int verificationState = mDatas.getIntValue("verificationState");

                // The failure count is passed through unchanged, so this path never moves a row
                // toward the manual-processing limit in checkStatus.
                DeleteManager.getInstance().updateProcessStatus(info.getRecordId(),status,info.getFailureCount());

                if(verificationState==1){
                    DeleteManager.getInstance().updateStatusByPath(info.getFilePath(),3,time);
                }else if(verificationState==2){
                    DeleteManager.getInstance().updateStatusByPath(info.getFilePath(),32,time);
                    // Each retry builds a new StatusCallback through requestRecrawl, with a new
                    // timestamp but the same DownloadInfo.
                    MessageCenter.instance.postDelayed(new StatusRetryTask(StatusCallback.this, verificationState), 5 * 1000);
                }else if(verificationState==3){
                    //wait then request
                    DeleteManager.getInstance().updateStatusByPath(info.getFilePath(),33,time);
                    // State 3 also retries after 5 seconds here, while the 201 branch in
                    // MessageCenter waits 30 seconds for code 33.
                    MessageCenter.instance.postDelayed(new StatusRetryTaskTwo(StatusCallback.this, verificationState), 5 * 1000);
                }else if(verificationState==4){
                    DeleteManager.getInstance().updateStatusByPath(info.getFilePath(),0,time);
                    EventBus.getDefault().post(new UploadCompleteEvent());
                    //delete file
                    try {
                        Log.i("",info.getFilePath()+"");
                        // A deletion error is only logged; the row has already been set to 0.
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
