/*
 * Shows local videos as thumbnails with a checkbox, keeping at most one row selected by tapping,
 * and reports each tap to an optional ItemCheckListener. setData must be called before the list is
 * laid out, since data is lateinit. The context is taken from the parent in onCreateViewHolder and
 * used for the Glide loads.
 */
package app.media.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.kotlin.entity.impl.VideoMediaEntity
import com.bumptech.glide.Glide

class LocalVideoAdapter2 : RecyclerView.Adapter<LocalVideoAdapter2.LocalVideoHolder>() {
    private lateinit var context: Context
    private lateinit var data: List<VideoMediaEntity>
    /**
     * Index of the last selected row, -1 for none; setData sets it to the last item whose
     * isSelected is true.
     */
    private var selectedPosition = -1
    /**
     * Checkbox state is drawn only from this set, which setData does not fill.
     */
    private val selectedPositions: HashSet<Int> = HashSet()
    private var listener: ItemCheckListener? = null

    class LocalVideoHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface ItemCheckListener{
        fun onItemCheck(view: View, position: Int)
    }

    fun getContext(): Context {
        return context
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setData(data: List<VideoMediaEntity>) {
        this.data = data
        for (i in data.indices) {
            if (data[i].isSelected) {
                selectedPosition = i
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalVideoHolder {
        setContext(parent.context)
        val itemRoot: View = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_local_video_layout, parent, false)
        return LocalVideoHolder(itemRoot)
    }

    fun setListener(listener: ItemCheckListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: LocalVideoHolder, position: Int) {
        val thumbnail = holder.view.findViewById<ImageView>(R.id.local_video_item_thumbnail)
        val selectCk = holder.view.findViewById<CheckBox>(R.id.local_video_item_cb)
        selectCk.isChecked = selectedPositions.contains(position)
        val requestBuilder: com.bumptech.glide.RequestManager = Glide.with(getContext())
        val request = requestBuilder.load(data[position].path).centerCrop()
        request.placeholder(R.drawable.ic_launcher)
        request.thumbnail(0.2f)
        request.into(thumbnail)
        selectCk.setOnClickListener{it->
            if (selectedPosition != position) {
                selectedPositions.remove(selectedPosition)
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                selectedPositions.add(position)
                notifyItemChanged(selectedPosition)
            } else {
                // Tapping the row that is already selected follows the checkbox's new state, so
                // the row can be unchecked and checked again while selectedPosition stays
                // unchanged.
                if (selectCk.isChecked){
                    selectedPositions.add(position)
                }else if (!selectCk.isChecked){
                    selectedPositions.remove(position)
                }
            }
            // Runs after the set has been updated, on every tap.
            listener?.onItemCheck(holder.view, position)
        }
    }
}
