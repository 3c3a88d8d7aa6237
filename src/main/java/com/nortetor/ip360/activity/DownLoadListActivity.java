/*
 * Shows the saved download records in a list, opens a bottom popup when a record with status 0 is
 * tapped, and from that popup previews the file, opens its certificate PDF or deletes the record.
 * initData builds the popup and the document MIME table, and initViews loads the list and
 * registers a ContentObserver that reloads it whenever the provider reports a change. onClick acts
 * on the record that showPopup stored in selectedItem. Deleting removes the media file, the
 * database row, the in-memory entry and the certificate PDF, then posts a DownloadChangedEvent;
 * the observer is unregistered in onDestroy.
 */
package com.nortetor.ip360.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.DbBean;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.utils.FileUtils;

import app.adapter.DownloadListAdapter;
import app.config.AppPaths;
import app.model.DownloadChangedEvent;
import app.db.DatabaseManager;
import app.db.DeleteManager;
import app.util.ToastUtil;
import app.model.DownloadInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownLoadListActivity extends BaseActivity implements View.OnClickListener{

    private ListView downloadListView;
    /**
     * Both initViews and onChange set this field and pass the same list to the adapter, so item
     * click positions index the list the adapter is showing.
     */
    private List<DownloadInfo> downloadList;
    private DownloadListAdapter adapter;

    private View popupView;
    private PopupWindow popupWindow;
    private LayoutInflater layoutInflater;
    private LinearLayout emptyView;

    /**
     * Keys are lowercase extensions and HashMap lookup is case-sensitive, so a format of "PDF"
     * finds no entry here.
     */
    private Map<String, String> mimeTypes = new HashMap<String, String>();
    private DownloadObserver downloadObserver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_downloadlist;
    }

    @Override
    public String getTitleText() {
        return "下载记录";
    }

    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);
        // Inflated once with no parent and reused every time the popup is shown; all five
        // clickable views route to this activity's onClick.
        popupView = layoutInflater.inflate(R.layout.popup_uploadlist, null);

        TextView previewText = popupView.findViewById(R.id.popup_uploadlist_title);
        TextView certificateText = popupView.findViewById(R.id.popup_uploadlist_upload);
        TextView deleteText = popupView.findViewById(R.id.popup_uploadlist_delete);
        TextView cancelText = popupView.findViewById(R.id.popup_uploadlist_cancel);
        View cancelArea = popupView.findViewById(R.id.popup_uploadlist_cancelview);

        // The two full-width spaces make each two-character label four full-width characters wide,
        // the same as 查看证书.
        previewText.setText("预"+'　'+'　'+"览");
        certificateText.setText("查看证书");
        deleteText.setText("删"+'　'+'　'+"除");
        cancelText.setText("取"+'　'+'　'+"消");

        previewText.setOnClickListener(this);
        certificateText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        cancelArea.setOnClickListener(this);

        // The viewer type of each document format (ResponseUtils.isDocument) for 预览.
        mimeTypes.put("pdf", "application/pdf");
        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put("xls", "application/vnd.ms-excel");
        mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.put("txt", "text/plain");

        // The popup fills the window in both directions; showPopup places it with Gravity.BOTTOM.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // On API 21 and up this sets PopupWindow's private mLayoutInScreen flag by reflection; if
        // the field is missing or inaccessible, the exception is only printed and the popup keeps
        // its default layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Field mLayoutInScreen;
            try {
                mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void initViews() {
        downloadListView = findViewById(R.id.activity_downloadlist_lv);
        emptyView = findViewById(R.id.kong_view);

        downloadList = DeleteManager.getInstance().getDownloadLogs();

        // 列表删除相邻的重复项
        String previousUrl = "";
        // Only a record whose URL equals the one kept just before it is dropped, so URLs A, A, B,
        // A become A, B, A.
        for (Iterator ite = downloadList.iterator(); ite.hasNext(); ) {
            DownloadInfo info = (DownloadInfo) ite.next();
            if (previousUrl.equals(info.getUrl())) {
                ite.remove();
            } else {
                previousUrl = info.getUrl();
            }
        }



        // The same size check is repeated in onChange, so the empty view follows every reload.
        if (downloadList.size()>0){
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter = new DownloadListAdapter(this, downloadList);
        downloadListView.setAdapter(adapter);

        //观察者
        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.parse("content://"+ AppPaths.packageName +".MyContentProvider/updownloadlog/down");
        // The Handler binds to the main looper here, so onChange can touch views. Passing true
        // also reports changes on URIs below .../down. It is unregistered in onDestroy.
        downloadObserver = new DownLoadListActivity.DownloadObserver(new Handler());
        resolver.registerContentObserver(uri,true,downloadObserver);

        //点击动作
        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records with status 0 open the popup; a tap on any other status does
                // nothing.
                if (downloadList.get(position).getStatus() == 0) {
                    showPopup(downloadList.get(position));
                }
            }
        });

    }

    /**
     * A non-static inner class, so onChange can reach the activity's adapter, list and empty view;
     * it runs on the thread of the Handler given to it.
     */
    public class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //观察者刷新
            downloadList = DeleteManager.getInstance().getDownloadLogs();
            adapter.setData(downloadList);
            if (downloadList.size()>0){
                emptyView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set only by showPopup and read by every popup button handler, so it holds the record tapped
     * most recently; it stays set after the popup is dismissed.
     */
    private DownloadInfo selectedItem ;
    private void showPopup(DownloadInfo dp) {
        this.selectedItem = dp;
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_uploadlist_title://预览


                DownloadInfo info = selectedItem;
                String format = info.getFileFormat();
                // The format is tested in the order image, video, audio, document, and the first
                // true test wins; a format that matches none of them only dismisses the popup.
                if (ResponseUtils.isImage(format)) {
                    Intent intent2 = new Intent(DownLoadListActivity.this, PhotoDetailNewActivity.class);
                    // The three detail screens all receive the same url, fileLocation and time
                    // extras.
                    intent2.putExtra("url",info.getUrl());
                    intent2.putExtra("fileLocation", info.getFileLocation());
                    intent2.putExtra("time", info.getTime());
                    startActivity(intent2);
                } else if (ResponseUtils.isVideo(format)) {
                    Intent intent2 = new Intent(DownLoadListActivity.this, VideoDetailActivity.class);
                    intent2.putExtra("url",info.getUrl());
                    intent2.putExtra("fileLocation", info.getFileLocation());
                    intent2.putExtra("time", info.getTime());
                    startActivity(intent2);
                } else if (ResponseUtils.isAudio(format)) {
                    Intent intent2 = new Intent(DownLoadListActivity.this, RecordDetailActivity.class);
                    intent2.putExtra("url",info.getUrl());
                    intent2.putExtra("fileLocation", info.getFileLocation());
                    intent2.putExtra("time", info.getTime());
                    startActivity(intent2);
                } else if (ResponseUtils.isDocument(format)) {
                    // Null for a document format missing from mimeTypes; then no viewer is
                    // started, no message is shown, and the popup is simply dismissed.
                    String mime = getMimeType(format);
                    // Each document format has its MIME type (mimeTypes). Where no app can view
                    // it, EvidenceViewNoneActivity says so.
                    if (mime != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The viewer is given the stored URL, not fileLocation, as its data URI.
                        intent.setDataAndType(Uri.parse(info.getUrl()), mime);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            startActivity(new Intent(DownLoadListActivity.this, EvidenceViewNoneActivity.class));
                        }
                    }
                }


                popupWindow.dismiss();
                break;
            case R.id.popup_uploadlist_upload://查看证书

                Intent intent;
                intent = new Intent(DownLoadListActivity.this, PdfViewActivity.class);
                String path = selectedItem.getPdfPath();
                // An empty path (as StringUtils.isEmpty judges it) shows a toast instead of
                // opening PdfViewActivity; the popup is dismissed in both cases.
                if (StringUtils.isEmpty(path)) {
                    ToastUtil.show(this,"证书未下载");
                } else {
                    intent.putExtra("pdfPath", path);
                    startActivity(intent);
                }

                popupWindow.dismiss();
                break;
            case R.id.popup_uploadlist_delete://删除

                // The record is removed first while selectedItem still holds its PDF path, and the
                // PDF file is deleted only when a path is recorded.
                deleteDownload(selectedItem.getId()); // 删除下载列表,数据
                if (!StringUtils.isEmpty(selectedItem.getPdfPath())) {
                    deletePdfFile(selectedItem.getPdfPath()); // 删除pdf文件
                }

                popupWindow.dismiss();
                break;

            case R.id.popup_uploadlist_cancelview:   //取消
            case R.id.popup_uploadlist_cancel:   //取消
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops the resolver from calling onChange, which touches the
        // adapter and views, after destruction, and drops its reference to this inner-class
        // observer and so to the activity.
        getContentResolver().unregisterContentObserver(downloadObserver);
        super.onDestroy();
    }

    //删除下载
    private void deleteDownload(int id) {
        // The bean's resourceUrl is treated as a file path and deleted; an empty bean or a null
        // URL skips the file step, and a failing delete is only printed, so the row and the memory
        // entry are still removed.
        DbBean dbBean = DatabaseManager.getInstance().queryById(id);
        if (!ResponseUtils.isEmpty(dbBean)&& dbBean.getResourceUrl() != null) {
            String filePath = dbBean.getResourceUrl();
            try {
                FileUtils.deleteFile(filePath);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        //删除数据库
        DatabaseManager.getInstance().delete("IP360_media_detail",id);
        //删除内存
        DeleteManager.getInstance().deleteById(""+id);
        // Posted last, after the file, the row and the memory entry have been removed.
        EventBus.getDefault().post(new DownloadChangedEvent());
    }

    //删除pdf文件
    private void deletePdfFile(String path){
        File filepdf = new File(path);
        if(filepdf.exists()){
            // The boolean result of delete is not checked, so a file that cannot be deleted stays
            // without any message.
            filepdf.delete();
        }
    }

    private String getMimeType(String format) {
        // Returns the mapped type for a listed extension, e.g. "docx" gives the wordprocessingml
        // type, and null for anything else, e.g. "mp4".
        if (mimeTypes.containsKey(format)) {
            return mimeTypes.get(format);
        } else {
            return null;
        }
    }

}
