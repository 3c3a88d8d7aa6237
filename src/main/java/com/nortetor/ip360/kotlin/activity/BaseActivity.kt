/*
 * Base screen that fixes the setup order for every subclass and offers a shared loading dialog
 * with a timeout. onCreate sets the layout from getLayoutId, then calls initData, binds the
 * optional back button and title, calls initViews and finally tints the status bar. showLoading
 * builds one dialog per activity and reuses it, changing only its text, and starts a background
 * timer. If the dialog is still showing after 61 seconds, the timer dismisses it and sends
 * timeoutWhat to handler, which shows a timeout toast and calls onTimeout for subclasses to
 * override.
 */
package com.nortetor.ip360.kotlin.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.application.MyApplication
import com.umeng.message.PushAgent

import app.http.HttpUtil

abstract class BaseActivity : Activity() {
    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var loadingDialog: Dialog? = null
    /**
     * Message code the timer thread sends and handler matches; both sides read this one field.
     */
    private var timeoutWhat = 0
    /**
     * The running loading timer, stopped when the next loading dialog starts its own.
     */
    private var timeoutThread: Thread? = null



    abstract fun getLayoutId(): Int
    abstract fun getTitleText(): String?
    abstract fun initData()
    abstract fun initViews()
    /**
     * Built with the thread that creates the activity, so the toast and onTimeout run there, not
     * on the timer thread that sends the message.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == timeoutWhat) {
                HttpUtil.enableDebug()
                Toast.makeText(this@BaseActivity, "网络请求超时，请检查网络后重试",
                        Toast.LENGTH_SHORT).show()
                onTimeout()
            }
        }

    }


    /**
     * Inflates loading_dialog and keeps its tipTextView so showLoading can change the text later;
     * cancelable is set to true here, but showLoading turns it off.
     */
    open fun createLoadingDialog(context: Context?, msg: String?): Dialog? {
        val inflater = LayoutInflater.from(context)
        //得到加载view
        val v: View = inflater.inflate(R.layout.loading_dialog, null)

        tipTextView = v.findViewById<View>(R.id.tipTextView) as TextView
        tipTextView!!.setText(msg)

        //创建自定义样式 dialog
        val loadingDialog = Dialog(context!!, R.style.loading_dialog) // 创建自定义样式dialog

        //是否点击Dialog外部取消Dialog
        loadingDialog.setCancelable(true)
        loadingDialog.setContentView(v) //设置布局

        return loadingDialog
    }


    private var tipTextView: TextView? = null
    /**
     * Text last passed to showLoading, compared so the label is rewritten only when the message
     * changes.
     */
    private var lastMessage: String? = null
    open fun showLoading(msg: String) {
        if (!isFinishing) {


            // The dialog is built once per activity and later calls reuse it, so showLoading("A")
            // followed by showLoading("B") only changes the label from A to B.
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog(this, msg)

            } else {
                if (msg != lastMessage && tipTextView != null) {
                    tipTextView!!.setText(msg)
                }
            }

            lastMessage = msg
            // Not cancelable, so back presses and outside taps don't close it on their own; the
            // key listener below handles back.
            loadingDialog!!.setCancelable(false)

            if (!loadingDialog!!.isShowing()) {
                loadingDialog!!.show()
            }
            // Back while the dialog is showing closes it and finishes the whole activity;
            // returning false leaves the key event unconsumed.
            loadingDialog!!.setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (loadingDialog!!.isShowing()) {
                        dismissLoadingDialog()
                        finish()
                    }


                }
                false
            }
        }





        //一分钟超时
        timeoutThread?.interrupt()
        timeoutThread = object : Thread() {
            override fun run() {
                try {
                    // Each call starts a 61 s timer (61 * 1000 = 61000 ms) and stops the one the
                    // previous call started, so only the latest dialog's timer can trigger the
                    // timeout.
                    sleep((61 * 1000).toLong())
                    // Acts only if the dialog is still showing when the time runs out; a dismiss
                    // before then leaves this timer with nothing to do.
                    if (loadingDialog != null && loadingDialog!!.isShowing()) {
                        dismissLoadingDialog()
                        handler.sendEmptyMessage(timeoutWhat)
                    }
                } catch (e: InterruptedException) {
                    // An interrupt from the next showLoading call lands here and ends this timer
                    // without dismissing anything.
                    e.printStackTrace()
                }
            }
        }
        timeoutThread!!.start()


    }

    /**
     * Does nothing once the activity is finishing; onDestroy dismisses the dialog itself in that
     * case.
     */
    open fun dismissLoadingDialog() {
        if (isFinishing) {
            return
        }
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog!!.dismiss()
        }


    }


    /**
     * Hook called on the handler's thread after the timeout toast; empty by default.
     */
    protected open fun onTimeout() {}


    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform dimen status_bar_height and returns 0 when that id is not found.
        val resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun initStatusBar() {
        // On 5.0 and up the bar is drawn opaque in zhuticolor, and the first content child fits
        // system windows so it sits below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.zhuticolor))
            val mContentView = findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true)
            }
        }
        //4.4到5.0的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On 4.4 the bar can only be translucent, so the content is pushed down by the bar
            // height and a colored view of that height is placed behind the bar.
            val window: Window = getWindow()
            val decorView = findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val statusBarHeight = getStatusBarHeight(this)
            // margin考虑statusBar 高度情况 。
            val mContentView = decorView.getChildAt(0)
            if (mContentView != null) {
                val lp = mContentView.layoutParams as FrameLayout.LayoutParams
                // Adds the bar height to the top margin once: with a 72 px bar and a margin of 0,
                // the margin becomes 72, and a later pass skips this because 72 is not below 72.
                if (lp.topMargin < statusBarHeight
                        && lp.height != statusBarHeight) {
                    ViewCompat.setFitsSystemWindows(mContentView, false)
                    lp.topMargin += statusBarHeight
                    mContentView.layoutParams = lp
                }
            }
            // 已有状态栏高度的占位View时只设置颜色
            var childView = decorView.getChildAt(0)
            if (childView != null) {
                var lp = childView.layoutParams
                if (lp != null) {
                    // A first child exactly as tall as the bar is taken as an existing placeholder
                    // and only recolored, so repeated calls don't stack views.
                    if (lp.height == statusBarHeight) {
                        childView.setBackgroundColor(resources.getColor(R.color.zhuticolor))
                        return
                    }
                }

            }
            childView = View(this)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            childView.setBackgroundColor(resources.getColor(R.color.zhuticolor))

            // Index 0 puts the placeholder before the content, which is where the check above
            // looks for it.
            decorView.addView(childView, 0, lp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initData because subclasses look up views there.
        setContentView(getLayoutId())
        initData()
        if (MyApplication.getInstance().pushEnabled) {
            PushAgent.getInstance(this).onAppStart()
        }
        // Back and title views are optional; a layout without them gets null and skips the
        // binding.
        backButton = findViewById<View>(R.id.btn_title_left) as ImageView?
        if (backButton != null) {
            backButton!!.setOnClickListener { finish() }
        }
        titleView = findViewById<View>(R.id.tv_title) as TextView?
        if (titleView != null) {
            titleView!!.setText(getTitleText())
        }
        initViews()
        // Runs last because it inspects the content view's first child, which exists only after
        // setContentView.
        initStatusBar()






    }

    override fun onDestroy() {
        // Dismissed here directly, since dismissLoadingDialog returns early while the activity is
        // finishing.
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog!!.dismiss()
        }
        super.onDestroy()
    }
}
