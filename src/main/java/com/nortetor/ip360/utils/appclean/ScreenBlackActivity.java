/*
 * Runs a full-screen activity that keeps the display on through a wake lock stored on the
 * MyApplication instance. It calls StartupInitializer.prepare and then apply, and shows a
 * ScreenHelper prompt when shouldPrompt allows it. A horizontal swipe of more than 400 pixels
 * closes the activity with no transition animation.
 */
package com.nortetor.ip360.utils.appclean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.utils.ScreenHelper;
import com.nortetor.ip360.utils.startup.StartupInitializer;

public class ScreenBlackActivity extends Activity {
    private float startX = 0;
    private float currentX = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the power service can't be obtained, the wake lock step is skipped and the rest of
        // setup still runs.
        if (null != powerManager) {
            // The lock is created only once and kept on the application, so later launches reuse
            // the same lock object.
            if (MyApplication.getInstance().wakeLock == null)
                MyApplication.getInstance().wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK, "WakeLock");
            // With reference counting off, repeated acquire calls stack up nothing, and a single
            // release frees the lock.
            MyApplication.getInstance().wakeLock.setReferenceCounted(false);
            // acquire is called with no timeout, so the lock stays held until something releases
            // it.
            MyApplication.getInstance().wakeLock.acquire();
        }

        setContentView(R.layout.activity_screen_black);

        StartupInitializer.prepare(this);
        StartupInitializer.apply(this);

        //去除电池栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout mScreenBlackParent = findViewById(R.id.mScreenBlackParent);

        if (ScreenHelper.shouldPrompt(this)) {
            ScreenHelper.prompt(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //捕捉移动事件，横向滑动超过400像素时关闭页面
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The starting X is saved on touch-down and compared when the gesture ends.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            currentX = event.getX();
            // Only the horizontal distance counts, in either direction; from 100 to 550 gives 450
            // and closes the activity, while 100 to 500 gives exactly 400 and doesn't.
            if (Math.abs(currentX - startX) > 400) {
                finish();
                // Passing zero for both animations closes the screen with no exit transition.
                overridePendingTransition(0, 0);
            }
        }
        return super.onTouchEvent(event);
    }

}
