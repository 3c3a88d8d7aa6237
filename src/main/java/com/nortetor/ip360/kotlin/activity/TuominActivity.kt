/*
 * Lets the user pick files through ImageSelectActivity, names each one from the rightName extra
 * and a running counter, lists them, and submits them. Picking starts as soon as the views are set
 * up and again from the choose button. Each picker reply arrives in onActivityResult, which merges
 * the new paths into selectedFiles and hands the whole list to the adapter. Submitting goes from
 * the title button through a ConfirmDialog to uploadFiles, which posts the adapter's items with
 * the rightName and remark extras. On a 200 reply the items move on to TuominUploadFileActivity,
 * and both this screen and StartTuominActivity are closed.
 */
package com.nortetor.ip360.kotlin.activity

import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.application.AppManager
import com.nortetor.ip360.bean.BaseStringBean
import com.nortetor.ip360.bean.TuominFileParams
import com.nortetor.ip360.kotlin.entity.TuominFileEntity
import com.nortetor.ip360.kotlin.ui.ImageSelectActivity
import com.nortetor.ip360.utils.StringUtils
import com.nortetor.ip360.view.ConfirmDialog
import cz.msebera.android.httpclient.Header
import kotlinx.android.synthetic.main.activity_tuomin_choose_file.*
import app.http.ApiClient
import app.http.ApiResponse
import app.http.ResponseHandler
import app.media.adapter.FileListAdapter
import app.util.ToastUtil

class TuominActivity : BaseActivity() {
    lateinit var alertDialog: ConfirmDialog
    /**
     * Holds every file accepted from all picker replies so far, and is handed whole to the adapter
     * after each reply, so later picks add to earlier ones.
     */
    private var selectedFiles: MutableList<TuominFileEntity> = ArrayList()
    /**
     * Set in initData from the rightName extra; toString turns a missing extra into the text
     * "null", which then appears in every generated file name.
     */
    lateinit var rightName: String
    private val adapter = FileListAdapter()
    /**
     * Counter for generated names. It starts at 1, rises once for each accepted path and is never
     * reset, so names stay distinct on this screen even when duplicates are skipped.
     */
    private var fileSeq = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_tuomin_choose_file

    }

    override fun getTitleText(): String {
        return "脱敏确权"
    }

    override fun initData() {
        rightName = intent.getStringExtra("rightName").toString()
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        lv_tuomin.layoutManager = mLayoutManager
        adapter.setListener(CloseListener())
        AppManager.getInstance().addActivity(this)

    }

    override fun initViews() {
        val intent = Intent(this, ImageSelectActivity::class.java)
        // Opens the picker straight away; its reply comes back to onActivityResult under request
        // code 1001, the same code the choose button uses.
        startActivityForResult(intent, 1001)
        btn_choose_file.setOnClickListener { view ->
            onChooseFileClick(view)
        }

        btn_title_right.text = "提交"
        btn_title_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        btn_title_right.visibility = View.VISIBLE
        btn_title_right.setOnClickListener { view ->
            onSubmitClick(view)
        }

        outside_view.setOnClickListener { view ->
            onOutsideClick(view)
        }

    }

    private fun onChooseFileClick(view: View) {
        val intent = Intent(this@TuominActivity, ImageSelectActivity::class.java)
        startActivityForResult(intent, 1001)
    }

    private class CloseListener : FileListAdapter.FileCloseListener {
        override fun close() {
        }
    }

    private fun onSubmitClick(view: View) {
        // Nothing is uploaded here; uploadFiles runs only after the dialog's confirm listener
        // calls onConfirmSubmit.
        showConfirmDialog("确定提交这些文件？")

    }

    private fun onOutsideClick(view: View) {
        // Making the outer view focusable and giving it focus moves focus off whatever view held
        // it when the user tapped outside.
        outside_view.setFocusable(View.FOCUSABLE)//  -- 使布局能获得焦点
        outside_view.setFocusableInTouchMode(true) //-- 要想使布局获得焦点，前提必须是可触摸的
        outside_view.requestFocus()//-- 否则获得焦点失败

    }

    private fun showConfirmDialog(message: String?) {
        alertDialog = ConfirmDialog(this)
        alertDialog.run {
            setMessage( message)
            setOnConfirmListener { onConfirmSubmit() }
            show()
        }
    }

    private fun onConfirmSubmit(){
        uploadFiles()
    }
    // 确认上传
    fun uploadFiles() {
        Log.e("转换字符串","==="+ JSON.toJSONString(TuominFileParams(intent.getStringExtra("rightName"),intent.getStringExtra("remark"),adapter.getItems())));

        // Focus is taken off the current view before the items are checked and sent.
        val v = currentFocus
        if (v != null) {
            v.clearFocus()
        }

        // Nothing is sent when the list is empty; the user is only asked to pick files.
        if (adapter.getItems().isEmpty()) {
            ToastUtil.show(this, "请选择文件")
            return
        }

        // rightName and remark are read again from the intent here, not from the rightName field.
        ApiClient.getInstance().submitTuominFile(TuominFileParams(intent.getStringExtra("rightName"),intent.getStringExtra("remark"),adapter.getItems()), object:
            ResponseHandler {
            override fun onSuccess(code: Int, message: String, response: ApiResponse) {
                val bean = response as BaseStringBean
                // Only a body code of 200 counts as success; any other code shows the server's
                // message, or msg when message is empty.
                if (bean.code == 200) {
                    ToastUtil.show(this@TuominActivity, "提交成功")
                    // The items are copied into an ArrayList so they can travel as a serializable
                    // extra, which TuominUploadFileActivity reads back under "tuomin".
                    startActivity(Intent(this@TuominActivity, TuominUploadFileActivity::class.java).putExtra("tuomin", ArrayList(adapter.getItems())))
                    AppManager.getInstance().finishActivity(StartTuominActivity::class.java)
                    finish()
                } else if (!StringUtils.isEmpty(bean.message)) {
                    ToastUtil.show(this@TuominActivity, bean.message)
                } else {
                    ToastUtil.show(this@TuominActivity, bean.msg)
                }
            }

            override fun onFailure(code: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                // Every transport failure shows the same timeout text, and the list is kept so the
                // user can submit again.
                ToastUtil.show(this@TuominActivity, "网络链接超时，请重试！")
            }


        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("ImageSelectActivity","当前选中的图片为->result"+ resultCode)
        //判断结果码是否为101
        if (requestCode == 1001 && resultCode == 101) {
            Log.e("ImageSelectActivity","当前选中的图片为->=======" + data?.getStringExtra("result"))
            //获取返回的数据，这里是String类型，根据需要进行转换
            val result:String = data?.getStringExtra("result").toString()
            //去中括号
            val file_paths:String = result.substring(1,result.length-1)
            // The reply is one bracketed string such as "[/a.jpg, /b.png]". Dropping the first and
            // last characters and splitting on commas gives "/a.jpg" and " /b.png", so each piece
            // is trimmed before it is stored or compared.
            val paths = file_paths.split(",") //获取文件数组

            // Duplicates are looked for only when files were already held before this reply; if
            // the list starts empty, every non-blank path in the reply is added.
            var checkDuplicates: Boolean = if ((selectedFiles.size) > 0) true else false
            for (i in paths.indices) {
                if (paths[i].isBlank()) continue // an empty selection comes back as "[]"
                if (checkDuplicates){
                    var isExist:Boolean = false
                    for (po in selectedFiles){
                        // Both sides are trimmed, so a leading space left by the split does not
                        // hide a repeat.
                        if (po.clientFilePath.trim()==paths[i].trim()){
                            isExist = true
                            break
                        }
                    }
                    if (isExist){
                        continue
                    }
                    Log.e("ImageSelect=====2",paths[i].toString())
                    // The extension comes from the last dot; a path without one gets none. For
                    // example, rightName "A", fileSeq 3 and "/x/p.jpg" give "A_3.jpg", and "/x/p"
                    // gives "A_3".
                    selectedFiles.add(
                        TuominFileEntity(
                            paths[i].trim(),
                            "${rightName}_$fileSeq${paths[i].substring(paths[i].lastIndexOf(".").takeIf { it >= 0 } ?: paths[i].length)}",
                            1
                        )
                    )
                    Log.e("====","失去焦点"+ selectedFiles)

                }else{
                    Log.e("ImageSelect=====3",paths[i].toString())
                    selectedFiles.add(
                        TuominFileEntity(
                            paths[i].trim(),
                            "${rightName}_$fileSeq${paths[i].substring(paths[i].lastIndexOf(".").takeIf { it >= 0 } ?: paths[i].length)}",
                            1
                        )
                    )
                }
                // Reached only for paths that were added, because blank and duplicate paths
                // continue before this line.
                fileSeq++

            }

            //更新adapter
            adapter.setData(selectedFiles)
            // The adapter is attached again after setData on every accepted picker reply.
            lv_tuomin.adapter = adapter
        }
    }
}
