/*
 * Shows a statement passed in by the launching screen, has the user accept it with a checkbox,
 * runs a liveness check through CameraHelper, and then submits the collected notarization request.
 * initData copies every form value from the launching Intent into fields, onClick routes taps to
 * the liveness check, the agreement toggle or submission, and onActivityResult turns the liveness
 * outcome into a status icon and text. Submission goes through ApiClient, using postNotaryWithFile
 * when commitAgain is 1 and postNotary otherwise. A 200 reply hands the server's pkValue to
 * SignPaperActivity. Before submitting, the code checks only the agreement checkbox.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.CameraHelper;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.view.CircleProgressBar;

import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.listener.ProgressListener;

import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StatementActivity extends BaseActivity implements View.OnClickListener {
    private TextView statementText;
    private Button btnNext;
    //复选框
    private CheckBox checkBox;
    //活体检测
    private LinearLayout liveCheck;
    //人脸照片
    private File faceFile;
    /**
     * These three paths come from the Intent and go to the submit calls unchanged.
     */
    private String infoLiveBodyPath;
    private String informLiveBodyPath;
    private String askLiveBodyPath;
    //文本(活体检测结果)
    private TextView tvLiveCheckStatus;
    /**
     * Integer extras default to 0 when the launching Intent does not carry them.
     */
    private int isSub;
    private int source;
    private int notaryId;
    private int notaryCertificateUse;
    private int notaryCertificateType;
    private CircleProgressBar mCircleProgressBar;
    private LinearLayout ll_circleProgressBr;

    private String legalPerson;
    private String legalPersonIdCardNumber;
    private String legalPersonTel;
    private String legalPersonPost;
    private String applyPost;
    private String applyAddress;

    private String files;

    private String userMail;

    private String pkValue;
    private String notarName;
    private String receiver;
    private String receiverDetail;
    private String currentAddress;
    private String receiverName;
    private String receiverCardId;
    private String receiverPhoneNum;
    private String receiverEmail;
    private String remark;
    private String securityNumber;
    private String phonenumShenqing;
    private String postName;
    private String postNum;
    private String postAddress;
    /**
     * Copy count, which defaults to 1 rather than 0 when the extra is absent.
     */
    private int fenshu;
    /**
     * The value 1 sends the Next button to commitNotaryAgain, and any other value to commitNotary;
     * it is also forwarded to SignPaperActivity.
     */
    private int commitAgain;
    private int notaryUserId;
    /**
     * Not used here except to pass it on to SignPaperActivity.
     */
    private boolean notarFlag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_statement;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    private Intent intent;
    private String text;

    private LinearLayout ll_agreement;

    @Override
    public void initData() {
        // Registers this activity with the CameraHelper singleton before any liveness check can be
        // started through the same instance in startLiveCheck.
        CameraHelper.getInstance().register(this);
        intent = getIntent();
        text = intent.getStringExtra("text");
        // Registers the activity with AppManager, which keeps its own list of open screens.
        AppManager.getInstance().addActivity(this);
        commitAgain = getIntent().getIntExtra("commitAgain", 0);
        receiverDetail = getIntent().getStringExtra("");
        fenshu = getIntent().getIntExtra("fenshu", 1);
        remark = getIntent().getStringExtra("remark");
        pkValue = getIntent().getStringExtra("pkValue");
        notarName = getIntent().getStringExtra("notarName");
        receiver = getIntent().getStringExtra("receiver");
        currentAddress = getIntent().getStringExtra("currentAddress");
        receiverName = getIntent().getStringExtra("receiverName");
        receiverCardId = getIntent().getStringExtra("receiverCardId");
        receiverPhoneNum = getIntent().getStringExtra("receiverPhoneNum");
        receiverEmail = getIntent().getStringExtra("receiverEmail");
        infoLiveBodyPath = getIntent().getStringExtra("infoLiveBodyPath");
        informLiveBodyPath = getIntent().getStringExtra("informLiveBodyPath");
        askLiveBodyPath = getIntent().getStringExtra("askLiveBodyPath");
        securityNumber = getIntent().getStringExtra("securityNumber");
        phonenumShenqing = getIntent().getStringExtra("phonenumShenqing");
        postName = getIntent().getStringExtra("postName");
        postNum = getIntent().getStringExtra("postNum");
        postAddress = getIntent().getStringExtra("postAddress");
        isSub = getIntent().getIntExtra("isSub", 0);
        source = getIntent().getIntExtra("source", 0);
        notaryId = getIntent().getIntExtra("notaryId", 0);
        notaryCertificateUse = getIntent().getIntExtra("notaryCertificateUse", 0);
        notaryCertificateType = getIntent().getIntExtra("notaryCertificateType", 0);
        notaryUserId = getIntent().getIntExtra("notaryUserId", 0);

        legalPerson = getIntent().getStringExtra("legalPerson");
        legalPersonIdCardNumber = getIntent().getStringExtra("legalPersonIdCardNumber");
        legalPersonTel = getIntent().getStringExtra("legalPersonTel");
        legalPersonPost = getIntent().getStringExtra("legalPersonPost");
        applyPost = getIntent().getStringExtra("applyPost");
        applyAddress = getIntent().getStringExtra("applyAddress");
        // Read from the "fileList" extra and passed only to postNotary, never to the resubmission
        // call.
        files = getIntent().getStringExtra("fileList");
        userMail = getIntent().getStringExtra("userMail");
        notarFlag = getIntent().getBooleanExtra("notarFlag", false);
    }

    @Override
    public void initViews() {
        ll_agreement = findViewById(R.id.ll_agreement);
        ll_agreement.setOnClickListener(this);
        checkBox = findViewById(R.id.cb_agreement);
        statementText = findViewById(R.id.statement_text);
        // The statement body is whatever string came in the "text" extra; a missing extra leaves
        // it null.
        statementText.setText(text);
        liveCheck = findViewById(R.id.live_check);
        liveCheck.setOnClickListener(this);
        //活体检测图标
        ImageView ivLiveCheck = findViewById(R.id.iv_live_check);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        //活体检测结果图标
        ivLiveCheckStatus = findViewById(R.id.iv_live_check_status);
        //活体检测结果文本
        tvLiveCheckStatus = findViewById(R.id.tv_live_check_status);
        //加载框
        ll_circleProgressBr = findViewById(R.id.ll_circleProgressBr);
        //加载进度条
        mCircleProgressBar = findViewById(R.id.circleProgressBr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live_check:
                startLiveCheck();
                break;
            case R.id.btn_next:
                // Only the agreement checkbox is checked here; the liveness status plays no part
                // in allowing submission.
                if (!checkBox.isChecked()) {
                    ToastUtil.showToast(this, "请确认已阅读告知书并同意");
                } else {
                    if (commitAgain == 1) {
                        // Both submit paths are called with null for both photo parameters.
                        commitNotaryAgain(null, null);
                    } else {
                        commitNotary(null, null);
                    }

                }
                break;
            // The whole agreement row toggles the checkbox, so a tap on its label counts too, and
            // the button background is refreshed afterwards.
            case R.id.ll_agreement:
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                updateNextButton();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the check counts as passed only when data is present and its
        // result_deal_error_inner flag is false; otherwise the fail state is shown.
        if (resultCode == Activity.RESULT_OK) {
            String dir = AppPaths.headDir;
            File fileDir = new File(dir);
            // Creates the head photo directory if needed before the photo file inside it is
            // opened.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Uses a fixed file name, so each new pass overwrites the previous photo.
            faceFile = new File(fileDir, "verPhoto.jpg");
            if (data != null && !data.getBooleanExtra("result_deal_error_inner", false)) {
                // CameraHelper pulls the captured bitmap out of the result Intent, and it is
                // written to faceFile before the pass state is shown.
                Bitmap bitmap = CameraHelper.getInstance().getBitmap(data);
                savePhotoToDisk(bitmap, faceFile.getAbsolutePath());
                //活体检测通过
                ivLiveCheckStatus.setImageResource(R.drawable.jc_success_icon);
                ivLiveCheckStatus.setVisibility(View.VISIBLE);
                tvLiveCheckStatus.setText("活体检测通过");
                tvLiveCheckStatus.setTextColor(Color.parseColor(""));
            } else {
                //活体检测不通过
                ivLiveCheckStatus.setImageResource(R.drawable.jc_fail_icon);
                ivLiveCheckStatus.setVisibility(View.VISIBLE);
                tvLiveCheckStatus.setText("");
                tvLiveCheckStatus.setTextColor(Color.parseColor(""));
            }
            // Every branch ends by refreshing the button, which reflects only the checkbox, not
            // the liveness result.
            updateNextButton();
        } else if (resultCode == 1003) {
            //活体检测不通过
            ivLiveCheckStatus.setImageResource(R.drawable.jc_fail_icon);
            ivLiveCheckStatus.setVisibility(View.VISIBLE);
            tvLiveCheckStatus.setText("");
            tvLiveCheckStatus.setTextColor(Color.parseColor(""));
            updateNextButton();
        } else if (resultCode == 1002) {
            //活体检测通过
            ivLiveCheckStatus.setImageResource(R.drawable.jc_success_icon);
            ivLiveCheckStatus.setVisibility(View.VISIBLE);
            tvLiveCheckStatus.setText("活体检测通过");
            tvLiveCheckStatus.setTextColor(Color.parseColor(""));
            // The 1002 result is handled as a pass that brings its own photo path in the
            // "headPicPath" extra, so no bitmap is saved here.
            String path = data.getStringExtra("headPicPath");
            faceFile = new File(path);
            updateNextButton();
        } else {
            // Any other result code is a fail. An empty Intent is created when none came back so
            // the code can be stored under "extra_result_code".
            if (data == null) {
                data = new Intent();
            }

            data.putExtra("extra_result_code", resultCode);
            //活体检测不通过
            ivLiveCheckStatus.setImageResource(R.drawable.jc_fail_icon);
            ivLiveCheckStatus.setVisibility(View.VISIBLE);
            tvLiveCheckStatus.setText("");
            tvLiveCheckStatus.setTextColor(Color.parseColor(""));
            updateNextButton();
        }
    }

    @Override
    public void onBackPressed() {
        //上传进度显示时，屏蔽返回键
        if (ll_circleProgressBr.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    //改变按钮背景
    private void updateNextButton() {
        // Chooses the active or grey rounded background from the checkbox state alone.
        if (checkBox.isChecked()) {
            btnNext.setBackgroundResource(R.drawable.round_corner_bg);
        } else {
            btnNext.setBackgroundResource(R.drawable.round_corner_login_huise);
        }
    }

    //保存图片
    private void savePhotoToDisk(Bitmap p, String to) {
        // Compresses the bitmap as JPEG at quality 80 into the given path. An IOException is only
        // printed, so the screen still shows the pass state.
        try {
            File tofile = new File(to);
            if (tofile.exists() || !tofile.getParentFile().mkdirs() || tofile.createNewFile()) {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tofile));
                p.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                // Closing the stream flushes the buffered JPEG bytes to disk.
                bos.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    //开始活体检测
    private void startLiveCheck() {
        // The result comes back later through onActivityResult.
        CameraHelper.getInstance().startLiveCheck(StatementActivity.this);
    }

    //活体检测结果图标
    private ImageView ivLiveCheckStatus;

    /**
     * 公证
     */
    private void commitNotary(File photo1, File photo2) {
        // The loading dialog stays up until one of the handler callbacks dismisses it.
        this.showLoading("");
        // Argument order must match postNotary exactly; photo2 comes before photo1 here, unlike
        // postNotaryWithFile. The trailing null means no progress listener, so the progress ring
        // is not updated on this path.
        ApiClient.getInstance().postNotary(pkValue, isSub, source, notaryId, notarName, fenshu, receiver, receiverDetail, currentAddress, phonenumShenqing, receiverName, receiverCardId, receiverPhoneNum, receiverEmail, photo2, photo1, informLiveBodyPath, infoLiveBodyPath, notaryCertificateUse, remark, askLiveBodyPath, notaryCertificateType, securityNumber, postName, postNum, postAddress, notaryUserId, legalPerson, legalPersonIdCardNumber, legalPersonTel,
                legalPersonPost, applyPost, applyAddress, files, userMail, new ResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        StatementActivity.this.dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content, ApiResponse response) {
                        StatementActivity.this.dismissLoadingDialog();
                        // A response that ResponseUtils marks as failed gets a generic toast.
                        // Otherwise code 200 goes to signing, and any other code shows the
                        // server's message.
                        if (!ResponseUtils.isFailed(response)) {
                            if (response.getCode() == 200) {
                                // The cast requires this call's response to be a BaseStringBean;
                                // its datas string is parsed as a JSON object to read the new
                                // pkValue.
                                BaseStringBean datas = (BaseStringBean) response;
                                goToSignPaper(response.getMsg(), JSON.parseObject(datas.getDatas()).getString("pkValue"));
                            } else if (response.getCode() == 503) {
                                ToastUtil.showToast(StatementActivity.this, response.getMsg());
                            } else {
                                ToastUtil.showToast(StatementActivity.this, response.getMsg());
                            }
                        } else {
                            ToastUtil.showToast(StatementActivity.this, "");
                        }
                        StatementActivity.this.dismissLoadingDialog();
                    }
                }, null);
    }

    /**
     * 再次提交公证
     */
    private void commitNotaryAgain(File photo1, File photo2) {
        this.showLoading("");
        // Resubmission sends fewer fields than postNotary and adds a progress listener that drives
        // the circular progress bar.
        ApiClient.getInstance().postNotaryWithFile(pkValue, fenshu, receiver, receiverDetail, currentAddress, phonenumShenqing, receiverName, receiverCardId, receiverPhoneNum, receiverEmail, remark, notaryCertificateType, notaryCertificateUse, photo1, photo2, infoLiveBodyPath, informLiveBodyPath, askLiveBodyPath, postName, postNum, postAddress, new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                StatementActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content, ApiResponse response) {
                StatementActivity.this.dismissLoadingDialog();
                if (!ResponseUtils.isFailed(response)) {
                    if (response.getCode() == 200) {
                        BaseStringBean datas = (BaseStringBean) response;
                        goToSignPaper(response.getMsg(), JSON.parseObject(datas.getDatas()).getString("pkValue"));
                    } else if (response.getCode() == 503) {
                        ToastUtil.showToast(StatementActivity.this, response.getMsg());
                    } else {
                        ToastUtil.showToast(StatementActivity.this, response.getMsg());
                    }
                } else {
                    ToastUtil.showToast(StatementActivity.this, "");
                }
                StatementActivity.this.dismissLoadingDialog();
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(int percent) {
                // Percent values from the upload are passed straight to the progress bar.
                mCircleProgressBar.setProgress(percent);
            }
        });
    }

    /***
     * 跳转到签字界面
     **/
    private void goToSignPaper(String msg, String pkValue) {
        // The pkValue parameter is the server's reply and hides the field of the same name, so the
        // signing screen gets the new value. This activity is not finished and stays on the back
        // stack.
        Intent intent = new Intent(this, SignPaperActivity.class);
        intent.putExtra("pkValue", pkValue);
        intent.putExtra("msg", msg);
        intent.putExtra("notarFlag", notarFlag);
        intent.putExtra("commitAgain", commitAgain);
        intent.putExtra("receiverName", receiverName);
        intent.putExtra("receiverCardId", receiverCardId);

        // The requester name and ID card extras are read straight from this activity's launching
        // Intent, not from any field.
        intent.putExtra("requestName", getIntent().getStringExtra("requestName"));
        intent.putExtra("requestCardId", getIntent().getStringExtra("requestCardId"));
        startActivity(intent);
    }
}
