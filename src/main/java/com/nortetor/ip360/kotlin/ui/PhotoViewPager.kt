/*
 * ViewPager that catches IllegalArgumentException from the base touch interception, prints it and
 * returns false, so that gesture is not intercepted.
 */
package com.nortetor.ip360.kotlin.ui

import android.content.Context
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class PhotoViewPager(context: Context) : ViewPager(context) {
  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    try {
      return super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
    }
    return false
  }
}
