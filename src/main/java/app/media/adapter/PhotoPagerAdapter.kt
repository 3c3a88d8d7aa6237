/*
 * Pages through a list of image URLs. Each page is a new PhotoView that Glide loads centre-cropped
 * and that is added to the container, then removed again in destroyItem.
 */
package app.media.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import uk.co.senab.photoview.PhotoView

class PhotoPagerAdapter(imageUrls: List<String>, private val context: Context) : PagerAdapter() {
    private val imageUrls: List<String>

    private fun onPhotoClick(view: View?) {

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageUrl = imageUrls[position]
        val photoView = PhotoView(context)
        Glide.with(context).load(imageUrl).centerCrop().into(photoView)
        container.addView(photoView)
        photoView.setOnClickListener {
            onPhotoClick(it)
        }
        return photoView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key returned by instantiateItem is the PhotoView itself, so an identity check
        // matches a page to its view.
        return view === `object`
    }

    override fun getCount(): Int {
        return imageUrls.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val photoView = `object` as View
        container.removeView(photoView)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager destroy and recreate every page after
        // notifyDataSetChanged.
        return POSITION_NONE
    }

    init {
        this.imageUrls = imageUrls

    }
}
