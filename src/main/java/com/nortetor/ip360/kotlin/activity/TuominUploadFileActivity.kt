/*
 * Shows the files passed in from TuominActivity in a FileUploadAdapter list. Once the adapter
 * holds records, the next button forwards them as JSON, with their total size, to
 * CommitMsgActivity.
 */
package com.nortetor.ip360.kotlin.activity

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.activity.CommitMsgActivity
import com.nortetor.ip360.application.AppManager
import com.nortetor.ip360.kotlin.entity.TuominFileEntity
import com.nortetor.ip360.utils.StringUtils
import kotlinx.android.synthetic.main.activity_tuomin_upload.*
import app.media.adapter.FileUploadAdapter
import app.util.ToastUtil

class TuominUploadFileActivity : BaseActivity() {
    private var files = ArrayList<TuominFileEntity>()
    private var adapter = FileUploadAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_tuomin_upload
    }

    override fun getTitleText(): String {
        return "申请信息"
    }

    override fun initData() {
        AppManager.getInstance().addActivity(this)

        // The list arrives as the serializable "tuomin" extra that TuominActivity writes after a
        // successful submit.
        files = intent.getSerializableExtra("tuomin") as ArrayList<TuominFileEntity>
        adapter.setData(this,files)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        tuomin_lv_upload.layoutManager = mLayoutManager
        tuomin_lv_upload.adapter = adapter

        AppManager.getInstance().addActivity(this)

    }


    override fun initViews() {
        btn_next.setOnClickListener { view ->
            onNextClick(view)
        }
    }

    private fun onNextClick(view: View?) {
        Log.e("证据id", "===" + (adapter.getRecordsJson()))
        // No record means no file has been uploaded and checked yet.
        if (adapter.getRecords().isEmpty()) {
            ToastUtil.show(this, "请先上传文件")
        }else{
            // This activity's own intent is reused, so its extras, the "tuomin" list included,
            // reach CommitMsgActivity together with fileList and totalSize.
            intent.putExtra("fileList",adapter.getRecordsJson())
            var totalSize = adapter.getTotalFileSize()
            intent.putExtra("totalSize",totalSize)
            // setClass points that same intent at CommitMsgActivity; this screen is not finished
            // and stays underneath.
            intent.setClass(this, CommitMsgActivity::class.java)
            startActivity(intent)
        }
    }

}
