/*
 * Main-thread Handler that takes the scan-finished message from ImageSelectActivity and binds its
 * mediaList into the rv_image grid. It holds the activity only through a WeakReference, so a
 * pending message does not keep a destroyed activity alive, and the message is ignored once the
 * activity is gone.
 */
package com.nortetor.ip360.kotlin.ui

import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.dapp.guangzhou.internetnotaryoffice.R

import java.lang.ref.WeakReference

internal class ImageSelectHandler internal constructor(mActivity: ImageSelectActivity)
  : Handler() {
  private val activityRef: WeakReference<ImageSelectActivity>

  override fun handleMessage(msg: Message) {
    super.handleMessage(msg)
    // 100: the local media scan has finished
    if (msg.what == 100) {
      val activity = activityRef.get()
      if (activity != null) {
        Log.e("===", (activity.mediaList == null).toString())
        if (activity.mediaList == null) return
        activity.imageAdapter.setVideos(activity.mediaList!!)
        activity.findViewById<RecyclerView>(R.id.rv_image).setAdapter(activity.imageAdapter)
      }
    }
  }

  init {
    activityRef = WeakReference<ImageSelectActivity>(mActivity)
  }
}
