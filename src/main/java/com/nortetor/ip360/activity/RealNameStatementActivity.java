/*
 * Lets the user take a photo with the camera and draw a signature, shows both on a statement
 * carrying the name, card number and public key passed in the intent, and then uploads the two
 * image files. The camera preview is sized from the screen width and centered in a fixed-ratio
 * box, either by scrolling or by padding. The photo arrives through onTakePictureEnd and the
 * signature path comes back from PaintActivity through onActivityResult. The commit click sends
 * both files only when imagePath, paintPath and signed are all set, and it reports upload progress
 * on a circular bar.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.linj.camera.view.CameraContainer;
import com.linj.camera.view.CameraView;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.DensityUtils;
import com.nortetor.ip360.utils.ImageUtils;
import com.nortetor.ip360.utils.LogUtils;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.CircleProgressBar;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.listener.ProgressListener;
import lib.core.app.model.CertificationEvent;
import app.util.Logger;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RealNameStatementActivity extends BaseActivity implements View.OnClickListener, CameraContainer.TakePictureListener {

    private ScrollView scrollView;
    private RelativeLayout controlLayout;
    private LinearLayout startLayout;
    private TextView startText;
    private CameraContainer cameraContainer;
    /**
     * Captured in the preview-size callback and applied again when the user retakes a photo, which
     * puts the camera back at its computed height.
     */
    private FrameLayout.LayoutParams cameraLayoutParams;
    /**
     * Height given to the camera view in onPreviewSize; it is compared with containerHeight to
     * choose between scrolling and padding.
     */
    private int previewHeight;
    private int containerHeight;
    /**
     * Path of the captured photo. onTakePictureEnd sets it and a retake clears it; the file at
     * this path is overwritten with rotated and compressed versions.
     */
    private String imagePath;
    /**
     * Set once a signature comes back from PaintActivity; commit needs it together with both
     * paths.
     */
    private boolean signed;
    private LinearLayout progressLayout;
    private CircleProgressBar progressBar;

    private ImageView signImage;
    private TextView clickToSignText;
    private ImageView headImage;
    private TextView publicKeyText;
    private TextView timeText;
    private TextView nameText;
    private TextView cardIdText;
    private Button commitButton;
    private String realName;
    private String idCardNumber;
    private String publicKey;
    private String paintPath;
    /**
     * Photo decoded and turned upright in onTakePictureEnd; commit reuses it instead of decoding
     * the file again.
     */
    private Bitmap bitmap;
    @Override
    public int getLayoutId() {
        return R.layout.activity_realname_statement;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void initData() {
        realName = getIntent().getStringExtra("name");
        idCardNumber = getIntent().getStringExtra("cardId");
        publicKey = getIntent().getStringExtra("publicKey");
        Logger.log(publicKey+"");
    }

    @Override
    public void initViews() {
        controlLayout = findViewById(R.id.sign_activity_rl_control);
        scrollView = findViewById(R.id.view_sv);
        startLayout = findViewById(R.id.sign_control_ll_start);
        startText = findViewById(R.id.sign_control_tv_start);
        headImage = findViewById(R.id.iv_headimg);

        startLayout.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        // The visible box height is the padded screen width times 48/69, multiplied before
        // dividing to keep integer precision: a 1080 px screen with 15 dp = 45 px gives (1080 −
        // 90) × 48 / 69 = 688.
        containerHeight = (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(15) * 2) * 48 / 69;
        layoutParams.height = containerHeight;
        controlLayout.setLayoutParams(layoutParams);
        // The scroll view gets the same params object, so both views share the box height.
        scrollView.setLayoutParams(layoutParams);

        progressLayout=findViewById(R.id.ll_circleProgressBr);
        progressBar=findViewById(R.id.circleProgressBr);

        clickToSignText=findViewById(R.id.click_to_sign);
        publicKeyText=findViewById(R.id.public_key);
        timeText=findViewById(R.id.state_time);
        commitButton=findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);


        cameraContainer = findViewById(R.id.camera_container);
        cameraContainer.setRootPath(AppPaths.signFileDir);
        cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
        cameraContainer.setServerTime(-1);
        cameraContainer.switchCamera();
        cameraContainer.setFocusImageVisibility(false);
        // The callback runs only once the camera reports its preview size, so all sizing that
        // depends on the preview waits until then.
        cameraContainer.setPreviewSizeListener(new CameraView.PreviewSizeListener() {
            @Override
            public void onPreviewSize(int w, int h) {
                cameraLayoutParams = (FrameLayout.LayoutParams) cameraContainer.getLayoutParams();
                final FrameLayout.LayoutParams imageParams=(FrameLayout.LayoutParams)headImage.getLayoutParams();
                // The preview height keeps the camera's aspect ratio across the padded width: 990
                // px wide with w = 1920 and h = 1080 gives 990 × 1920 / 1080 = 1760.
                cameraLayoutParams.height = (ScreenUtils.getScreenWidth(RealNameStatementActivity.this) - DensityUtils.dp2px(15) * 2) * w / h;
                cameraContainer.setLayoutParams(cameraLayoutParams);
                imageParams.height=controlLayout.getHeight();
                previewHeight = cameraLayoutParams.height;
                // A preview taller than the box is centered by scrolling: with 1760 and 688 the
                // scroll offset is (1760 − 688) / 2 = 536. The listener stays registered, so later
                // layout passes scroll to that offset again.
                if (previewHeight > containerHeight) {
                    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Posting defers the scroll until the current layout pass has
                            // finished, so the scroll applies to the new content height.
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    scrollView.scrollTo(0, (previewHeight - containerHeight) / 2);
                                }
                            });
                        }
                    });
                } else {

                    headImage.setLayoutParams(imageParams);
                    // A shorter preview is centered with equal top and bottom padding instead: box
                    // 688 and preview 600 give 44 px on each side.
                    scrollView.setPadding(0, (containerHeight - previewHeight) / 2, 0, (containerHeight - previewHeight) / 2);
                    startLayout.setPadding(0, 0, 0, (containerHeight - previewHeight) / 2);
                }
                // The image params are applied again after a delay. For a tall preview the top
                // margin shifts the head image down by the same half-difference the scroll uses,
                // so the captured photo lines up with what the preview showed.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (previewHeight > containerHeight){
                            imageParams.topMargin=(previewHeight-containerHeight)/2;
                        }
                        headImage.setLayoutParams(imageParams);
                    }
                }, 500);

            }
        });

        signImage=findViewById(R.id.iv_sign);
        signImage.setOnClickListener(this);
        RelativeLayout.LayoutParams signImgParams=(RelativeLayout.LayoutParams)signImage.getLayoutParams();
        // Signature area height is the width less 20 dp, times 16/35: (1080 − 60) × 16 / 35 = 466
        // at density 3.
        signImgParams.height=(ScreenUtils.getScreenWidth(this)-DensityUtils.dp2px(20))*16/35;
        signImage.setLayoutParams(signImgParams);

        //调整签名区域大小


        nameText=findViewById(R.id.state_name);
        cardIdText=findViewById(R.id.state_cardid);

        nameText.setText(realName+"");
        cardIdText.setText(idCardNumber+"");

        // The statement time is the moment the screen is built, not the moment of capture or
        // upload.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
        timeText.setText(simpleDateFormat.format(new Date())+"");

        publicKeyText.setText(publicKey);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from the signature-area click. Only result 10001 with data is handled,
        // and any other result leaves the signature state unchanged.
        switch (requestCode){
            case 100:
                switch (resultCode){
                    case 10001://签字成功

                        if (data != null) {
                            paintPath = data.getStringExtra("paintPath"); // 获取签名路径
                            signImage.setImageBitmap(BitmapFactory.decodeFile(paintPath));

                            // The commit button takes the theme color only when a photo also
                            // exists; otherwise it stays grey.
                            if (StringUtils.isEmpty(imagePath)) {
                                commitButton.setBackgroundColor(getResources().getColor(R.color.grey_actionbar));
                            } else {
                                commitButton.setBackgroundColor(getResources().getColor(R.color.text_theme_color));
                            }
                            signed = true;
                            clickToSignText.setVisibility(View.GONE);

                        }

                        break;
                }

                break;

        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_control_ll_start:
                // The start label chooses the action: one value means capture now, any other means
                // reset for a retake.
                if (startText.getText().toString().equals("")) {
                    cameraContainer.takePicture(RealNameStatementActivity.this);
                } else {// 重新拍照
                    // A retake clears the photo path, so commit is blocked until a new capture. It
                    // also hides the shown photo and brings the camera back.
                    imagePath = null;
                    commitButton.setBackgroundColor(getResources().getColor(R.color.grey_actionbar));
                    startText.setText("");
                    cameraContainer.setLayoutParams(cameraLayoutParams);
                    headImage.setVisibility(View.INVISIBLE);
                    cameraContainer.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_commit:


                // The loading dialog is dismissed straight away on both branches; during an upload
                // the circular progress layout takes its place.
                showLoading("");

                if (bitmap != null) {
                    LogUtils.log("" + bitmap.getWidth() + "==" + bitmap.getHeight());
                }

                // Upload requires a signature and both file paths; if any is missing the click
                // does nothing further.
                if (signed&&!StringUtils.isEmpty(paintPath)&&!StringUtils.isEmpty(imagePath)){

                    dismissLoadingDialog();

                    //显示进度条
                    progressLayout.setVisibility(View.VISIBLE);

                    //覆盖原始图像
                    if (bitmap==null){
                        Bitmap signBitmap= BitmapFactory.decodeFile(imagePath);
                        // A landscape image is rotated −90° so the photo is always portrait,
                        // matching onTakePictureEnd.
                        if (signBitmap.getWidth() > signBitmap.getHeight()) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(-90);
                            signBitmap = Bitmap.createBitmap(signBitmap, 0, 0, signBitmap.getWidth(), signBitmap.getHeight(), matrix, true);
                        }
                        bitmap=signBitmap;
                    }
                    // Width is capped at 360 px with the aspect ratio kept: a 1080 × 1920 photo
                    // gives 1920 × 360 / 1080 = 640, and the compressed image overwrites the file
                    // at imagePath before the upload reads it.
                    if (bitmap.getWidth()>360){
                        int scale_height = bitmap.getHeight()*360/bitmap.getWidth();
                        Bitmap compressed = ImageUtils.compressBitmap(imagePath,360,scale_height);
                        ImageUtils.saveBitmap(compressed,imagePath);
                    }else {
                        Bitmap compressed = ImageUtils.compressBitmap(imagePath,bitmap.getWidth(),bitmap.getHeight());
                        ImageUtils.saveBitmap(compressed,imagePath);
                    }

                    // The signature file and the photo file are sent in one call; the response
                    // arrives on the handler and progress on the listener.
                    ApiClient.getInstance().upload(new File(paintPath), new File(imagePath), new ResponseHandler() {
                        @Override
                        public void onSuccess(int code, String content, ApiResponse result) {
                            BaseStringBean data = (BaseStringBean) result;
                            // Code 200 closes both this screen and RealNameCertification and posts
                            // CertificationEvent. Any other code only shows the server message, so
                            // the user can try again.
                            if (data.getCode() == 200) {
                                ToastUtil.show(RealNameStatementActivity.this,data.getMsg());
                                AppManager.getInstance().finishActivity(RealNameCertification.class);
                                RealNameStatementActivity.this.finish();
                                EventBus.getDefault().post(new CertificationEvent());
                            } else {
                               ToastUtil.show(RealNameStatementActivity.this,data.getMsg());
                            }

                            progressLayout.setVisibility(View.GONE);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A transport failure only hides the progress bar and shows no
                            // message.
                            progressLayout.setVisibility(View.GONE);

                        }
                    }, new ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            progressBar.setProgress(progress);
                        }
                    });

                }else {

                    dismissLoadingDialog();
                }
                break;

            case R.id.iv_sign:
                Intent intent=new Intent(RealNameStatementActivity.this, PaintActivity.class);
                // The request code 100 must match the case handled in onActivityResult.
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Replaces the live camera with the captured photo, turned upright, and writes it back over
     * the same path, so later decodes and the upload see the rotated image.
     */
    @Override
    public void onTakePictureEnd(String path) {
        imagePath = path;
        headImage.setVisibility(View.VISIBLE);
        cameraContainer.setVisibility(View.INVISIBLE);
        Bitmap signBitmap= BitmapFactory.decodeFile(path);
        if (signBitmap.getWidth() > signBitmap.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-90);
            signBitmap = Bitmap.createBitmap(signBitmap, 0, 0, signBitmap.getWidth(), signBitmap.getHeight(), matrix, true);
        }
        bitmap=signBitmap;

        headImage.setImageBitmap(bitmap);

        //覆盖原始图像
        ImageUtils.saveBitmap(bitmap,imagePath);


        startText.setText("");

        // Commit is enabled only when a signature path already exists, mirroring the check made
        // when the signature returns.
        if (StringUtils.isEmpty(paintPath)) {
            commitButton.setBackgroundColor(getResources().getColor(R.color.grey_actionbar));
        } else {
            commitButton.setBackgroundColor(getResources().getColor(R.color.text_theme_color));
        }
    }
}
