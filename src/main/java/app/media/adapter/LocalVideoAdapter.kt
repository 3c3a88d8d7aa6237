/*
 * Grid of local media thumbnails with a check box each, keeping the checked items in two maps
 * keyed by adapter position: one marks the check, the other holds the path. Checks arrive from the
 * check box itself, from onSelectEvent, or in bulk from selectAll and clearSelection. Each route
 * rebuilds the list of checked paths and passes it to the optional SelectionListener. setVideos
 * must run first, since it installs the list that every bind and the item count read, and it
 * resets the maps. Tapping a thumbnail opens an image detail screen for image extensions, and
 * otherwise a viewer given all paths and the check map.
 */
package app.media.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.kotlin.activity.ImageDetailActivity
import com.nortetor.ip360.kotlin.activity.PhotoViewActivity
import com.nortetor.ip360.kotlin.entity.impl.ImageMediaEntity
import com.nortetor.ip360.utils.ResponseUtils
import com.bumptech.glide.Glide
import app.model.SelectionState
import java.io.Serializable

class LocalVideoAdapter : RecyclerView.Adapter<LocalVideoAdapter.LocalVideoViewHolder>() {

    private lateinit var videos: List<ImageMediaEntity>
    private var selectionListener: SelectionListener? = null
    /**
     * Keys are positions in the current list; a present key means checked, and removal, not false,
     * means unchecked, as onBindViewHolder tests containsKey.
     */
    private val checkedStates = HashMap<Int, Boolean>()
    /**
     * Kept in step with checkedStates; its values, in HashMap order rather than the order of
     * checking, form the path list sent to the listener.
     */
    private val checkedPaths = HashMap<Int, String>()
    lateinit var context: Context
    private val selectedPaths = ArrayList<String>()

    /**
     * Applies a selection made outside the list, updating the maps and the item's isSelected as
     * the check box listener does. It then calls notifyDataSetChanged so the boxes are rebound to
     * show the change, and the listener gets a null view.
     */
    fun onSelectEvent(event: SelectionState) {
        val position = event.position
        if (event.isSelected) {
            checkedStates[position] = true
            videos[position].isSelected = true
            checkedPaths[position] = videos[position].path
        } else {
            checkedStates.remove(position)
            checkedPaths.remove(position)
        }
        if (selectionListener != null) {
            val path: ArrayList<String> = ArrayList<String>()
            for (string in checkedPaths.values) {
                path.add(string)
            }

            /**
             * 多选
             */
            selectionListener!!.onSelectionChanged(null, position, path)
        }
        notifyDataSetChanged();
    }

    public fun setVideos(data: List<ImageMediaEntity>) {
        // Refills selectedPaths with every item's path in list order, whatever isSelected is. This
        // list is what PhotoViewActivity receives. The checks, kept by position, belonged to the
        // old list, so they go.
        selectedPaths.clear()
        checkedStates.clear()
        checkedPaths.clear()
        videos = data
        val size = data.size
        for (i in 0 until size) {
            val isCheck = data[i].isSelected
            if (isCheck) {

            }
            selectedPaths.add(data[i].path)
        }
    }

    public fun setSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
    }

    class LocalVideoViewHolder : RecyclerView.ViewHolder {
        val rootView: View

        constructor(itemView: View) : super(itemView) {
            this.rootView = itemView
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * 全选
     */
    public fun selectAll() {
        // Marks every position, so afterwards checkedPaths holds all item paths and the listener
        // gets them all, with position 0 and no view.
        for ((index, path) in videos.withIndex()) {
            checkedStates[index] = true
            checkedPaths[index] = path.path
        }
        if (selectionListener != null) {
            val path = ArrayList<String>()
            for (string in checkedPaths.values) {
                path.add(string)
            }
            selectionListener!!.onSelectionChanged(null, 0, path)
        }
        notifyDataSetChanged();
    }

    /**
     * 清除所有选中状态
     */
    public fun clearSelection() {
        // The maps are emptied before the path list is built, so the listener always receives an
        // empty list here.
        checkedStates.clear()
        checkedPaths.clear()
        if (selectionListener != null) {
            val path = ArrayList<String>()
            for (string in checkedPaths.values) {
                path.add(string)
            }
            selectionListener!!.onSelectionChanged(null, 0, path)
        }
        notifyDataSetChanged();
    }

    override fun onBindViewHolder(holder: LocalVideoViewHolder, position: Int) {
        val video = holder.rootView.findViewById<ImageView>(R.id.local_video_item_thumbnail)
        val checkBox = holder.rootView.findViewById<CheckBox>(R.id.local_video_item_cb)
        // Detaching the previous binding's listener first stops setChecked on a recycled box from
        // firing it and writing into the maps for another position.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.setChecked(checkedStates.containsKey(position))
        video.setOnClickListener {
            val intent = Intent(context, PhotoViewActivity::class.java)
            // The extension follows the last dot and is lowercased before the check, e.g. "/a/b.JPG"
            // gives "jpg"; a path with no dot is checked whole.
            val type = videos[position].path.substring(videos[position].path.lastIndexOf(".") + 1)
            val newType = type.toLowerCase()
            if(ResponseUtils.isImage(newType)) {
                context.startActivity(Intent(context, ImageDetailActivity::class.java)
                    .putExtra("position", position).putExtra("url", videos[position].path)
                    .putExtra("checked", checkBox.isChecked))
            } else {
                // The viewer gets every path from setVideos, the clicked position and the check
                // map; HashMap is Serializable, which the cast relies on.
                context.startActivity(intent.putExtra("position", position).putStringArrayListExtra("urls", selectedPaths)
                    .putExtra("checkStates", checkedStates as Serializable))
            }
        }

        var glide = Glide.with(context)
        var glideRequest = glide.load(videos[position].thumbnailPath).centerCrop()
        glideRequest.placeholder(R.drawable.dynamic_graybg)

        glideRequest.thumbnail(0.2f)
        glideRequest.into(video)

        // No notify is needed here because the box already shows its new state; only the maps, the
        // item flag and the listener are updated, with this item's root view.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                checkedStates[position] = true
                videos[position].isSelected = true
                checkedPaths[position] = videos[position].path
            } else {
                checkedStates.remove(position)
                checkedPaths.remove(position)
            }
            if (selectionListener != null) {
                val path = ArrayList<String>()
                for (string in checkedPaths.values) {
                    path.add(string)
                }
                /**
                 * 多选
                 */
                selectionListener!!.onSelectionChanged(holder.rootView, position, path)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalVideoViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_local_video_layout, parent, false)
        return LocalVideoViewHolder(itemView)
    }

    public interface SelectionListener {
        fun onSelectionChanged(view: View?, position: Int, paths: List<String>)
    }
}
