/*
 * Main-thread Handler for VideoSelectActivity: on message 100 it hands the activity's videoList to
 * videoAdapter and attaches that adapter to rv_video. The activity is held weakly and skipped once
 * collected. Unlike ImageSelectHandler, videoList goes through !! without a null check, so a null
 * list throws.
 */
package com.nortetor.ip360.kotlin.ui

import android.os.Handler
import android.os.Message

import androidx.recyclerview.widget.RecyclerView

import com.dapp.guangzhou.internetnotaryoffice.R

import java.lang.ref.WeakReference

internal class VideoSelectHandler internal constructor(mActivity: VideoSelectActivity) : Handler() {
  private val activityRef: WeakReference<VideoSelectActivity> = WeakReference(mActivity)

  override fun handleMessage(msg: Message) {
    super.handleMessage(msg)
    // 100: the local media scan has finished
    if (msg.what == 100) {
      val activity = activityRef.get()
      if (activity != null) {
        activity.videoAdapter.setData(activity.videoList!!)
        activity.findViewById<RecyclerView>(R.id.rv_video).adapter = activity.videoAdapter
      }
    }
  }

}
