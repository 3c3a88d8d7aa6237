/*
 * Shows a paged list of server evidence records for one fixed product code, and lets the user
 * select records to add them to the evidence library or to register them as local downloads.
 * Pull-to-refresh, load-more and the search field all call loadEvidence, whose
 * EvidenceLoadCallback filters each returned page, appends it to the shared evidenceList and hands
 * that list to the adapter. Select mode is switched from the title buttons, and while it is on,
 * refresh and load-more are disabled so the list stays fixed under a selection. pageIndex and
 * lastPosition are shared by paging, the callback and the row-collapse logic in update, and
 * onResume reloads from page 1 whenever read-storage permission is held.
 */
package com.nortetor.ip360.kotlin.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.activity.DownLoadListActivity
import com.nortetor.ip360.application.AppManager
import com.nortetor.ip360.application.MyApplication
import com.nortetor.ip360.bean.BaseStringBean
import com.nortetor.ip360.bean.CloudEviItemBean
import com.nortetor.ip360.bean.CloudEvidenceBean
import com.nortetor.ip360.modle.ProductPKValueCode
import com.nortetor.ip360.utils.DownloadUtils
import com.nortetor.ip360.utils.FileSizeUtils
import com.nortetor.ip360.utils.PermissionPageUtils
import com.nortetor.ip360.utils.ResponseUtils
import com.nortetor.ip360.utils.StringUtils
import com.nortetor.ip360.view.ConfirmDialog
import com.nortetor.ip360.view.RefreshListView
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import app.adapter.EvidenceAdapter as CloudEvidenceAdapter
import app.config.AppPaths
import app.db.DeleteManager
import app.http.ApiClient
import app.http.ApiResponse
import app.http.ResponseHandler
import app.keep.finish.RecordUpdateListener
import app.model.DownloadInfo
import app.util.ToastUtil
import cz.msebera.android.httpclient.Header
import kotlinx.android.synthetic.main.activity_tuomin_list.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the list view's refresh and load listeners and RecordUpdateListener, so both the list
 * view and the adapter call back into this activity.
 */
class TuominListActivity : BaseActivity(),
        RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener, RecordUpdateListener{
    /**
     * Used as the child type in list requests, as the product code on uploaded and downloaded
     * records, and twice in the adapter constructor.
     */
    val evidenceType = 20003
    private var adapterCallback: CloudEvidenceAdapter.Callback? = null
    /**
     * Index in evidenceList of the row whose option panel may be open; update compares the newly
     * tapped position against it, and refresh and load-more reset it to 0.
     */
    private var lastPosition: Int = 0
    private var iKnowDialog: ConfirmDialog? = null
    private var settingsDialog: ConfirmDialog? = null
    /**
     * One-based page counter: onLoadMore pre-increments it before requesting, and the callback
     * decrements it again if a later page fails.
     */
    private var pageIndex = 1
    private var shareListener: UMShareListener? = null
    private var adapter: CloudEvidenceAdapter? = null
    /**
     * The single list the adapter displays; refresh and search clear it, and each loaded page is
     * appended to it.
     */
    private val evidenceList: MutableList<CloudEviItemBean> = ArrayList()
    private var evidenceBean = CloudEvidenceBean()
    private var confirmDialog: ConfirmDialog? = null

    /**
     * Runs at construction, before any lifecycle callback, so notUpdate is called on the
     * application singleton before this screen is shown.
     */
    init {
        MyApplication.inst().notUpdate()
    }

    override fun initData() {
        shareListener = ShareCallback()
        requestStoragePermission()
        start_tuomin.setOnClickListener { startActivity(Intent(this@TuominListActivity, StartTuominActivity::class.java)) }
        adapter = CloudEvidenceAdapter(evidenceType, this, evidenceList, 2, evidenceType, 0, 2, shareListener)
        tuomin_listview.setOnRefreshListener(this)
        tuomin_listview.setOnLoadListener(this)
        tuomin_listview.setOnLoad(true)
        tuomin_listview.setOnRefresh(true)
        adapter!!.setRecordUpdateListener(this)
        tuomin_listview.setAdapter(adapter)
        // The inflated header takes a list-view position ahead of the adapter rows, so list-view
        // positions and evidenceList indices differ; update subtracts offsets for this.
        val headerView = LayoutInflater.from(this).inflate(R.layout.head_cloudevidence, null)
        tuomin_listview.addHeaderView(headerView)

        et_find_service.hint = "请输入确权文件名称"

        // onReset clears evidenceList only when evidenceType is 30001 or 30002; with the fixed
        // value in this class it only resets lastPosition.
        adapterCallback = object:CloudEvidenceAdapter.Callback{
            override fun onReset() {
                lastPosition = 0
                when {
                    evidenceType == 30001 -> evidenceList.clear()
                    (evidenceType == 30002) ->evidenceList.clear()
                }
            }
            override fun onFileTypeChanged(fileType: Int) {
            }
        }
        adapter!!.setCallback(adapterCallback)
        setupSearchInput()
        AppManager.getInstance().addActivity(this)
    }

    /**
     * The right title button's label also acts as the mode flag: the click handler compares it
     * with the text that exitSelectMode sets, so that text and this comparison must stay
     * identical.
     */
    override fun initViews() {
        btn_title_left_text.text = "全选"
        btn_title_right.setVisibility(View.VISIBLE)
        btn_title_right.text = "加入证据库"
        btn_title_right.setOnClickListener {
            if (btn_title_right.text == "加入证据库") {
                enterSelectMode()
            } else {
               exitSelectMode()
            }
        }
        btn_title_left_text.setOnClickListener {
            toggleSelectMode()
        }
        popup_addtobase_add.setOnClickListener {
            uploadSelected()

        }
        popup_addtobase_down.setOnClickListener {
            downloadSelected()
        }
    }

    /**
     * Builds one ProductPKValueCode per selected item, with the product code and pkValue sent as
     * strings; for example, two selected items with pkValue 7 and 9 give two codes carrying "7"
     * and "9". An empty selection only shows a toast and sends nothing.
     */
    private fun uploadSelected() {
        if (adapter!!.selected.size > 0) {
            showLoading("正在加载")
            val codeList = ArrayList<ProductPKValueCode>()
            val selectedSize =adapter!!.selected.size
            for (i in 0 until selectedSize) {
                val productPKValueCode = ProductPKValueCode()
                productPKValueCode.setProductCode("" + evidenceType)
                productPKValueCode.setPkValue("" + adapter!!.selected.get(i).pkValue)
                codeList.add(productPKValueCode)
            }
            ApiClient.getInstance().addToEvidence(codeList, 0, object : ResponseHandler{
                override fun onSuccess(i: Int, s: String, apiResponse: ApiResponse) {
                    dismissLoadingDialog()
                    val resultBean = apiResponse as BaseStringBean
                    // The result is checked at three levels: the outer bean code, then the code
                    // inside the data JSON, then datas.success. Select mode is left only when the
                    // inner code is 200, and this happens whether or not success is true.
                    if (resultBean.code == 200) {
                        val jsonObject = JSON.parseObject(resultBean.data)
                        if (jsonObject.getIntValue("code") == 200) {
                            val jsonObject1 = jsonObject.getJSONObject("datas")
                            exitSelectMode()
                            if (jsonObject1.getBooleanValue("success")) {
                                // On success the result dialog finishes the activity with result 1
                                // once the user confirms.
                                showResultDialog(jsonObject1.getString("msg"))

                            } else {
                                showMessageDialog(jsonObject1.getString("msg"))
                            }
                        } else {
                            ToastUtil.show(this@TuominListActivity, jsonObject.getString("msg"))
                        }
                    } else {
                        ToastUtil.show(this@TuominListActivity, resultBean.getMessage())
                    }
                }

                // Network failures only clear the loading dialog and show a toast; the selection
                // and select mode are kept so the user can retry.
                override fun onFailure(statusCode: Int, headers: Array<Header>, responseBody: ByteArray, error: Throwable) {
                    dismissLoadingDialog()
                    ToastUtil.show(this@TuominListActivity, "网络链接超时，请重试！")
                }
            })

        } else {
            ToastUtil.show(this@TuominListActivity, "请选择证据")
        }
    }
    /**
     * Each selected item already recorded in the local database triggers the prompt, and every
     * other item goes through downloadEvidence. Because showConfirmDialog returns early while a
     * dialog is open, at most one prompt appears per tap. Select mode is left after the loop
     * whatever the outcome.
     */
    private  fun downloadSelected(){
        val selectedList = adapter!!.selected
        if (selectedList.size > 0) {
            val selectedSize = selectedList.size
            for (i in 0 until selectedSize) {
                if(isDownloaded(selectedList[i].pkValue)){
                    showConfirmDialog("已下载，前往下载列表查看？")
                }else{
                    downloadEvidence(selectedList[i])
                }
            }
            exitSelectMode()
        } else {
            ToastUtil.show(this@TuominListActivity, "请选择证据")
        }

    }

    /**
     * Needs clientFilePath to name a file that exists on disk; otherwise it shows only an alert.
     * Only items whose fileType is 20003 are recorded, and for any other type the method does
     * nothing.
     */
    private fun downloadEvidence(cloudEvidenBean: CloudEviItemBean) {
        if (StringUtils.isEmpty(cloudEvidenBean.clientFilePath) || !File(cloudEvidenBean.clientFilePath).exists()) {
            showAlertDialog("您所“下载”证据路径发生变化，或者源文件已经不存在，暂时无法进行下载。")
        } else {
            if (cloudEvidenBean.fileType == 20003) {
                val downloadInfo = DownloadInfo()
                var path = ""
                // The certificate is saved under certificateDir using the last path segment of
                // certificateUrl, for example certificateUrl "a/b/c.pdf" gives certificateDir +
                // "/c.pdf", but it is fetched from ossCertificateUrl. When certificateUrl is
                // empty, the path stays empty and nothing is fetched.
                if (!StringUtils.isEmpty(cloudEvidenBean.certificateUrl)) {
                    path = (AppPaths.certificateDir
                            + "/"
                            + cloudEvidenBean.certificateUrl.substring(
                            cloudEvidenBean.certificateUrl.lastIndexOf("/")+1))
                    DownloadUtils.downloadFile(cloudEvidenBean.ossCertificateUrl, path)
                }
                downloadInfo.setCertificatePath(path)
                downloadInfo.setFilePath(cloudEvidenBean.clientFilePath)
                downloadInfo.setFileName(cloudEvidenBean.fileTitle)
                downloadInfo.setProductCode(evidenceType)
                downloadInfo.setCategory(evidenceType)
                downloadInfo.setFileType(cloudEvidenBean.fileType)
                downloadInfo.setFileSize(FileSizeUtils.formatFileSize(cloudEvidenBean.fileSize))
                downloadInfo.setRawFileSize("" + cloudEvidenBean.fileSize)
                downloadInfo.setStatus(0)
                downloadInfo.setFileTime(cloudEvidenBean.fileTime)
                downloadInfo.setPkValue(cloudEvidenBean.pkValue)
                downloadInfo.setFileLocation(cloudEvidenBean.fileLocation)
                downloadInfo.setFileDate(cloudEvidenBean.fileDate)
                downloadInfo.setPkValue(cloudEvidenBean.pkValue)
                downloadInfo.setFileFormat(cloudEvidenBean.fileFormat)
                downloadInfo.setRemarkText(cloudEvidenBean.remarkText)
                downloadInfo.setDataType(cloudEvidenBean.dataType)
                // Stores the download row with status 0, so the item is recognised by isDownloaded
                // the next time it is selected.
                DeleteManager.getInstance().insertDownload(downloadInfo.getFileName(), downloadInfo.getCertificatePath(), downloadInfo.getFilePath(), downloadInfo.getFileSize(), downloadInfo.getProductCode(), downloadInfo.getCategory(), downloadInfo.getFileType(), downloadInfo.getRawFileSize(), downloadInfo.getFileTime(), downloadInfo.getDataType(), 0, downloadInfo.getPkValue(), downloadInfo.getFileLocation(), downloadInfo.getFileFormat())
                // Marks the record with "0" and the current time, formatted as yyyy-MM-dd HH:mm:ss
                // in the default time zone; the Calendar locale does not affect the instant.
                DeleteManager.getInstance().updateRecord("0", "" + cloudEvidenBean.pkValue, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance(Locale.CHINA).time.time))
                showConfirmDialog("下载中，前往下载列表查看？")
            }
        }

    }

    /**
     * True whenever the local lookup by pkValue returns something that ResponseUtils.isEmpty does
     * not treat as empty.
     */
    private fun isDownloaded(pkValue:Int): Boolean {
        val jsonObject = DeleteManager.getInstance().queryByPkValue(pkValue)
        return if (ResponseUtils.isEmpty(jsonObject)) {
            false
        } else {
            true
        }
    }

    /**
     * When the adapter reports that every row is selected, check mode is set again; otherwise
     * every row is selected. invalidateViews redraws the visible rows so their checkboxes match
     * the new state.
     */
    fun toggleSelectMode() {
        if (adapter!!.isAllSelected()) {
            adapter!!.setCheckMode(true)
        } else {
            adapter!!.setAllSelected(true)
        }
        tuomin_listview.invalidateViews()
    }

    /**
     * Refresh and load-more are switched back on here, and the button label is restored to the
     * text the click handler tests.
     */
    fun exitSelectMode() { //退出选择模式
        adapter!!.setCheckMode(false)
        tuomin_listview.invalidateViews()
        tuomin_listview.setOnLoad(true)
        tuomin_listview.setOnRefresh(true)
        bottom_view_download.visibility =View.INVISIBLE
        btn_title_left_text.visibility = View.INVISIBLE
        btn_title_left.visibility = View.VISIBLE
        btn_title_right.text = "加入证据库"
    }

    /**
     * Refresh and load-more are switched off here, so that paging or reloading cannot replace
     * evidenceList while items are selected.
     */
    fun enterSelectMode() { //进入选择模式
        bottom_view_download.visibility =View.VISIBLE
        btn_title_left_text.visibility = View.VISIBLE
        btn_title_left.visibility = View.INVISIBLE
        btn_title_right.text = "取消"
        adapter!!.setCheckMode(true)
        tuomin_listview.invalidateViews()
        tuomin_listview.setOnLoad(false)
        tuomin_listview.setOnRefresh(false)
    }
    /**
     * Runtime permissions apply only above LOLLIPOP_MR1. Only read access is checked, but camera,
     * write and read are all requested under code 111, which onRequestPermissionsResult matches.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 111)
            }
        }
    }
    /**
     * A one-shot Timer opens the soft keyboard on the search field after 300 ms. The search IME
     * action clears the list and refreshes, and returning false leaves the default editor-action
     * handling in place.
     */
    private fun setupSearchInput() {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                val imm = et_find_service.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(et_find_service, 0)
            }
        }, 300)
        et_find_service.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                evidenceList.clear() // 清空结果重新搜索
                onRefresh()
            }
            false
        }
    }
    /**
     * Always restarts from page 1 with an empty list, so results from an earlier query or page
     * never mix with the new ones.
     */
    override fun onRefresh() {
        lastPosition = 0
        evidenceList.clear()
        pageIndex = 1
        loadEvidence(1, 1, evidenceType)
    }

    /**
     * The empty-state hint is chosen before the request: a blank trimmed query gets the no-files
     * text, and any other query gets the no-results text. Requests ask for 10 items per page and
     * send the untrimmed search text.
     */
    private fun loadEvidence(page: Int, typeCategory: Int, childType: Int) {
        if ( StringUtils.isEmpty(et_find_service.text.toString().trim()) ) {
            kong_view_hint.text = "您目前还没有文件"
        } else {
            kong_view_hint.text = "没有搜索到相关内容"
        }
        showLoading("正在加载...")

        ApiClient.getInstance().getEvidenceList(et_find_service.text.toString(), typeCategory, childType, 1,
                page, 10, 1, EvidenceLoadCallback(page, this, typeCategory))
    }

    /**
     * A nested class rather than an inner one, so it reaches the activity only through the
     * reference passed in; page tells it whether it is handling a first load or a load-more.
     */
    class EvidenceLoadCallback(
            private val page: Int,
            private val activity: TuominListActivity,
            private val whereType: Int) : ResponseHandler {

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
            activity.tuomin_listview.stopRefresh()
            activity.tuomin_listview.stopLoadMore()
            activity.dismissLoadingDialog()
            // A failed load-more rolls pageIndex back, so the next attempt asks for the same page
            // again; page 1 is never decremented.
            if (page > 1) activity.pageIndex--
            ToastUtil.show(activity, "网络链接超时，请重试！")
        }

        override fun onSuccess(statusCode: Int, s: String, apiResponse: ApiResponse) {
            // A first-page response also resets the footer text, undoing a "no more data" state
            // left by earlier paging.
            if (page == 1) {
                activity.tuomin_listview.stopRefresh()
                activity.tuomin_listview.setLoadStart("查看更多")
                activity.tuomin_listview.stopLoadMore()
            } else {
                activity.tuomin_listview.stopLoadMore()
            }
            activity.evidenceBean = apiResponse as CloudEvidenceBean
            var datas: MutableList<CloudEviItemBean> = ArrayList<CloudEviItemBean>()
            if (!ResponseUtils.isEmpty(activity.evidenceBean)) {
                if (activity.evidenceBean!!.code == 200) {
                    datas = activity.evidenceBean!!.datas
                    // Items whose status is not 0 are removed before appending, so a page of 10
                    // can add fewer rows. Only a page that is empty as returned marks loading as
                    // complete.
                    if (datas!!.size > 0) {
                        val iterator = datas!!.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().status != 0){
                                iterator.remove()
                            }

                        }
                        activity.evidenceList.addAll(datas)
                    } else {
                        activity.tuomin_listview.setLoadComplete("没有更多数据了")
                    }
                    // updateStatus runs for every item in the whole accumulated list, not just the
                    // new page, using each item's fileUrl and 0.
                    if (activity.evidenceList.size > 0) {
                        activity.kong_view.visibility = View.GONE
                        for (i in 0 until activity.evidenceList.size) {
                            DeleteManager.getInstance().updateStatus(activity.evidenceList.get(i).fileUrl, 0)

                        }
                    } else
                        activity.kong_view.visibility = View.VISIBLE
                    // The adapter is given the full evidenceList each time, together with
                    // whereType and evidenceType.
                    if (activity.adapter != null) {
                        activity.adapter!!.updateData(activity.evidenceList, whereType, activity.evidenceType)
                    }
                } else
                    ToastUtil.show(activity, activity.evidenceBean!!.msg)
            } else {
                // When the parsed response is empty, a toast is shown only if the HTTP status was
                // 200; otherwise only the loading dialog is dismissed below.
                if (statusCode == 200) {
                    ToastUtil.show(activity, "数据加载失败请刷新重试")
                }
            }
            activity.dismissLoadingDialog()
        }
    }
    /**
     * iKnowDialog is shared with showResultDialog and showMessageDialog, so while any one of them
     * is showing, further calls to all three are ignored.
     */
    private fun showAlertDialog(notice: String) {
        if (iKnowDialog != null && iKnowDialog!!.isShowing){
            return
        }
        iKnowDialog = ConfirmDialog(this@TuominListActivity)
        iKnowDialog!!.setContentLayout(R.layout.dialog_iknow)
        iKnowDialog!!.setNotice(notice)
        iKnowDialog!!.setConfirmText("确定")
        iKnowDialog!!.show()
    }
    /**
     * Confirming opens the download list. Cancel has no handler set here.
     */
    private fun showConfirmDialog(notice: String) {
        if (confirmDialog != null && confirmDialog!!.isShowing){
            return
        }
        confirmDialog = ConfirmDialog(this@TuominListActivity)
        confirmDialog!!.setContentLayout(R.layout.dialog_confirm_cancle)
        confirmDialog!!.setNotice(notice)
        confirmDialog!!.setConfirmText("是")
        confirmDialog!!.setCancelText("否")
        confirmDialog!!.setOnConfirmClickListener {
            startActivity(Intent(this@TuominListActivity, DownLoadListActivity::class.java))

        }
        confirmDialog!!.show()
    }
    /**
     * Unlike the plain message dialog, confirming here sets result 1 and closes this screen.
     */
    private fun showResultDialog( notice: String) {
        if (iKnowDialog != null && iKnowDialog!!.isShowing){
            return
        }
        iKnowDialog = ConfirmDialog(this@TuominListActivity)

        iKnowDialog!!.setContentLayout(R.layout.dialog_iknow)

        iKnowDialog!!.setNotice(notice)
        iKnowDialog!!.setOnConfirmClickListener {
            setResult(1)
            finish()
        }
        iKnowDialog!!.show()
    }
    private fun showMessageDialog( notice: String) {
        if (iKnowDialog != null && iKnowDialog!!.isShowing){
            return
        }
        iKnowDialog = ConfirmDialog(this@TuominListActivity)

        iKnowDialog!!.setContentLayout(R.layout.dialog_iknow)
        iKnowDialog!!.setNotice(notice)
        iKnowDialog!!.show()
    }

    /**
     * Only logs each stage of a share; an instance is passed to the adapter in initData.
     */
    class ShareCallback : UMShareListener {
        override fun onResult(share_media: SHARE_MEDIA) {
            Log.i("--分享--", "分享成功")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            Log.i("--分享--", "分享失败")
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            Log.i("--分享--", "取消分享")
        }

        override fun onStart(share_media: SHARE_MEDIA) {
            Log.i("--分享--", "开始分享")
        }
    }

    /**
     * Called by the adapter with the tapped row. If that is the last row, the list scrolls to it.
     * When the tap moves to another row, the previous row's option panel is closed and its
     * checkbox cleared, but only while that row is on screen. For example, with first visible
     * position 5, first is 3 and lastPosition 4 maps to child 1. Rows with linkCount above 1 use
     * ll_option1, and all others use ll_option.
     */
    override fun update(position: Int) {
        if (position == adapter!!.count - 1) {
            tuomin_listview.setSelection(position)
        }
        if (position != lastPosition) {
            val first = tuomin_listview.getFirstVisiblePosition() - 2
            val lastOne = tuomin_listview.getLastVisiblePosition() - 1
            var cloudEvidenceBean = evidenceList.get(lastPosition)
            if (lastPosition >= first && lastPosition <= lastOne) {
                val view: View = tuomin_listview.getChildAt(lastPosition - first)
                val llOption: LinearLayout
                if (cloudEvidenceBean.linkCount > 1) {
                    llOption = view.findViewById<View>(R.id.ll_option1) as LinearLayout
                } else {
                    llOption = view.findViewById<View>(R.id.ll_option) as LinearLayout
                }
                if (llOption.visibility == View.VISIBLE) {
                    llOption.visibility = View.GONE
                    val holder = view.tag as CloudEvidenceAdapter.ViewHolder
                    holder.checkBox.isChecked = false
                }
            }
        }
        lastPosition = position
    }

    /**
     * Pre-increment, so with pageIndex at 1 this requests page 2 and leaves pageIndex at 2.
     */
    override fun onLoadMore() {
        lastPosition = 0
        loadEvidence(++pageIndex, 1, evidenceType)
    }

    override fun getLayoutId(): Int {return R.layout.activity_tuomin_list }

    override fun getTitleText(): String {return "脱敏确权"}

    /**
     * After request 111, only read access is checked again; if it is still missing, the settings
     * dialog is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 111) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog("您没有开启存储空间权限！")
            }
        }
    }
    /**
     * Confirming opens the system permission page, and cancelling asks for the permissions again,
     * which can lead back to this dialog if the user refuses again.
     */
    private fun showPermissionDialog( notice: String) {
        settingsDialog = ConfirmDialog(this@TuominListActivity)
        settingsDialog!!.setNotice(notice)
        settingsDialog!!.setConfirmText("去设置")
        settingsDialog!!.setOnConfirmClickListener { PermissionPageUtils.from(this@TuominListActivity).jumpPermissionPage() }
        settingsDialog!!.setOnCancelClickListener { requestStoragePermission() }
        if (!settingsDialog!!.isShowing) {
            settingsDialog!!.show()
            settingsDialog!!.setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Runs on every resume, including the first after initData, so returning from
     * StartTuominActivity or the download list reloads from page 1 when read access is granted.
     */
    override fun onResume() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onRefresh()
        }
        super.onResume()
    }

}
