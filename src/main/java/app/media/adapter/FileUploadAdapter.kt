/*
 * Shows a list of files that the user uploads one at a time by tapping each row's status label. A
 * tap uploads the file through ApiClient, with percentage progress on the label. On a 200 reply
 * the file's SHA-512 and SHA-256 are recomputed off the main thread and compared with the hashes
 * stored on the entity. A match records the server-side path with the entity id, collected for
 * getRecords and getRecordsJson, and refreshes the file's size. The labels map keeps each row's
 * state by path so that recycled rows redraw correctly.
 */
package app.media.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.http.ApiClient
import app.http.ApiResponse
import app.http.ResponseHandler
import app.listener.ProgressListener
import app.util.ToastUtil
import com.alibaba.fastjson.JSON
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.bean.BaseStringBean
import com.nortetor.ip360.kotlin.entity.TuominFileEntity
import com.nortetor.ip360.utils.FileSizeUtils
import com.nortetor.ip360.utils.FileUtils as HashUtils
import com.nortetor.ip360.utils.StringUtils
import cz.msebera.android.httpclient.Header
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileUploadAdapter : RecyclerView.Adapter<FileUploadAdapter.FileViewHolder>() {
    /**
     * Set both by setData and by onCreateViewHolder; toasts and colours read it.
     */
    lateinit var context: Context

    private var files: MutableList<TuominFileEntity> = mutableListOf()
    /**
     * Hides the delete buttons once a single file remains, so the list cannot be emptied from the
     * rows.
     */
    private var showDelete = true
    /**
     * One {id, filePath} map per file whose hashes matched after upload, in order of completion.
     */
    private val records = mutableListOf<Map<String, String>>()
    /**
     * Each file's label (by its path) once its upload has started: "0%", then the check's result.
     * A file not in it shows "上传证据".
     */
    private val labels = HashMap<String, String>()

    class FileViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, parentType: Int): FileViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tuomin_upload, parent, false)
        return FileViewHolder(view)
    }

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val status = holder.view.findViewById<TextView>(R.id.item_tuomin_upload_status)
        val title = holder.view.findViewById<TextView>(R.id.item_tuomin_upload_title)
        val delete = holder.view.findViewById<ImageView>(R.id.item_tuomin_upload_delete)
        // A reused row shows its own file's label, not the one it showed before.
        status.text = labels[files[position].clientFilePath] ?: "上传证据"
        // Green only for a matched file; every other label uses the theme colour, so a recycled
        // row loses any earlier green.
        status.setTextColor(if (status.text == "对比正确") 0xFF389514.toInt() else context.resources.getColor(R.color.text_theme_color))

        status.setOnClickListener {
            // An upload starts only while the label still shows its initial text. Progress and
            // result texts replace it, so later taps just show a toast; a failed upload puts the
            // initial text back.
            if (status.text == "上传证据") {
                if (File(files[position].clientFilePath).exists()) {
                    labels[files[position].clientFilePath] = "0%"
                    uploadFile(files[position], status)
                } else
                    ToastUtil.show(context, "文件不存在")
            } else {
                ToastUtil.show(context, "无需重复上传")
            }
        }
        delete.setOnClickListener {
            // position is the one captured at bind time; notifyDataSetChanged rebinds every row,
            // so the remaining listeners get fresh positions.
            files.removeAt(position)
            // Dropping from two files to one hides delete on the last row; showDelete is not
            // turned back on here.
            if (files.size == 1) showDelete = false
            notifyDataSetChanged()
        }

        if (showDelete) {
            delete.visibility = View.VISIBLE
        } else {
            delete.visibility = View.GONE
        }

        title.text = files[position].fileName
    }

    fun setData(context: Context, data: MutableList<TuominFileEntity>) {
        this.context = context
        this.files = data
        showDelete = data.size > 1
    }

    /**
     * 刷新指定的文件的文件大小
     */
    fun refreshFileSize(path: String) {
        for (item in files) {
            if (item.clientFilePath == path) {
                // Only the first entity with this path is updated, then every row is redrawn;
                // getTotalFileSize reads these sizes.
                item.fileSize = FileSizeUtils.getFileSize(File(path))
                notifyDataSetChanged()
                break
            }
        }
    }

    class ProgressCallback(private val status: TextView) : ProgressListener {
        override fun onProgress(progress: Int) {
            // Values above 100 are ignored, so the label never shows more than 100%.
            if (progress <= 100)
                status.text = "$progress%"
        }
    }

    fun uploadFile(fileEntity: TuominFileEntity, status: TextView) {
        ApiClient.getInstance().uploadFile(File(fileEntity.clientFilePath), object : ResponseHandler {
            override fun onSuccess(
                statusCode: Int,
                content: String?,
                response: ApiResponse?
            ) {
                // The response is cast unchecked; a 200 code means datas holds JSON whose filePath
                // is the server's location for the file.
                val bean = response as BaseStringBean
                if (bean.code == 200) {
                    val jobj = JSON.parseObject(bean.datas)
                    checkHash(
                        fileEntity.clientFilePath,
                        fileEntity.fileHash512,
                        fileEntity.fileHash256,
                        status,
                        jobj.getString("filePath"),
                        fileEntity.id
                    )
                } else {
                    // Removing the label and restoring the initial text lets the user tap again to
                    // retry; the same happens on network failure below.
                    labels.remove(fileEntity.clientFilePath)
                    status.text = "上传证据"
                    ToastUtil.show(context, bean.msg)
                }
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                responseBody: ByteArray?,
                error: Throwable?
            ) {
                labels.remove(fileEntity.clientFilePath)
                status.text = "上传证据"
                ToastUtil.show(context, "网络链接超时，请重试！")
            }
        }, ProgressCallback(status))
    }

    fun checkHash(
        clientFilePath: String,
        hashCode512: String,
        hashCode256: String,
        status: TextView,
        filePath: String,
        id: Int
    ) {
        // Hashing runs on the default dispatcher, and only the UI and list changes run on the main
        // thread. If either hash comes back empty nothing changes, so the row keeps its progress
        // text and its "0%" label entry, and later taps only show the toast.
        GlobalScope.launch {
            val hash512 = HashUtils.SHA512(clientFilePath)
            val hash256 = HashUtils.SHA256(clientFilePath)
            if (!StringUtils.isEmpty(hash512) && !StringUtils.isEmpty(hash256)) {
                withContext(Dispatchers.Main) {
                    // Both hashes must match; a mismatch marks the row "对比失败" and adds no record.
                    if (hash256 == hashCode256 && hash512 == hashCode512) {
                        labels[clientFilePath] = "对比正确"
                        status.text = "对比正确"
                        status.setTextColor(0xFF389514.toInt())
                        val map = HashMap<String, String>()
                        map["id"] = id.toString()
                        map["filePath"] = filePath
                        records.add(map)
                        // Updates the stored size from the file on disk and redraws the rows.
                        refreshFileSize(clientFilePath)
                    } else {
                        labels[clientFilePath] = "对比失败"
                        status.text = "对比失败"
                    }
                }
            }
        }
    }

    fun getRecordsJson(): String = JSON.toJSONString(records)

    /**
     * Returns the adapter's own list, so checks that succeed later show up in it.
     */
    fun getRecords(): List<Map<String, String>> = records

    fun getTotalFileSize(): Long {
        var fileSize: Long = 0
        for (item in files) {
            // Sum of every listed file's size, or 0 for an empty list.
            fileSize += item.fileSize
        }
        return fileSize
    }
}
