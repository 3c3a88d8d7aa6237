/*
 * Base for the app's screens. onCreate sets the layout, calls initData, wires the title bar, calls
 * initViews, colours the status bar, and registers with EventBus when usesEventBus returns true,
 * so subclasses have their data read before their views are set up. The class owns one loading
 * dialog that is reused across showLoading calls. A background timer thread dismisses it and posts
 * message 0 to timeoutHandler when it stays open too long. That message shows a toast and calls
 * the onRequestTimeout hook. onDestroy drops the dialog reference and unregisters from EventBus.
 */
package com.nortetor.ip360.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.StatusBarUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.umeng.message.PushAgent;

import app.http.HttpUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
	private Dialog loadingDialog;
	private TextView loadingTextView;
	private String loadingMessage;
	// The running loading timer; a new one stops it.
	private Thread loadingTimer;
	private TextView titleView;
	private ImageView titleLeftButton;
	/**
	 * Colour resource for the status bar. setThemeColor only takes effect if called before
	 * onCreate reaches initStatusBar, for example from initData or initViews.
	 */
	private int themeColorRes = R.color.zhuticolor;
	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it uses
	 * that thread's looper. The timer threads reach it through sendEmptyMessage(0).
	 */
	Handler timeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				HttpUtil.enableDebug();
				Toast.makeText(BaseActivity.this, "网络请求超时，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
				onRequestTimeout();
			}
		}
	};
	/**
	 * On Lollipop and later, the window paints the status bar in themeColorRes and the first
	 * content child fits system windows. On KitKat the bar is translucent, the first child gets a
	 * top margin equal to the bar height, and a coloured view of that height is inserted at index
	 * 0.
	 */
	private void initStatusBar() {
		StatusBarUtils.setStatusBarColor(this, true, themeColorRes);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //需要重新定义状态栏的颜色
			//给状态栏设置颜色(这是Android提供的方法)
			window.setStatusBarColor(getResources().getColor(themeColorRes));
			ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
			View mChildView = mContentView.getChildAt(0);
			if (mChildView != null) {
				// 注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View . 预留出系统 View 的空间.
				ViewCompat.setFitsSystemWindows(mChildView, true);
			}
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight(this);
			View mChildView = mContentView.getChildAt(0);
			if (mChildView != null) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView
						.getLayoutParams();
				if (lp != null && lp.topMargin < statusBarHeight
						&& lp.height != statusBarHeight) {
					//避免 xml 文件中已经 设置了 fitsSystemWindow 属性
					ViewCompat.setFitsSystemWindows(mChildView, false);
					// 如果已经为 ChildView 设置过了 marginTop, 再次调用时直接跳过
					lp.topMargin += statusBarHeight;
					mChildView.setLayoutParams(lp);
				}
			}
			// After that insert, the first child is the status bar view itself, recognised by its
			// height, so a later call only recolours it instead of adding another.
			mChildView = mContentView.getChildAt(0);
			if (mChildView != null && mChildView.getLayoutParams() != null
					&& mChildView.getLayoutParams().height == statusBarHeight) {
				//避免非首次设置状态栏颜色时 不停的添加 View
				mChildView.setBackgroundColor(getResources().getColor(themeColorRes));
				return;
			}
			View statusBarView = new View(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			statusBarView.setBackgroundColor(getResources().getColor(themeColorRes));
			mContentView.addView(statusBarView, 0, lp);
		}

	}

	/**
	 * Always builds a new dialog and stores its message view in loadingTextView. The returned
	 * dialog is cancelable, but both show methods set it non-cancelable before showing it.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		// 首先得到整个View
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		loadingTextView = view.findViewById(R.id.tipTextView);
		loadingTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}
	/**
	 * Reads the platform dimen status_bar_height. It returns 0 when the resource is not found, and
	 * the KitKat branch then adds a zero-height view.
	 */
	public int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	public void dismissLoadingDialog() {
		// Does nothing once the activity is finishing. A null or hidden dialog is ignored.
		if (isFinishing()) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	public abstract void initData();
	public abstract void initViews();
	protected void onTitleLeftClick(View view) {}
	protected void finishSelf() {
		finish();
	}
	protected void setTitleText(String text) {
		titleView.setText(text);
	}

	protected void setThemeColor(int colorRes) {
		themeColorRes = colorRes;
	}

	protected boolean isNoContentView() {
		return false;
	}

	protected void initNoContentView() {}

	/**
	 * The first call creates the dialog with loadMsg. Later calls reuse it: a null or empty
	 * loadMsg hides the text, and new text is shown only when it differs from loadingMessage.
	 */
	public void showLoading(String loadMsg) {
		if (!isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog(this, loadMsg);
			} else if (loadMsg == null || StringUtils.isEmpty(loadMsg)) {
				if(loadingTextView != null) {
					loadingTextView.setVisibility(View.GONE);
				}
			} else {
				if (!loadMsg.equals(loadingMessage) && loadingTextView!=null) {
					loadingTextView.setVisibility(View.VISIBLE);
					loadingTextView.setText(loadMsg);
				}
			}
			loadingMessage = loadMsg;
			loadingDialog.setCancelable(false);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// Back while the dialog is showing dismisses it and finishes the activity. Returning
			// false leaves the key event unconsumed.
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (loadingDialog.isShowing()) {
							dismissLoadingDialog();
							finish();
						}
					}
					return false;
				}});
		}
		// 超时后关闭加载框并提示
		if (loadingTimer != null) {
			loadingTimer.interrupt();
		}
		loadingTimer = new Thread() {
			@Override
			public void run() {
				try {
					// Every call starts its own timer and stops the previous one. If a dialog is
					// still showing 61000 ms later, it is dismissed and message 0 is posted to
					// timeoutHandler.
					sleep(61000);
					if (loadingDialog != null && loadingDialog.isShowing()) {
						dismissLoadingDialog();
						timeoutHandler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};

		};
		loadingTimer.start();
	}

	protected void onRequestTimeout() {}

	/**
	 * Handles the dialog like showLoading, except that an empty message is set as text instead of
	 * being hidden, and timeOut gives the timer length in milliseconds.
	 */
	public void showLoadingWithTimeout(String loadMsg, int timeOut) {
		if (!isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = createLoadingDialog(this, loadMsg);
			} else {
				if (!TextUtils.equals(loadMsg, loadingMessage) && loadingTextView!=null) {
					loadingTextView.setText(loadMsg);
				}
			}
			loadingMessage = loadMsg;
			loadingDialog.setCancelable(false);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (loadingDialog.isShowing()) {
							dismissLoadingDialog();
							finish();
						}
					}
					return false;
				}
			});
		}
		// Only a positive timeOut (in ms) starts the timer thread; the previous one is stopped.
		if (loadingTimer != null) {
			loadingTimer.interrupt();
		}
		// A zero or negative timeOut still cancels any earlier timer, so the dialog stays open
		// until dismissed.
		if (timeOut > 0) {
			loadingTimer = new Thread() {
				@Override
				public void run() {
					try {
						sleep(timeOut);
						if (loadingDialog != null && loadingDialog.isShowing()) {
							dismissLoadingDialog();
							timeoutHandler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
			loadingTimer.start();
		}
	}

	public abstract int getLayoutId();

	public abstract String getTitleText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses that return true from isNoContentView build their own views in
		// initNoContentView instead of inflating getLayoutId.
		if (isNoContentView()) {
			initNoContentView();
		} else {
			setContentView(getLayoutId());
		}
		initData();
		if (MyApplication.getInstance().pushEnabled) {
			PushAgent.getInstance(this).onAppStart();
		}
		// The title views are optional. Without btn_title_left, onTitleLeftClick is never called.
		titleLeftButton = findViewById(R.id.btn_title_left);
		if (titleLeftButton != null) {
			titleLeftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onTitleLeftClick(arg0);
					// onTitleLeftClick runs first, so a subclass can set a result before
					// finishSelf closes the screen.
					finishSelf();
				}
			});
		}
		titleView = findViewById(R.id.tv_title);
		if (titleView != null) {
			titleView.setText(getTitleText());
		}
		initViews();
		// Runs after the content view is set, because it adjusts the first child of the content
		// frame.
		initStatusBar();
		if (usesEventBus()) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {

		// With the field cleared, a pending timer thread finds no dialog and posts nothing.
		loadingDialog = null;
		if (usesEventBus()) {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
		super.onDestroy();
	}

	/**
	 * 是否使用EventBus,默认不使用
	 */
	protected boolean usesEventBus() {
		// Read in both onCreate and onDestroy, so an override should return the same value each
		// time.
		return false;
	}
}
