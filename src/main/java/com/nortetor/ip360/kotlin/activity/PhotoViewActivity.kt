/*
 * Pages through the urls extra in a ViewPager, with a selection checkbox per page and a play
 * button for video files. checkStates holds the selected positions: the checkbox reads it on each
 * page change and writes it on each toggle, posting SelectionState on EventBus. The page listener
 * tracks currentPosition, which the checkbox, the play button and the suffix test all use. Confirm
 * closes this screen and the image selection screen through AppManager.
 */
package com.nortetor.ip360.kotlin.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox

import androidx.viewpager.widget.ViewPager

import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.activity.VideoDetailActivity
import com.nortetor.ip360.application.AppManager
import com.nortetor.ip360.kotlin.ui.ImageSelectActivity
import com.nortetor.ip360.utils.ResponseUtils

import app.media.adapter.PhotoPagerAdapter
import app.model.SelectionState

class PhotoViewActivity : BaseActivity() {
    lateinit var urls: List<String>
    var currentPosition = 0
    lateinit var adapter: PhotoPagerAdapter
    /**
     * Keys are selected page positions and unchecking removes the key, so containsKey is the
     * selection test; entries added here are always true.
     */
    private var checkStates = HashMap<Int, Boolean>()
    private val TAG = PhotoViewActivity::class.java.simpleName
    override fun getLayoutId(): Int {
        return com.dapp.guangzhou.internetnotaryoffice.R.layout.activity_photoview

    }

    override fun getTitleText(): String? {
        return "文件预览"
    }

    override fun initData() {
        AppManager.getInstance().addActivity(this)
        currentPosition = intent.getIntExtra("position", 0)
        // Both extras are required, and checkStates must hold a HashMap or the cast fails.
        urls = intent.getStringArrayListExtra("urls")!!
        checkStates = intent.getSerializableExtra("checkStates")!! as HashMap<Int, Boolean>
        // Pager setup here sets urls and currentPosition, which initViews needs since it runs
        // after initData.
        adapter = PhotoPagerAdapter(urls, this)
        (findViewById<View>(R.id.photoview_viewpager) as ViewPager).setAdapter(adapter)
        (findViewById<View>(R.id.photoview_viewpager) as ViewPager).setCurrentItem(currentPosition, false)
        (findViewById<View>(R.id.photoview_viewpager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Any nonzero offset means a swipe is under way, so the play button hides at once.
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                if (v != 0f) findViewById<View>(R.id.photoview_play).visibility = View.INVISIBLE
            }

            // currentPosition is updated before the checkbox is set, so if that fires the change
            // listener, the state is filed under the new page.
            override fun onPageSelected(i: Int) {
                currentPosition = i
                (findViewById<View>(R.id.checkbox_title_right) as CheckBox).isChecked = checkStates.containsKey(i)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // The suffix is everything from the first '.', lowercased, so 'clip.MP4' gives
                // '.mp4'; each url needs a '.', because indexOf returns -1 otherwise and substring
                // throws. Play shows again only when scrolling settles on a video.
                var realSuffix = urls[currentPosition].substring(urls[currentPosition].indexOf("."))
                realSuffix = realSuffix.toLowerCase()
                if (ResponseUtils.isVideo(realSuffix)) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        findViewById<View>(R.id.photoview_play).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.photoview_play).visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

    override fun initViews() {
        var realSuffix = urls[currentPosition].substring(urls[currentPosition].indexOf("."))
        realSuffix = realSuffix.toLowerCase()
        if (ResponseUtils.isVideo(realSuffix)) {
            findViewById<View>(R.id.photoview_play).visibility = View.VISIBLE
        }
        (findViewById<View>(R.id.checkbox_title_right) as CheckBox).isChecked = checkStates.containsKey(currentPosition)
        (findViewById<View>(R.id.checkbox_title_right) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Each toggle stores or removes the current page and posts the new state so the
                // list screen can follow it.
                checkStates[currentPosition] = isChecked
            } else {
                checkStates.remove(currentPosition)
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(SelectionState(currentPosition, isChecked))
        }
        findViewById<View>(R.id.photoview_play).setOnClickListener {
            val intent = Intent(this@PhotoViewActivity, VideoDetailActivity::class.java)
            intent.putExtra("url", urls[currentPosition])
            startActivity(intent)
        }
        // Confirm finishes this screen and also the registered ImageSelectActivity, returning past
        // both.
        findViewById<View>(R.id.photoview_confirm).setOnClickListener {
            finish()
            AppManager.getInstance().finishActivity(ImageSelectActivity::class.java)
        }
    }
}
