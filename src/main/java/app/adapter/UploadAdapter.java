/*
 * Feeds a list view of upload records: getView binds each DownloadInfo in dataList into a recycled
 * row, and it picks the group title, progress, retry and detail controls from the record's status
 * code. Retry clicks pass through a Wi-Fi preference check and network checks, and then through
 * dialogs, before reaching UploadManager. The adapter keeps shared selection state (selectMode,
 * selectedList, selectableList, allSelected). setSelectable or enterSelectMode set this state up,
 * and onCheckedChanged keeps it current and reports to a SelectionListener. Clicking a status-4
 * row opens a full-screen popup whose actions either hand off to the hosting PhotoListActivity or
 * delete the record after a confirmation.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.PhotoListActivity;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.DensityUtils;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.NetworkUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.view.SpeedView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.db.DeleteManager;
import app.db.RecordDao;
import app.download.PreserveFlow;
import app.download.ProgressCallback;
import app.download.UploadManager;
import app.util.Logger;
import app.model.DownloadInfo;

/**
 * 功能：上传列表Adapter
 */

public class UploadAdapter extends BaseAdapter implements View.OnClickListener, OnCheckedChangeListener {
    /**
     * The list passed to the constructor, held by reference and not copied; setData clears and
     * refills this same object, so the caller's list changes with it.
     */
    private List<DownloadInfo> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Singleton used in getView to register a per-resource progress callback for rows with status
     * 2.
     */
    private UploadManager uploadManager = UploadManager.getInstance();
    private View popupView;
    /**
     * Only the most recent popup is kept; the popup's button handler dismisses whatever popup this
     * field points to when it runs.
     */
    private PopupWindow popupWindow;
    private View.OnClickListener popupClickListener;
    private ConfirmDialog dialog;
    /**
     * Records whose checkbox is ticked; contains and remove look entries up by DownloadInfo
     * equality.
     */
    private List<DownloadInfo> selectedList = new ArrayList<>();
    /**
     * Status-4 records collected by setSelectable; its size is the target that makes allSelected
     * true in onCheckedChanged.
     */
    private List<DownloadInfo> selectableList = new ArrayList<>();
    private boolean selectMode;
    private boolean allSelected;
    //  uploadType :  证据类型（拍照 录像 录音），用于统计事件
    private int uploadType;
    /**
     * Shown in the group title of the status 1/2/3/32/33 group in place of a count of rows;
     * replaced by setData.
     */
    private int totalCount;
    private SelectionListener selectionListener;

    /**
     * The context is cast to Activity here, so a non-Activity context throws ClassCastException
     * during construction; the PreserveFlow built here is not stored.
     */
    public UploadAdapter(Context context, List<DownloadInfo> upList, int uploadType, int totalCount) {
        this.context = context;
        this.uploadType = uploadType;
        this.totalCount = totalCount;
        new PreserveFlow((Activity) context);
        inflater = LayoutInflater.from(context);
        dataList = upList;

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Binds one row: reuse or build the holder, refresh position tags, set the group title, pick
     * the controls by status, set the file-type icon and colour, then wire selection or popup
     * clicks.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are inflated only when there is no recycled row; the ViewHolder caches the
        // findViewById lookups in the row's tag for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_upload2, null);
            holder.size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_fileName);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.probar);
            holder.retry = (ImageView) convertView.findViewById(R.id.btn_upload_download_again);
            holder.speedView = (SpeedView) convertView.findViewById(R.id.tv_status);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.rl_progress);
            holder.detail = (ImageView) convertView.findViewById(R.id.tv_upload_detail);
            holder.itemLine = (LinearLayout) convertView.findViewById(R.id.ll_item_updownload_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choice);
            holder.colorView = convertView.findViewById(R.id.right_color_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position tags let shared listeners (this adapter for detail, onCheckedChanged for the
        // checkbox, the row click) map a view back to a dataList index; they are reset on every
        // bind because recycled rows move between positions.
        holder.detail.setTag(position);
        holder.detail.setOnClickListener(this);
        holder.itemLine.setTag(position);
        // The old listener is removed before bindItemActions calls setChecked; otherwise restoring
        // a recycled checkbox's state would fire onCheckedChanged and add or remove the wrong
        // record in selectedList.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setTag(position);
        final DownloadInfo info = dataList.get(position);

        holder.fileName.setText(info.getFileName());
        // 每组的第一项显示分组标题
        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);

            // The first row heads the status 1/2/3/32/33 group with totalCount; status 4 has no
            // header, and any other status shows the number of rows from here to the end.
            if (info.getStatus() == 1 || info.getStatus() == 2 || info.getStatus() == 3 || info.getStatus() == 32
                    || info.getStatus() == 33) {
                holder.title.setText("" + totalCount + ")");
            } else if (info.getStatus() == 4) {
                holder.title.setVisibility(View.GONE);
                holder.title.setText("");
            } else {
                holder.title.setText("" + (dataList.size() - position) + ")");
            }

        } else if (position > 0) {
            // A later row gets a header only where its group starts, meaning the previous row is
            // outside the status 1/2/3/32/33 group.
            if (info.getStatus() == 1 || info.getStatus() == 2 || info.getStatus() == 3 || info.getStatus() == 32
                    || info.getStatus() == 33) {
                if (dataList.get(position - 1).getStatus() == 1 || dataList.get(position - 1).getStatus() == 2
                        || dataList.get(position - 1).getStatus() == 3 || dataList.get(position - 1).getStatus() == 32
                        || dataList.get(position - 1).getStatus() == 33) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText("" + totalCount + ")");
                }
            } else if (info.getStatus() == 4) {
                holder.title.setVisibility(View.GONE);
            } else if (info.getStatus() == 0) {
                // Status-0 rows form their own group; the header count is dataList.size() −
                // position, which is the number of rows from here to the end.
                if (dataList.get(position - 1).getStatus() == 0) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText("" + (dataList.size() - position) + ")");
                }
            } else {
                holder.title.setVisibility(View.GONE);
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // The size string must be numeric, because Long.parseLong throws NumberFormatException
        // otherwise; a null size leaves the recycled row's old size text.
        if (info.getFileSize() != null) {
            Long size = Long.parseLong(info.getFileSize());
            holder.size.setText(FileSizeUtils.formatSize(size));
        }
        switch (info.getStatus()) {
            case 33:
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.retry.setVisibility(View.INVISIBLE);
                holder.detail.setVisibility(View.GONE);

                holder.desc.setVisibility(View.GONE);
                if (!ResponseUtils.isEmpty(info.getFileSize())) {
                    String vfile = info.getFileSize();
                    // Both the progress bar's max and its value are in kilobytes: a size of
                    // "3145728" bytes gives a max of 3072, and the bar is drawn full for this
                    // status.
                    holder.progressBar.setMax((int) (Long.parseLong(vfile) / 1024));
                    holder.progressBar.setProgress((int) (Long.parseLong(vfile) / 1024));
                    // SpeedView gets the size in bytes together with the bar's max in kilobytes.
                    holder.speedView.updateProgress(Long.parseLong(vfile), holder.progressBar.getMax());

                }

                break;
            case 32:
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.retry.setVisibility(View.INVISIBLE);
                holder.detail.setVisibility(View.GONE);
                holder.desc.setVisibility(View.GONE);
                if (!ResponseUtils.isEmpty(info.getFileSize())) {
                    String vfile = info.getFileSize();
                    // Same kilobyte scaling as status 33, with the bar filled to max, but
                    // SpeedView is not updated here.
                    holder.progressBar.setMax((int) (Long.parseLong(vfile) / 1024));
                    holder.progressBar.setProgress((int) (Long.parseLong(vfile) / 1024));
                }
                break;

            case 2:
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.retry.setVisibility(View.INVISIBLE);
                holder.detail.setVisibility(View.GONE);
                holder.desc.setVisibility(View.GONE);
                if (!ResponseUtils.isEmpty(info.getFileSize())) {
                    String vfile = info.getFileSize();
                    // Only the max is set here; the current value comes from the progress callback
                    // registered below.
                    holder.progressBar.setMax((int) (Long.parseLong(vfile) / 1024));
                    Logger.log(info.getFileSize() + "" + info.getProgress());
                }
                // The callback is keyed by resourceId and registered on every bind, so the newest
                // bind's holder receives the updates; the callback writes straight into that
                // holder's bar and speed view.
                uploadManager.setListener(info.getResourceId(), new ProgressCallback() {
                    @Override
                    public void onProgress(long totalLength) {
                        // totalLength is in bytes and is divided by 1024 to match the kilobyte max
                        // set above.
                        holder.progressBar.setProgress((int) (totalLength / 1024));
                        holder.speedView.updateProgress(totalLength, holder.progressBar.getMax());
                    }

                    @Override
                    public void onComplete() {
                        Log.i("", info.getFileSize() + "");
                    }

                    @Override
                    public void onStart() {
                    }
                });
                break;

            case 1:
                holder.progressLayout.setVisibility(View.GONE);
                holder.retry.setVisibility(View.VISIBLE);
                holder.desc.setVisibility(View.VISIBLE);
                holder.detail.setVisibility(View.GONE);
                holder.desc.setTextColor(context.getResources().getColor(R.color.black));
                holder.desc.setText("");
                holder.retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Reads the "IsWifi" preference from the "IP360_user_key" store with a
                        // default of 1, cast to Boolean; true means uploads are limited to Wi-Fi.
                        boolean defaultValue = (Boolean) SpUtils.getParam(context, "IP360_user_key", "IsWifi", 1);
                        // Checks run in this order: Wi-Fi-only with no Wi-Fi shows the hint, no
                        // network shows the no-network dialog, mobile data with Wi-Fi-only off
                        // asks for confirmation, and anything else uploads at once.
                        if (defaultValue && !NetworkUtils.isWifiConnected(context)) {
                            showWifiHint();
                        } else if (!NetworkUtils.isNetworkConnected(MyApplication.getContext())) {
                            showNoNetworkDialog();
                        } else if (!defaultValue && !NetworkUtils.isWifiConnected(MyApplication.getContext()) && NetworkUtils.isNetworkConnected(MyApplication.getContext())) {
                            showUploadDataDialog(info);
                        } else {
                            // 大于 10MB 的文件使用另一种上传方式
                            if (info.getFileSize() != null && Long.parseLong(info.getFileSize()) > 10 * 1024 * 1024) {
                                UploadManager.getInstance().uploadLargeFile(info);
                            } else {
                                UploadManager.getInstance().uploadFile(info);
                            }

                        }
                    }
                });

                break;
            case 3:
                holder.progressLayout.setVisibility(View.GONE);
                holder.retry.setVisibility(View.VISIBLE);
                holder.detail.setVisibility(View.GONE);
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setTextColor(context.getResources().getColor(R.color.text_color_red));
                holder.desc.setText("");

                holder.retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // For this status the local file is checked first; if it is gone, the user
                        // is offered deletion of the record by resourceId and no upload starts.
                        File file = new File(info.getFilePath());
                        if (!file.exists()) {
                            showDeleteDialog(info.getResourceId() + "");
                            return;
                        }

                        // The checks after this match status 1 except that there is no separate
                        // no-network branch, so with no connection and Wi-Fi-only off the flow
                        // reaches the upload call.
                        boolean defaultValue = (Boolean) SpUtils.getParam(context, "IP360_user_key", "IsWifi", 1);
                        if (defaultValue && !NetworkUtils.isWifiConnected(context)) {
                            showWifiHint();
                        } else if (!defaultValue && !NetworkUtils.isWifiConnected(MyApplication.getContext()) && NetworkUtils.isNetworkConnected(MyApplication.getContext())) {
                            showUploadDataDialog(info);
                        } else {
                            if (info.getFileSize() != null && Long.parseLong(info.getFileSize()) > 10 * 1024 * 1024) {
                                UploadManager.getInstance().uploadLargeFile(info);
                            } else {
                                UploadManager.getInstance().uploadFile(info);
                            }

                        }

                    }
                });
                break;

            case 4:
                holder.progressLayout.setVisibility(View.GONE);
                holder.retry.setVisibility(View.INVISIBLE);
                holder.detail.setVisibility(View.VISIBLE);
                holder.desc.setVisibility(View.VISIBLE);
                holder.size.setVisibility(View.VISIBLE);
                // Here the size is parsed with no null check, so status-4 records must carry a
                // numeric size.
                holder.size.setText(FileSizeUtils.formatSize(Long.parseLong(info.getFileSize())));
                holder.desc.setTextColor(DensityUtils.getResources().getColor(R.color.huise_66666));
                holder.desc.setText("");
                break;
            case 0:
                holder.progressLayout.setVisibility(View.GONE);
                holder.retry.setVisibility(View.INVISIBLE);
                holder.size.setVisibility(View.VISIBLE);
                holder.desc.setVisibility(View.VISIBLE);
                holder.detail.setVisibility(View.GONE);
                holder.desc.setTextColor(DensityUtils.getResources().getColor(R.color.huise_66666));
                // Status-0 rows are the only rows that show the record's own status description.
                holder.desc.setText(info.getStatusDesc());
                if (info.getFileSize() != null) {
                    Long size = Long.parseLong(info.getFileSize());
                    holder.size.setText(FileSizeUtils.formatSize(size));
                }

                break;
            default:
                break;
        }

        String name = info.getFilePath();
        // The type is the lowercased text after the last "."; "IMG_1.JPG" gives "jpg", and a path
        // with no dot gives the whole path lowercased. getFilePath must not be null.
        String type = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        if (ResponseUtils.isImage(type)) {


            holder.icon.setBackgroundResource(R.drawable.zjk_lb_paizhao);
            holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.text_color_paizhao));


        } else if (ResponseUtils.isVideo(type)) {
            // Video records with dataType 50005 get a different icon and stripe colour from other
            // videos.
            if (info.getDataType() == 50005) {
                holder.icon.setBackgroundResource(R.drawable.zjk_lb_luping);
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.text_color_luping));
            } else {
                holder.icon.setBackgroundResource(R.drawable.zjk_lb_luxiang);
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.text_color_luxiang));
            }

        } else if (ResponseUtils.isAudio(type)) {
            holder.icon.setBackgroundResource(R.drawable.zjk_lb_luyin);
            holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.text_color_luyin));

        } else {
            ResponseUtils.isDocument(type);
        }


        info.getStatus();

        // Decides per bind whether the row acts as a selectable checkbox or opens the popup, based
        // on selectMode and status.
        bindItemActions(info, holder.checkBox, holder.itemLine, holder.detail);

        return convertView;
    }

    /**
     * 当前是否已经全选
     */
    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * 获取选中的项
     */
    public List<DownloadInfo> getSelectedItems() {
        return selectedList;
    }

    /**
     * Because dataList is the adapter's own list, passing that same object here would empty it
     * before addAll; the selection lists are not touched.
     */
    public void setData(List<DownloadInfo> list, int totalCount) {
        dataList.clear();
        dataList.addAll(list);
        this.totalCount = totalCount;
        notifyDataSetChanged();
    }

    /**
     * With accepted true, every row in dataList is copied into selectedList and not only status-4
     * rows; with false, the existing selection is kept. The view is not refreshed here.
     */
    public void enterSelectMode(Boolean accepted) {
        selectMode = true;
        allSelected = accepted;
        if (accepted) {
            selectedList.clear();
            selectedList.addAll(dataList);
        }
    }

    /**
     * Resets the selection and sets up the selectable set for a new select session; only status-4
     * rows can be selected, matching the checkbox shown in bindItemActions.
     */
    public void setSelectable(Boolean accepted) {
        allSelected = false;
        selectMode = accepted;
        selectedList.clear();
        selectableList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getStatus() == 4) {
                selectableList.add(dataList.get(i));
            }
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * In select mode a status-4 row shows a checkbox restored from selectedList, and tapping the
     * row toggles it; every other row hides the checkbox and opens the popup when tapped.
     */
    private void bindItemActions(DownloadInfo info, CheckBox checkbox, LinearLayout item, ImageView upload_detail) {
        if (selectMode && info.getStatus() == 4) {

            // The listener is attached before setChecked, so restoring the state can call
            // onCheckedChanged; for a record already in selectedList this only re-checks
            // membership and notifies the listener again.
            checkbox.setOnCheckedChangeListener(this);
            checkbox.setVisibility(View.VISIBLE);
            upload_detail.setVisibility(View.GONE);
            if (selectedList.contains(info)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
            // Toggling the checkbox fires onCheckedChanged, so selectedList and allSelected are
            // updated through the same path as a direct checkbox tap.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                    } else {
                        checkbox.setChecked(true);
                    }
                }
            });
        } else {
            checkbox.setVisibility(View.GONE);
            // The detail icon is shown only for status 4; for other statuses it keeps the
            // visibility set in the status switch.
            if (info.getStatus() == 4) {
                upload_detail.setVisibility(View.VISIBLE);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sends an analytics event whose name depends on uploadType; values other than
                    // 50001, 50002 and 50003 send nothing.
                    if (uploadType == 50001) {
                        MobclickAgent.onEvent(context, "photo_saveRecord_cellClick");
                    } else if (uploadType == 50003) {
                        MobclickAgent.onEvent(context, "video_saveRecord_cellClick");
                    } else if (uploadType == 50002) {
                        MobclickAgent.onEvent(context, "tape_saveRecord_cellClick");
                    }

                    // The position comes from the tag written in getView, so it reflects the row's
                    // current binding.
                    final DownloadInfo info = dataList.get((int) arg0.getTag());
                    if (info.getStatus() == 4) {
                        showPopupMenu(info);
                    }
                }
            });
        }
    }

    class ViewHolder {
        private TextView fileName;
        private TextView size;
        private TextView title;// count
        private TextView desc;// status_descri:
        private SpeedView speedView;// statu
        private ProgressBar progressBar;
        private ImageView icon;// 文件类型图标 ，
        private ImageView detail;//详情  （上传 删除）
        private ImageView retry;//重新上传
        private RelativeLayout progressLayout;
        private LinearLayout itemLine;
        private CheckBox checkBox;
        private View colorView;
    }

    /**
     * The position tag maps the checkbox to its record; a duplicate add is skipped, so checking an
     * already selected row changes nothing in the list.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer) buttonView.getTag();
        if (isChecked) {
            if (!selectedList.contains(dataList.get(position))) {
                selectedList.add(dataList.get(position));
            }
        } else {
            selectedList.remove(dataList.get(position));
        }

        // The listener gets 1 for any non-empty selection and 0 for none, not the real count;
        // setSelectionListener must have been called before any checkbox changes, or this throws a
        // NullPointerException.
        if (selectedList.size() > 0) {
            selectionListener.onSelectionCountChanged(1);
        } else {
            selectionListener.onSelectionCountChanged(0);
        }

        // allSelected depends only on the sizes: with 3 selectable rows, ticking the third gives 3
        // == 3 and sets it true, and unticking one sets it false.
        if (selectedList.size() != selectableList.size()) {
            allSelected = false;
        } else {
            allSelected = true;
        }

    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    /**
     * Shared handler for views that have this adapter as their listener; the detail icon uses it,
     * and the row branch repeats the row listener's analytics and popup logic.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Opens the detail for the tagged row; the context must be a PhotoListActivity.
            case R.id.tv_upload_detail:
                ((PhotoListActivity) context).showDetail(dataList.get((int) arg0.getTag()));
                break;

            case R.id.ll_item_updownload_line:
                if (uploadType == 50001) {
                    MobclickAgent.onEvent(context, "photo_saveRecord_cellClick");
                } else if (uploadType == 50003) {
                    MobclickAgent.onEvent(context, "video_saveRecord_cellClick");
                } else if (uploadType == 50002) {
                    MobclickAgent.onEvent(context, "tape_saveRecord_cellClick");
                }

                final DownloadInfo info = dataList.get((int) arg0.getTag());
                if (info.getStatus() == 4) {
                    showPopupMenu(info);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds a new popup on each call; the handler captures this record, passes uploads to the
     * activity's verifyAndUpload, and closes the popup after any button is pressed.
     */
    public void showPopupMenu(final DownloadInfo info) {
        popupClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.popup_uploadlist_upload:
                        ((PhotoListActivity) context).verifyAndUpload(info);
                        popupWindow.dismiss();
                        break;

                    case R.id.popup_uploadlist_delete:
                        // Records a delete analytics event for the evidence type, then asks for
                        // confirmation in deleteRecord; the popup is dismissed right away,
                        // whatever the dialog result.
                        if (uploadType == 50001) {
                            MobclickAgent.onEvent(context, "photo_saveRecord_cellClick_delete");
                        } else if (uploadType == 50003) {
                            MobclickAgent.onEvent(context, "video_saveRecord_cellClick_delete");
                        } else if (uploadType == 50002) {
                            MobclickAgent.onEvent(context, "tape_saveRecord_cellClick_delete");
                        }

                        deleteRecord(info);
                        popupWindow.dismiss();
                        break;
                    case R.id.popup_uploadlist_cancel:
                    case R.id.popup_uploadlist_cancelview:
                        popupWindow.dismiss();
                        break;
                }

            }

        };
        popupView = inflater.inflate(R.layout.popup_uploadlist, null);
        TextView upload = (TextView) popupView.findViewById(R.id.popup_uploadlist_upload);
        TextView delete = (TextView) popupView.findViewById(R.id.popup_uploadlist_delete);
        TextView cancel = (TextView) popupView.findViewById(R.id.popup_uploadlist_cancel);
        View cancelView = popupView.findViewById(R.id.popup_uploadlist_cancelview);

        upload.setOnClickListener(popupClickListener);
        delete.setOnClickListener(popupClickListener);
        cancel.setOnClickListener(popupClickListener);
        cancelView.setOnClickListener(popupClickListener);

        // The popup fills the parent in both directions and is focusable, so taps outside its
        // buttons land on the cancel view inside it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // On API 21 and above, the private mLayoutInScreen field is set by reflection; if the
        // field is missing or cannot be accessed, the stack trace is printed and the popup is
        // still shown with default layout.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 通过反射设置 mLayoutInScreen，使弹窗在整个屏幕范围内布局
            Class<?> mClass = PopupWindow.class;
            try {
                Field mLayoutInScreen = mClass.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * The row is removed only when the user confirms; this method does not refresh the list.
     */
    public void deleteRecord(final DownloadInfo info) {
        dialog = new ConfirmDialog(context);
        dialog.setMessage("");
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The database row is removed first, by getId, and then the file; an exception
                // while deleting the file is only printed, so the record stays deleted even if the
                // file remains.
                RecordDao.getInstance().delete(info.getId());
                try {
                    FileUtils.deleteFile(info.getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * An information dialog with no confirm action; it can be dismissed by touching outside it.
     */
    private void showNoNetworkDialog() {
        dialog = new ConfirmDialog(context);
        dialog.setMessage("当前无网络连接！");
        if (!dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Asks before using mobile data; on confirm it applies the same 10 MB split between
     * uploadLargeFile and uploadFile as the retry buttons.
     */
    private void showUploadDataDialog(final DownloadInfo info) {
        dialog = new ConfirmDialog(context);
        dialog.setMessage("此次上传将消耗数据流量，是否上传？");
        dialog.setConfirmText("");
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (info.getFileSize() != null && Long.parseLong(info.getFileSize()) > 10 * 1024 * 1024) {
                    UploadManager.getInstance().uploadLargeFile(info);
                } else {
                    UploadManager.getInstance().uploadFile(info);
                }

            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Removes the record through DeleteManager by the resourceId string, unlike deleteRecord,
     * which goes through RecordDao by getId.
     */
    private void showDeleteDialog(final String id) {
        dialog = new ConfirmDialog(context);
        dialog.setMessage("文件不存在！是否删除此条记录？");
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                DeleteManager.getInstance().deleteRecord(id);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Uses the dialog_iknow layout with an information message and sets no confirm action; the
     * message tells the user how to turn off the Wi-Fi-only setting.
     */
    public void showWifiHint() {
        dialog = new ConfirmDialog(context);
        dialog.setLayout(R.layout.dialog_iknow);
        dialog.setMessage("您开启了仅在WIFI下保全/下载功能！想要立即上传，请到个人中心-设置中关闭该功能");
        if (!dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
