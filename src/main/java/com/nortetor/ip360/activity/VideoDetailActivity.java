/*
 * Plays a remote video from the "url" extra in a MyVideoView with a MediaController, sending a
 * referer header with the request, and shows the optional location and time rows when their extras
 * are set. When playback is prepared, the view is resized to keep the video's aspect ratio within
 * the screen area below a 50dp bar and the status bar. A loading dialog covers preparation and
 * buffering. A playback error shows a toast and closes the screen. The playback position is saved
 * in onPause and restored in onResume.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.DensityUtils;
import com.nortetor.ip360.view.MyVideoView;

import com.nortetor.ip360.utils.ScreenUtils;

import app.util.Logger;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class VideoDetailActivity extends BaseActivity implements View.OnTouchListener {
    MyVideoView videoView;
    MediaController mediaController;

    private String videoUrl;
    private String location;
    private String recordTime;
    /**
     * Position in milliseconds. It starts at 0, so the onResume that follows the first start seeks
     * to the beginning.
     */
    int savedPosition=0;

    private Map<String, String> requestHeaders;
    /**
     * These two fields are reused for the fitted video size: the first holds screen values, and
     * one of them is then replaced by the scaled size.
     */
    private int screenWidth ;
    private int availableHeight ;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void initData() {
        location = getIntent().getStringExtra("fileLocation");
        recordTime = getIntent().getStringExtra("time");
        requestHeaders = new HashMap<>();
        // Every video request carries this referer header, passed to the view with the URI.
        requestHeaders.put("referer", "https://referer.example");
    }

    @SuppressLint("NewApi")
    @Override
    public void initViews() {
        LinearLayout photoDetailLocationParent = (LinearLayout) findViewById(R.id.mPhotoDetailLocationParent);
        LinearLayout photoDetailTimeParent = (LinearLayout) findViewById(R.id.mPhotoDetailTimeParent);
        TextView photoDetailLocation = (TextView) findViewById(R.id.mPhotoDetailLocation);
        TextView photoDetailTime = (TextView) findViewById(R.id.mPhotoDetailTime);
        // The location and time rows stay in their layout visibility unless their extra is
        // non-empty.
        if (!TextUtils.isEmpty(location)) {
            photoDetailLocationParent.setVisibility(View.VISIBLE);
            photoDetailLocation.setText(location);
        }
        if (!TextUtils.isEmpty(recordTime)) {
            photoDetailTimeParent.setVisibility(View.VISIBLE);
            photoDetailTime.setText(recordTime);
        }
        videoUrl = getIntent().getStringExtra("url");
        videoView = (MyVideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri, requestHeaders);
        videoView.requestFocus();
        videoView.start();
        // Shown after start is requested and dismissed in onPrepared or onError.
        showLoading("");
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                dismissLoadingDialog();
                //获得视频原生高度
                int videoHeight = mediaPlayer.getVideoHeight();
                //获得视频原生宽度
                int videoWidth = mediaPlayer.getVideoWidth();
                // Skips resizing when the player reports no video size, so the ratio never divides
                // by zero.
                if(videoHeight > 0 && videoWidth > 0){
                    //视频宽高比
                    float videoAspectRatio = (float) videoWidth / videoHeight;

                    screenWidth =  ScreenUtils.getScreenWidth(VideoDetailActivity.this);
                    //可用的绘制高度
                    availableHeight = ScreenUtils.getScreenHeight(VideoDetailActivity.this)-DensityUtils.dp2px(50)  - getStatusBarHeight(VideoDetailActivity.this);
                    //比较视频与可用区域的宽高比，决定以宽或以高为基准
                    if(videoAspectRatio > ((float)screenWidth/availableHeight)){
                        //视频更宽，以宽为基准，等比例缩放
                        availableHeight = (int) (screenWidth / videoAspectRatio);
                        Logger.debug(""+screenWidth+""+availableHeight);
                        videoView.setVideoSize(screenWidth, availableHeight);
                    }else{
                        screenWidth = (int) (availableHeight * videoAspectRatio);
                        Logger.debug(""+screenWidth+""+availableHeight);
                        videoView.setVideoSize(screenWidth, availableHeight);
                    }
                    videoView.requestLayout();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                ToastUtil.showToast(VideoDetailActivity.this, "视频无法播放");
                dismissLoadingDialog();
                finish();
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end show and hide the same loading dialog used during
                // preparation.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { //开始缓冲
                    showLoading("");
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { //缓冲结束
                    dismissLoadingDialog();
                    if (mp.isPlaying())
                        dismissLoadingDialog();
                }
                return true;
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the position when the screen goes to the background so onResume can continue from
        // it.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.setVisibility(View.VISIBLE);
        // onResume also runs right after the first creation, so at first launch it seeks to 0 and
        // starts the player again.
        videoView.seekTo(savedPosition);
        videoView.start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false, so touch events are not consumed here.
        return false;
    }
}
