/*
 * Shows a list of media folders, each with a Glide-loaded cover image, its last path segment as
 * its name, a count in parentheses, and a check mark on the one selected index. The caller
 * supplies the list with setFolders and the click target with registerListener before items are
 * bound. A tap hands the folder path and position to that listener. The selected index changes
 * only through setSelectedIndex, and the check marks reflect it only after the items are bound
 * again.
 */
package app.media.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.kotlin.entity.FolderEntity
import com.bumptech.glide.Glide

public class FolderAdapter : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {
    /**
     * Must be set through setFolders before the RecyclerView asks for the item count, since
     * reading an unset lateinit property throws.
     */
    private lateinit var folders: List<FolderEntity>

    //选中的文件夹索引
    private var selectedIndex: Int = -1
    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView runs before any bind that
     * uses it for Glide.
     */
    lateinit var context: Context

    lateinit var listener: FolderSelectListener

    class FolderViewHolder : RecyclerView.ViewHolder {
        val rootView: View

        constructor(itemView: View) : super(itemView) {
            this.rootView = itemView
        }
    }

    // 更新选中的文件夹索引
    fun setSelectedIndex(index: Int) {
        // No refresh is requested here; the caller has to notify the adapter for the check marks
        // to move.
        selectedIndex = index
    }

    public fun setFolders(data: List<FolderEntity>) {
        folders = data
    }

    public fun registerListener(listener: FolderSelectListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folderImage = holder.rootView.findViewById<ImageView>(R.id.item_folder_image)
        val folderName = holder.rootView.findViewById<TextView>(R.id.item_folder_name)
        val linearLayout = holder.rootView.findViewById<LinearLayout>(R.id.item_folder_ll)
        val folderSize = holder.rootView.findViewById<TextView>(R.id.item_folder_size)
        val checkedImageView = holder.rootView.findViewById<ImageView>(R.id.item_folder_checked)

        val glide = Glide.with(context)
        val glideRequest = glide.load(folders[position].firstImagePath).centerCrop()
        glideRequest.placeholder(R.drawable.ic_launcher)
        glideRequest.thumbnail(0.2f)
        glideRequest.into(folderImage)

        var name = folders[position].dirPath
        // Keeps only the part after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera";
        // with no slash lastIndexOf is -1, so the whole path stays.
        name = name.substring(name.lastIndexOf("/") + 1)

        folderName.setText(name)
        folderSize.setText("(" + folders[position].size + ")")

        linearLayout.setOnClickListener(View.OnClickListener {
            val folderPath: String = folders[position].dirPath
            listener.onFolderSelected(folderPath, position)
        })
        //如果当前位置等于选中的索引，则显示选中状态，否则隐藏选中状态
        if (selectedIndex == position) {
            checkedImageView.visibility = View.VISIBLE
        } else {
            checkedImageView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_folders, parent, false)
        return FolderViewHolder(itemView)
    }

    public interface FolderSelectListener {
        /**
         * 定义onFolderSelected方法，处理文件夹点击事件。
         *
         * @param path 文件夹的路径
         * @param index 文件夹的索引
         */
        fun onFolderSelected(path: String, index: Int)
    }
}
