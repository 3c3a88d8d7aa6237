/*
 * Base for screen fragments that inflate a subclass-supplied layout, color or clear the status
 * bar, and show one shared loading dialog with a timeout. onCreate runs the subclass's initData,
 * then one of two status bar routines unless skipping was requested; onCreateView then inflates
 * getLayoutId and passes the root to initView. showLoading builds the dialog once and starts a
 * watcher thread; if the dialog still shows 61 seconds later, the watcher dismisses it and posts
 * to timeoutHandler, which shows a toast and calls the onRequestTimeout hook. dismissLoading hides
 * the dialog and cancels the request held in loader.
 */
package app.keep.finish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.dapp.guangzhou.internetnotaryoffice.R;

import app.http.HttpUtil;
import com.loopj.android.http.RequestHandle;

/**
 * 公共fragment
 */
public abstract class BaseFragment extends Fragment
{
    /** View节点句柄 */
    protected View rootView;
    /** 默认状态栏背景 */
    private int statusBarColor = R.color.zhuticolor;
    /** 使用透明状态栏 */
    private boolean lightStatusBar;
    /** 跳过状态栏处理 */
    private boolean skipStatusBar;
    /** loading dialog */
    private Dialog loadingDialog;
    /** 加载提示文字 */
    private TextView tipTextView;
    /**
     * Last text given to showLoading; a repeat call with the same text skips rewriting
     * tipTextView, the label inside the cached dialog.
     */
    private String loadingMessage;

    /**
     * Request handle a subclass may assign; dismissLoading cancels it with mayInterrupt true, so
     * closing the loader by back key or timeout also abandons the request.
     */
    protected RequestHandle loader;
    /** 当前的超时监视线程 */
    private Thread timeoutWatcher;


    /**
     * 返回数据的请求，超过60秒，作废
     */
    Handler timeoutHandler = new Handler(){
            // Runs on the thread whose looper this no-argument Handler captured when the fragment
            // was built; the watcher posts message 0 here so the toast and hook run there and not
            // on the watcher thread. Other message codes are ignored.
            @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                HttpUtil.enableDebug();

                Toast.makeText(getActivity(), "网络请求超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                // Hook for subclasses to reset their own progress state; by this point the watcher
                // has already dismissed the dialog.
                onRequestTimeout();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 页面数据载入
     */
    protected abstract void initData();

    /**
     * 控制器加载
     */
    protected abstract void initView(final View view, final LayoutInflater inflater,
                                     final ViewGroup container, final Bundle savedInstanceState);

    /**
     * 返回fragment的布局资源id
     */
    public abstract int getLayoutId();

    /**
     * 设置状态栏颜色
     */
    private void setupStatusBar()
    {
        // Lollipop and later: translucency is dropped and the window paints the status bar itself
        // in statusBarColor, which holds a color resource id resolved through getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getActivity().getWindow();
            // 解除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(statusBarColor));
            // getChildAt(0)为布局的根节点，需要在代码中设置fitsSystemWindows
            ViewGroup container = (ViewGroup) getActivity().findViewById(android.R.id.content);
            // Child 0 of the content frame is the activity's layout root; marking it
            // fitsSystemWindows keeps it below the opaque bar. If no layout is set yet the child
            // is null and this is skipped.
            View contentChild = container.getChildAt(0);
            if (contentChild != null)
            {
                ViewCompat.setFitsSystemWindows(contentChild, true);
            }
        }
        // KitKat only: there is no status bar color call, so the bar is made translucent and a
        // colored view of the bar's height is placed under it.
        int currentApiVersion = Build.VERSION.SDK_INT;
        // 4.4 只实现通知栏染色
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && currentApiVersion < Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getActivity().getWindow();
            ViewGroup decorViewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
            // 状态栏透明（关键代码）
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarH = getStatusBarHeight(getActivity());// 通知栏高度
            View contentView = decorViewGroup.getChildAt(0);
            // 如果已经为 ChildView 设置过了 marginTop, 再次调用时直接跳过
            if (contentView != null)
            {
                // The content frame is a FrameLayout, so its child's params are cast to
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                // Guards against shifting twice: with a 72 px bar and topMargin 0 the margin
                // becomes 72; a second call finds 72 < 72 false and leaves it. A child whose
                // height already equals the bar height is treated as the inserted bar view and is
                // not moved.
                if (contentParams != null && contentParams.topMargin < statusBarH
                        && contentParams.height != statusBarH)
                {
                    ViewCompat.setFitsSystemWindows(contentView, false);
                    contentParams.topMargin += statusBarH;
                    contentView.setLayoutParams(contentParams);
                }
            }
            // Child 0 is read again: on a repeat call it is the bar view added earlier, with
            // height statusBarH, so it is only recolored and no second bar is added. On the first
            // call the layout root usually has another height, so the else branch inserts the bar.
            View realTopChildView = decorViewGroup.getChildAt(0);
            // 最顶层 View 的高度已经是状态栏高度时，直接设置背景色即可
            if (realTopChildView != null && realTopChildView.getLayoutParams() != null
                    && realTopChildView.getLayoutParams().height == statusBarH)
            {
                realTopChildView.setBackgroundColor(getResources().getColor(statusBarColor));
            }
            else
            {
                // 新建一个状态栏高度的 View 作为状态栏背景
                View customStatusBarView = new View(getActivity());
                ViewGroup.LayoutParams mStatusBarlayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarH);
                customStatusBarView.setBackgroundColor(getResources().getColor(statusBarColor));
                // Index 0 places the bar view first in the content frame, filling the top margin
                // left free above the layout root.
                decorViewGroup.addView(customStatusBarView, 0, mStatusBarlayoutParams);
            }
        }
    }

    /**
     * 设置透明状态栏，内容延伸到状态栏下方
     */
    protected void setupLightStatusBar()
    {
        // Lollipop and later: LAYOUT_FULLSCREEN lets content extend under the bar, and
        // LAYOUT_STABLE keeps the insets steady while system bars change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                  .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 最后再将状态栏色置透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WindowManager.LayoutParams winParams = getActivity().getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    /**
     * 获取statusBar高度
     */
    public int getStatusBarHeight(Context context)
    {
        int result = 0;
        // Reads the platform's own status_bar_height dimension; if the id is missing the result is
        // 0, so setupStatusBar adds no margin and inserts a zero-height bar.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 创建加载框
     */
    Dialog createLoadingDialog(Context context, String msg)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the dialog supplies its own window; tipTextView is
        // kept in a field so showLoading can change the text later.
        View v = inflater.inflate(R.layout.loading_dialog, null);
        // loading_dialog xml
        tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        // 提示文字
        tipTextView.setText(msg);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // dialog可以通过返回键取消
        loadingDialog.setCancelable(true);
        // 设置布局
        loadingDialog.setContentView(v);
        // The dialog comes back cancelable, but showLoading makes it non-cancelable before showing
        // it.
        return loadingDialog;
    }

    /**
     * 关闭加载框
     */
    public void dismissLoading()
    {
        // This may be called when no dialog exists or it is already hidden; loader.cancel(true) still
        // runs whenever loader is set.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        if(loader!=null){
            loader.cancel(true);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * 请求超时
     */
    protected void onRequestTimeout()
    {

    }

    /**
     * 是否跳过状态栏处理，个别fragment可自行处理
     */
    protected void setSkipStatusBar(boolean skipStatusBar)
    {
        // Only matters if set before onCreate reads it, for example from a constructor or from
        // initData, which onCreate runs first.
        this.skipStatusBar = skipStatusBar;
    }

    /**
     * 加载框
     */
    public void showLoading(String msg)
    {
        if (getActivity() != null && !isDetached())
        {
            // The dialog is built once per fragment and reused; onDestroy drops it, so a later
            // call builds a new one.
            if (loadingDialog == null)
            {
                loadingDialog = createLoadingDialog(getActivity(), msg);
            }
            else if (!msg.equals(loadingMessage))
            {
                if (tipTextView != null)
                {
                    tipTextView.setText(msg);
                }
            }
            loadingMessage = msg;
            // Non-cancelable so a back press does not simply close the dialog; the key listener
            // below handles back instead.
            loadingDialog.setCancelable(false);
            if (!loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back while the dialog shows dismisses it, cancels loader and finishes the
                    // hosting activity. The listener fires for both key down and key up; after the
                    // first, isShowing is false, so finish runs once.
                    if(keyCode==KeyEvent.KEYCODE_BACK)//按返回键
                    {
                        if(loadingDialog.isShowing()) {
                            dismissLoading();
                            getActivity().finish();
                        }
                    }
                    // Returning false leaves the key unconsumed; because the dialog is
                    // non-cancelable, default handling does not close it.
                    return false;
                }
            });
        }
        // A watcher thread starts on every call, even when no dialog was shown, and the previous
        // call's watcher is stopped. It waits 61 000 ms and posts message 0 only if the dialog is
        // still showing by then.
        if (timeoutWatcher != null) {
            // Interrupting the previous watcher makes its sleep throw InterruptedException, so it
            // exits without posting and only the newest 61 s window counts.
            timeoutWatcher.interrupt();
        }
        timeoutWatcher = new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(61*1000);
                    // Checked after waking: if dismissLoading ran meanwhile, or onDestroy cleared
                    // loadingDialog, nothing is posted.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        dismissLoading();
                        timeoutHandler.sendEmptyMessage(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeoutWatcher.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initData runs before the status bar step and before onCreateView, so subclasses can
        // create data that initView later binds, and can call setSkipStatusBar in time.
        initData();
        if (!skipStatusBar)
        {
            if (lightStatusBar)
            {
                setupLightStatusBar();
            }
            else
            {
                setupStatusBar();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // setOnClickListener, even with null, marks the view clickable, so touches stop here
        // instead of reaching views underneath.
        if (rootView != null)
        {
            // 防止点击穿透到下层
            rootView.setOnClickListener(null);
        }
        initView(rootView, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Clearing the reference makes a pending watcher's check fail, so no timeout toast or hook
        // runs after destruction.
        loadingDialog = null;
        super.onDestroy();
    }

    /**
     * 是否拦截按钮请求
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // By default the key is reported as not intercepted; subclasses override this to claim it.
        return false;
    }

}
