package com.nortetor.ip360.kotlin.activity

import android.view.View
import android.widget.CheckBox

import com.nortetor.ip360.activity.R

import app.model.SelectionState

import f.b.a.g_2
import f.b.a.n.j.d_2
import f.b.a.n.j.j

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

    /**
     * url is required because initViews asserts it non-null; position and checked default to 0 and
     * false.
     */
    override fun initData() {
        url = intent.getStringExtra("url")
        position = intent.getIntExtra("position", 0)
        checked = intent.getBooleanExtra("checked", false)
    }

    override fun initViews() {
        // Only values starting with "http" go through a request that carries a referer header;
        // anything else uses the plain load call.
        if (url!!.startsWith("http")) {
            val builder = j.a()
            builder.b("referer", "https://notary.example")
            val glideUrl = d_2(
                    url,
                    builder.c()
            )
            val request = g_2.u(this)
                    .r(glideUrl)
            request.x()
            request.k(findViewById<View>(R.id.image_detail) as PhotoView)



        } else {
            g_2.u(this)
                    .s(url)
                    .k(findViewById<View>(R.id.image_detail) as PhotoView)
        }
        (findViewById<View>(R.id.checkbox_title_right) as CheckBox).isChecked = checked
        (findViewById<View>(R.id.checkbox_title_right) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked -> checked = isChecked }
    }

    override fun onPause() {
        super.onPause()
        // Position and checked state are posted on every pause, whether or not the box changed.
        org.greenrobot.eventbus.c.c().j(SelectionState(position, checked))
    }
}
