/*
 * Shows a list of chosen files as editable rows: each row shows the file name in a text view over
 * an edit field, and lets the user rename, clear, open or delete the file while the file is hashed
 * in the background. The list is kept by reference from setData, so renames, hash results and
 * deletions change the caller's list. setContext is called from onCreateViewHolder. setListener or
 * setCloseListener must be called before any delete tap, because the listener is lateinit. Each
 * bind wires the row's listeners and a TitleTextWatcher to the bound position and starts a new
 * hashing coroutine.
 */
package app.media.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.activity.PhotoDetailNewActivity
import com.nortetor.ip360.activity.VideoDetailActivity
import com.nortetor.ip360.kotlin.entity.TuominFileEntity
import com.nortetor.ip360.utils.FileSizeUtils
import com.nortetor.ip360.utils.FileUtils
import com.nortetor.ip360.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileListAdapter : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {
    private lateinit var context: Context
    /**
     * Replaced, not copied, by setData, so removeAt in the delete handler shrinks the caller's
     * list.
     */
    private var items: MutableList<TuominFileEntity> = mutableListOf()
    /**
     * Read through getListener on delete; reading it before a setter call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: FileCloseListener

    class FileViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    interface FileCloseListener {
        fun close()
    }

    /**
     * Delegates to setCloseListener, so both setters write the same field.
     */
    fun setListener(listener: FileCloseListener) {
        setCloseListener(listener)
    }

    fun getContext(): Context {
        return context
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setData(items: MutableList<TuominFileEntity>) {
        this.items = items
    }

    fun getItems(): MutableList<TuominFileEntity>  = items

    fun setCloseListener(listener: FileCloseListener) {
        this.listener = listener
    }

    fun getListener(): FileCloseListener = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        // The context comes from the parent each time a holder is created, and edtTv's click uses
        // it to start the detail screens.
        setContext(parent.context)
        val itemRoot: View = LayoutInflater.from(parent.context).inflate(R.layout
            .item_tuomin_choose_file1, parent, false)
        return FileViewHolder(itemRoot)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
//---------------------------------控件----------------------------------------------------------
        val status = holder.view.findViewById<TextView>(R.id.item_tuomin_status)
        val title = holder.view.findViewById<EditText>(R.id.item_tuomin_title)
        val contentLayout = holder.view.findViewById<LinearLayout>(R.id
            .item_tuomin_choose_file_rl)
        val deleteTv = holder.view.findViewById<TextView>(R.id.tv_delete)
        val titleTv = holder.view.findViewById<TextView>(R.id.item_tuomin_title_tv)
        val edtTv = holder.view.findViewById<TextView>(R.id.item_tuomin_edit)
        val clear = holder.view.findViewById<ImageView>(R.id.item_tuomin_edit_clear)
        title.setText(items[position].fileName)
        titleTv.text = items[position].fileName
        deleteTv.setOnClickListener {
            // Removes by the position captured at bind time; notifyDataSetChanged afterwards
            // rebinds every row, so the other rows' captured positions match the shortened list
            // again.
            items.removeAt(position)
            getListener().close()
            this.notifyDataSetChanged()
        }
        edtTv.setOnClickListener {
            title.requestFocus()
            // Paths ending in .mp4 open in VideoDetailActivity and all others in
            // PhotoDetailNewActivity, each with the path as the url extra.
            if (items[position].clientFilePath.endsWith(".mp4")) {
                context.startActivity(Intent(getContext(), VideoDetailActivity::class.java).putExtra("url", items[position].clientFilePath))
            } else {
                context.startActivity(Intent(getContext(), PhotoDetailNewActivity::class.java).putExtra("url", items[position].clientFilePath))
            }
        }
        titleTv.setOnClickListener {
            title.requestFocus()
        }
        // The edit field and the title text view take the same spot: gaining focus hides the text
        // view and shows the clear icon, and losing focus reverses this and commits the edit.
        title.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                titleTv.visibility = View.INVISIBLE
                clear.visibility = View.VISIBLE
            } else {
                titleTv.visibility = View.VISIBLE
                clear.visibility = View.INVISIBLE
                // Skips the update when a deletion has shrunk the list below this row's captured
                // position.
                if (position < items.size) {
                    Log.e("====", "失去焦点$position" + items[position].fileFormat)
                    // Empty text, or text equal to just the format after trimming, restores the
                    // stored name and leaves fileName unchanged.
                    if (StringUtils.isEmpty(title.text.toString()) || title.text.toString().trim() == items[position].fileFormat) {
                        title.setText(items[position].fileName)
                    } else {
                        // If fileFormat is .jpg and the user typed trip, the text becomes trip.jpg
                        // and is stored; text that already contains the format anywhere is stored
                        // as typed.
                        if (!title.text.contains(items[position].fileFormat)) {
                            title.setText(title.text.toString() + items[position].fileFormat)
                            items[position].fileName = title.text.toString()
                        } else {
                            items[position].fileName = title.text.toString()
                        }
                    }
                }
                // Copies whatever the edit field now holds, also when the guard above skipped the
                // update.
                titleTv.text = title.text.toString()
            }
        }
        // A new watcher is added on every bind; it only switches the clear icon while the field
        // has focus.
        title.addTextChangedListener(TitleTextWatcher(title, clear))
        // Clearing empties both views and keeps the focus, so a later focus loss with no new text
        // restores the stored name.
        clear.setOnClickListener {
            title.setText("")
            titleTv.text=""
            title.requestFocus()
        }


        // The extension check's result is not used; the hashes are computed for every file.
        items[position].clientFilePath.endsWith(".mp4")
        // Hashing runs off the main thread. The status view is shown only for a non-empty SHA-512,
        // and that change is made on Main. The row's file is taken now, so a deletion meanwhile
        // cannot move the results to another file.
        val item = items[position]
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default. The job is tied
        // neither to the row nor to the screen, so each rebind of the row hashes the same file
        // again.
        GlobalScope.launch {
            val hash512 = FileUtils.SHA512(item.clientFilePath)
            if (!StringUtils.isEmpty(hash512)) {
                withContext(Dispatchers.Main) {
                    status.visibility = View.VISIBLE
                }
                // fileHash512 is set only for a non-empty result, while fileSize and fileHash256
                // below are set on every run.
                item.fileHash512 = hash512
            }
            val hash256: String = FileUtils.SHA256(item.clientFilePath)
            item.fileSize = FileSizeUtils.getFileSize(item.clientFilePath,1).toLong()
            item.fileHash256 = hash256
        }
    }

}
