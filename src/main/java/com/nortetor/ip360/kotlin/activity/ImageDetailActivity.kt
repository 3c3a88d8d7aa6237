/*
 * Shows one image from the url extra in a zoomable view with a selection checkbox, and reports the
 * checkbox state when the screen pauses. initData reads url, position and checked from the intent.
 * initViews loads the image with Glide and wires the checkbox to the checked field, and onPause
 * posts SelectionState(position, checked) on EventBus.
 */
package com.nortetor.ip360.kotlin.activity

import android.view.View
import android.widget.CheckBox

import com.dapp.guangzhou.internetnotaryoffice.R

import app.model.SelectionState

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import uk.co.senab.photoview.PhotoView

class ImageDetailActivity : BaseActivity() {
    private var url: String? = null
    private var checked = false
    private var position = 0
    override fun getLayoutId(): Int {
        return com.dapp.guangzhou.internetnotaryoffice.R.layout.activity_image_detail

    }

    override fun getTitleText(): String? {
        return "图片预览"
    }

    override fun initData() {
        url = intent.getStringExtra("url")
        position = intent.getIntExtra("position", 0)
        checked = intent.getBooleanExtra("checked", false)
    }

    override fun initViews() {
        // Needs a url extra; any url starting with http, https included, is loaded with a referer
        // header, and other values go to Glide as they are.
        if (url!!.startsWith("http")) {
            val builder = LazyHeaders.Builder()
            builder.addHeader("referer", "https://notary.example")
            val glideUrl = GlideUrl(
                    url,
                    builder.build()
            )
            val request = Glide.with(this)
                    .load(glideUrl)
            request.dontAnimate()
            request.into(findViewById<View>(R.id.image_detail) as PhotoView)



        } else {
            Glide.with(this)
                    .load(url)
                    .into(findViewById<View>(R.id.image_detail) as PhotoView)
        }
        (findViewById<View>(R.id.checkbox_title_right) as CheckBox).isChecked = checked
        (findViewById<View>(R.id.checkbox_title_right) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked -> checked = isChecked }
    }

    override fun onPause() {
        super.onPause()
        // Posted on every pause, even when nothing changed, so listeners get the latest state for
        // this position.
        org.greenrobot.eventbus.EventBus.getDefault().post(SelectionState(position, checked))
    }
}
