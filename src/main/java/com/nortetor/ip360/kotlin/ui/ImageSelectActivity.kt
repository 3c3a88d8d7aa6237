/*
 * Shows local images in a 4-column grid for picking, with a folder list opened from the title and
 * the picks returned as the activity result. On creation it scans images straight away, or waits
 * for the storage permission on API 23+. The scan runs on a background thread that fills mediaList
 * and posts message 100 to ImageSelectHandler, which binds the list on the main thread. Picking a
 * folder re-queries MediaScanner and swaps the grid contents. Adapter callbacks and EventBus
 * SelectionState events keep the selection and the result intent in step.
 */
package com.nortetor.ip360.kotlin.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.application.AppManager
import com.nortetor.ip360.kotlin.entity.impl.ImageMediaEntity

import app.media.adapter.FolderAdapter
import app.media.adapter.LocalVideoAdapter
import app.model.SelectionState
import app.scanner.MediaScanner

import kotlinx.android.synthetic.main.activity_image_select.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 图片\视频管理器
 */
class ImageSelectActivity : Activity(), LocalVideoAdapter.SelectionListener {

  /**
   * Latest paths reported by the adapter; its toString() form is what goes into the "result"
   * extra.
   */
  private var selectedImages: List<String> = listOf()
  /**
   * Written on the scan thread in loadImagesAsync and read on the main thread by
   * ImageSelectHandler, which skips binding while it is null.
   */
  internal var mediaList: List<ImageMediaEntity>? = ArrayList()

  /**
   * The no-argument Handler binds to the looper of the thread that builds the activity, so scan
   * results are delivered on the main thread.
   */
  private val handler = ImageSelectHandler(this)

  /**
   * Reads child 0 of the content view, so it must run after setContentView. On API 21+ it colours
   * the system bar and lets that child fit system windows. On API 19–20 it makes the bar
   * translucent, pushes the child down by the bar height and puts a coloured bar-height view at
   * index 0.
   */
  private fun applyStatusBarStyle() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = resources.getColor(R.color.zhuticolor)
      val mContentView = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
      val mChildView = mContentView.getChildAt(0)
      if (mChildView != null) {
        ViewCompat.setFitsSystemWindows(mChildView, true)
      }
    }
    if (Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..(Build.VERSION_CODES.LOLLIPOP - 1)) {
      val mContentView = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      val statusBarHeight = getStatusBarHeight(this)
      val mChildView = mContentView.getChildAt(0)
      if (mChildView != null) {
        val lp = mChildView.layoutParams as FrameLayout.LayoutParams
        // Keeps the margin from being added twice: with a 24px bar, a margin of 0 becomes 24, and
        // a later call sees 24 and leaves it alone.
        if (lp.topMargin < statusBarHeight && lp.height != statusBarHeight) {
          ViewCompat.setFitsSystemWindows(mChildView, false)
          lp.topMargin += statusBarHeight
          mChildView.layoutParams = lp
        }
      }
      // A child 0 exactly one bar high is taken as a bar inserted earlier, so it is only
      // recoloured and no second view is added.
      val statusBarView = mContentView.getChildAt(0)
      if (statusBarView != null && statusBarView.layoutParams != null && statusBarView.layoutParams.height == statusBarHeight) {
        statusBarView.setBackgroundColor(resources.getColor(R.color.zhuticolor))
        return
      }
      val statusBarView2 = View(this)
      val lp = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
      statusBarView2.setBackgroundColor(resources.getColor(R.color.zhuticolor))
      // Inserted at index 0, so the check above finds it on a later call.
      mContentView.addView(statusBarView2, 0, lp)
    }
  }

  /**
   * On API 23+ loading waits for the permission dialog. onRequestPermissionsResult loads once it is
   * granted.
   */
  private fun requestStoragePermission() {
    // Only READ_EXTERNAL_STORAGE is checked, although three permissions are requested;
    // onRequestPermissionsResult checks that same permission.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
      if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), 111)
      } else {
        loadImagesAsync()
      }
    } else {
      loadImagesAsync()
    }
  }

  /**
   * The permission request comes first so the scan can start while the grid is being set up.
   */
  private fun initViews() {
    requestStoragePermission()
    rv_image.layoutManager = GridLayoutManager(this, 4)
    (rv_image.addItemDecoration(GridSpaceItemDecoration(8, 4)))
    imageAdapter.setSelectionListener(this)

    folderAdapter.registerListener(object : FolderAdapter.FolderSelectListener{
      override fun onFolderSelected(dirPath: String, position: Int) {
        ll_folder_list.setVisibility(View.GONE)
        // This path is a special entry that lists all videos instead of one folder's media; either
        // query throws through !! if it returns null.
        if (dirPath.equals("/视频")) {
          imageAdapter.setVideos(MediaScanner.queryVideos(this@ImageSelectActivity)!!)
        } else {
          imageAdapter.setVideos(MediaScanner.queryFolderMedia(dirPath)!!)
        }
        // The title is the last path segment, e.g. "/storage/DCIM" gives "DCIM".
        tv_title.setText(dirPath.substring(dirPath.lastIndexOf("/") + 1)) //设置标题
        // Stays -1 until a folder is picked; the title click handler passes it to the folder list
        // so the current folder is highlighted.
        currentFolderIndex = position
        rv_image.adapter = imageAdapter
      }
    })
  }

  internal val imageAdapter = LocalVideoAdapter()
  private val folderAdapter = FolderAdapter()
  private var currentFolderIndex = -1 //当前选中的文件夹的下标,

  /**
   * EventBus delivers this on the posting thread, since no thread mode is given.
   */
  @Subscribe
  fun checkedListener(event: SelectionState) {
    imageAdapter.onSelectEvent(event)
  }

  /**
   * The result is set on every change, so confirm can simply finish. The launch intent itself is
   * reused as the result data, with result code 101.
   */
  override fun onSelectionChanged(view: View?, position: Int, images: List<String>) {
    selectedImages = images
    tv_checked_count.text = "已选" + images.size.toString()
    intent.putExtra("result", selectedImages.toString())
    this.setResult(101, intent)
    Log.e("ImageSelectActivity", images.size.toString() + "当前选中的图片为->" + images.toString())
    // The button stays clickable either way; only its colour shows whether anything is picked.
    if (selectedImages.size > 0) {
      btn_confirm.setTextColor(resources.getColor(R.color.white))
    }else {
      btn_confirm.setTextColor(Color.rgb(135, 135, 135))
    }
  }

  /**
   * Returns 0 when the system dimension cannot be found.
   */
  fun getStatusBarHeight(context: Context): Int {
    var statusBarHeight = 0
    //获取status_bar_height资源的ID
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
      //根据资源ID获取响应的尺寸值
      statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
    }
    return statusBarHeight!!
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Views are reached through synthetic properties, so the layout must be set before initViews
    // and applyStatusBarStyle touch them.
    setContentView(com.dapp.guangzhou.internetnotaryoffice.R.layout.activity_image_select)
    initViews()
    applyStatusBarStyle()
    tv_title.text = "全部"
    tv_title.setOnClickListener {
      ll_folder_list.setVisibility(View.VISIBLE)
      // Folders are queried again each time the list is opened, not cached.
      folderAdapter.setFolders(MediaScanner.queryFolders())
      folderAdapter.setSelectedIndex(currentFolderIndex)
      lv_folders.setLayoutManager(LinearLayoutManager(this))
      lv_folders.adapter = folderAdapter
      // Reopening the folder list drops the current selection and resets the result to RESULT_CANCELED.
      imageAdapter.clearSelection()
      this.setResult(Activity.RESULT_CANCELED)
    }

    btn_title_left_text.setOnClickListener(){
      // Overrides any result code 101 set by onSelectionChanged.
      this.setResult(Activity.RESULT_CANCELED)
      finish()
    }

    btn_confirm.setOnClickListener(){
      // Finishes with whatever result was last set, RESULT_CANCELED after the folder list was
      // reopened.
      finish()
    }

    // The row only flips the checkbox, so both paths go through the one change listener below.
    all_check_ll.setOnClickListener(){
      all_check_cb.isChecked = !all_check_cb.isChecked
    }
    all_check_cb.setOnCheckedChangeListener { _, isChecked ->
      if (isChecked) {
        imageAdapter.selectAll()
      } else {
        // Unchecking clears every selection, including images picked by hand.
        imageAdapter.clearSelection()
      }
    }

    // Paired with unregister in onDestroy; checkedListener receives events only between the two.
    EventBus.getDefault().register(this)
    //添加Activity到堆栈
    AppManager.getInstance().addActivity(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Drops a pending scan message so the handler does not bind the list after destruction.
    handler.removeCallbacksAndMessages(null)
    EventBus.getDefault().unregister(this)
    Log.e("ImageSelectActivity", "当前选中的图片为->" + "finish")
  }

  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<String?>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      // 111 is the request code used in requestStoragePermission. Images load only once the
      // permission is granted; a refusal is not asked again.
      111 -> if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) loadImagesAsync()
      else -> {
      }
    }
  }

  private fun loadImagesAsync() {
    // A new thread is started on each call and is never cancelled.
    Thread {
      mediaList = MediaScanner.queryImages(this@ImageSelectActivity)
      Log.e("ImageSelectActivity", "扫描本地图片的数量为->" + mediaList?.size)
      val message = Message()
      message.what = 100
      handler.sendMessage(message)
    }.start()
  }
}
