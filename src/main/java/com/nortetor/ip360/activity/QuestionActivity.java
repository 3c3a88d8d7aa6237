/*
 * Runs the questioning step. It lists the question texts from the "question" JSON extra and
 * requires the user to tick the notice agreement, pass a face liveness check and answer correctly.
 * It then uploads the face photo and moves on to SignActivity. The liveness result arrives through
 * onActivityResult, which sets liveCheckPassed and headPhotoFile and refreshes the status views
 * and the next button's look. A successful upload adds the returned path and the security number
 * to the launching Intent, which is reused to start SignActivity, so every original extra is
 * passed along.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.utils.CameraHelper;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.view.MyListview;

import app.adapter.QuestionAdapter;
import app.config.AppPaths;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    private MyListview questionList;
    private Intent resultIntent;
    private List<String> questions;
    private QuestionAdapter questionAdapter;
    /**
     * Comes from the last element of the question array, because each pass of the loop overwrites
     * it.
     */
    private String securityNumber;
    private TextView tvTime, tvPerson;
    private Button btnNext;
    private LinearLayout liveCheckLayout, agreementLayout;
    private CheckBox agreementCheckBox;
    private ImageView liveCheckStatusIcon;
    private TextView tvLiveCheckStatus;

    /**
     * Set only in onActivityResult; together with the checkbox and the answer check it gates
     * submission.
     */
    private boolean liveCheckPassed; // 活体检测是否通过
    /**
     * Face image to upload: either saved here as verPhoto.jpg or taken from a path returned with
     * result code 1002.
     */
    private File headPhotoFile; //人脸图片
    private String askLiveBodyPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    public void initData() {
        // CameraHelper is initialized here, before startLiveCheck can call startDetect.
        CameraHelper.getInstance().init(this);

        questions = new ArrayList<String>();


        resultIntent = getIntent();
        String question = resultIntent.getStringExtra("question");//询问笔录内容

        // Each element must be a JSON object with a "text" field; an empty array gives an empty
        // list and leaves securityNumber null.
        JSONArray jsonArray = JSON.parseArray(question);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            questions.add(jsonObject.getString("text"));
            securityNumber = jsonObject.getString("securityNumber");
        }
        questionAdapter = new QuestionAdapter(questions, this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public String getTitleText() {
        return "询问笔录";
    }

    @Override
    public void initViews() {

        liveCheckStatusIcon = findViewById(R.id.iv_live_check_status);
        tvLiveCheckStatus = findViewById(R.id.tv_live_check_status);
        tvTime = findViewById(R.id.tv_time);
        tvPerson = findViewById(R.id.tv_person);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date());
        tvTime.setText("时间：" + date);
        // The same receiverName extra is sent again in the upload.
        tvPerson.setText("被询问人：" + getIntent().getStringExtra("receiverName"));
        agreementLayout = findViewById(R.id.ll_agreement);
        agreementLayout.setOnClickListener(this);
        agreementCheckBox = findViewById(R.id.cb_agreement);

        ImageView ivLiveCheck = findViewById(R.id.iv_live_check);
        questionList = findViewById(R.id.question_listView);
        btnNext = findViewById(R.id.btn_next);
        liveCheckLayout = findViewById(R.id.live_check);
        liveCheckLayout.setOnClickListener(this);

        btnNext.setOnClickListener(this);
        questionList.setAdapter(questionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:

                // The checks run in this order, so only the first unmet condition is reported.
                if (!agreementCheckBox.isChecked()) { // 是否阅读并同意告知书
                    ToastUtil.show(this, "请确认已阅读告知书并同意");
                    return;
                }
                if (!liveCheckPassed) { // 活体检测
                    ToastUtil.show(this, "请进行活体检测");
                    return;
                }
                if (!questionAdapter.checkAnswers()) { // 询问笔录回答是否正确
                    ToastUtil.show(this, "询问笔录回答有误");
                    return;
                }
                submitQuestionnaire();
                break;
            case R.id.live_check:
                startLiveCheck();
                break;
            case R.id.ll_agreement:
                // The whole row toggles the checkbox, then the next button's look is refreshed.
                if (agreementCheckBox.isChecked()) {
                    agreementCheckBox.setChecked(false);
                } else {
                    agreementCheckBox.setChecked(true);
                }
                updateNextButton();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10001) {
            // Passes when there are two or more results with the first two granted, or exactly one
            // granted result; with three results, only the first two are checked.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED ||
                    grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, SignActivity.class));
            } else {
                Toast.makeText(this, "您没有开启相机或麦克风权限", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void submitQuestionnaire() {
        showLoading("正在加载");

        // Both answers dismiss the loading dialog.
        ApiClient.getInstance().uploadAskLiveBody(headPhotoFile,
                getIntent().getStringExtra("receiverName"),
                getIntent().getStringExtra("receiverCardId"),
                "1",
                "1.4",
                new ResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        dismissLoadingDialog();
                        ToastUtil.show(QuestionActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString, ApiResponse response) {
                        // The response is cast to BaseStringBean; code 200 continues, and any
                        // other code shows the server's message.
                        BaseStringBean stringBean = (BaseStringBean) response;
                        dismissLoadingDialog();
                        if (stringBean.getCode() == 200) {
                            // datas is parsed as a JSON object, and its "filePath" value is
                            // forwarded to SignActivity.
                            JSONObject object = JSON.parseObject(stringBean.getDatas());
                            askLiveBodyPath = object.getString("filePath");

                            resultIntent.putExtra("askLiveBodyPath", askLiveBodyPath);
                            resultIntent.putExtra("securityNumber", securityNumber);
                            resultIntent.setClass(QuestionActivity.this, SignActivity.class);
                            startActivity(resultIntent);
                        } else {
                            ToastUtil.show(QuestionActivity.this, stringBean.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode, so any result returned to this screen is
        // read as a liveness outcome.
        switch (resultCode) {
            case RESULT_OK:
                // RESULT_OK creates the photo directory if needed; null data or a true
                // "result_deal_error_inner" flag counts as a failure.
                File dir = new File(AppPaths.photoDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                headPhotoFile = new File(dir, "verPhoto.jpg");
                if (data != null && !data.getBooleanExtra("result_deal_error_inner", false)) {
                    liveCheckPassed = true;
                    // The bitmap comes from CameraHelper and is written to verPhoto.jpg before the
                    // status turns green.
                    saveBitmap(CameraHelper.getInstance().getBitmap(data), headPhotoFile.getAbsolutePath());
                    liveCheckStatusIcon.setImageResource(R.drawable.jc_success_icon);
                    liveCheckStatusIcon.setVisibility(View.VISIBLE);
                    tvLiveCheckStatus.setText("活体检测通过");
                    tvLiveCheckStatus.setTextColor(Color.parseColor("#73D13D"));
                } else {
                    liveCheckStatusIcon.setImageResource(R.drawable.jc_fail_icon);
                    liveCheckStatusIcon.setVisibility(View.VISIBLE);
                    tvLiveCheckStatus.setText("活体检测失败，点击重新检验");
                    tvLiveCheckStatus.setTextColor(Color.parseColor("#F5222D"));
                    liveCheckPassed = false;
                }
                updateNextButton();
                break;

            // Result code 1002 carries a ready image path in "headPicPath", so nothing is saved
            // here.
            case 1002:
                liveCheckStatusIcon.setImageResource(R.drawable.jc_success_icon);
                liveCheckStatusIcon.setVisibility(View.VISIBLE);
                tvLiveCheckStatus.setText("活体检测通过");
                tvLiveCheckStatus.setTextColor(Color.parseColor("#73D13D"));

                String path = data.getStringExtra("headPicPath");
                headPhotoFile = new File(path);
                liveCheckPassed = true;
                updateNextButton();
                break;

            // Result code 1003 marks the check as failed and lets the user tap to retry.
            case 1003:
                liveCheckStatusIcon.setImageResource(R.drawable.jc_fail_icon);
                liveCheckStatusIcon.setVisibility(View.VISIBLE);
                tvLiveCheckStatus.setText("活体检测失败，点击重新检验");
                tvLiveCheckStatus.setTextColor(Color.parseColor("#F5222D"));
                liveCheckPassed = false;
                updateNextButton();
                break;

            default:
                // Any other code counts as a failure; the code is recorded on a fresh Intent when
                // none came back.
                if (null == data) data = new Intent();

                liveCheckPassed = false;
                data.putExtra("extra_result_code", resultCode);

                liveCheckStatusIcon.setImageResource(R.drawable.jc_fail_icon);
                liveCheckStatusIcon.setVisibility(View.VISIBLE);
                tvLiveCheckStatus.setText("活体检测失败，点击重新检验");
                tvLiveCheckStatus.setTextColor(Color.parseColor("#F5222D"));
                updateNextButton();
                break;

        }
    }

    /**
     * 活体检测
     */
    private void startLiveCheck() {
        CameraHelper.getInstance().startDetect(this);
    }

    /**
     * Only the background changes; the button stays clickable and onClick repeats every check.
     */
    private void updateNextButton() {
        if (agreementCheckBox.isChecked() && liveCheckPassed) {
            btnNext.setBackgroundResource(R.drawable.round_corner_bg);
        } else {
            btnNext.setBackgroundResource(R.drawable.round_corner_login_huise);
        }
    }

    private void saveBitmap(Bitmap bitmap, String filePath) {

        BufferedOutputStream bos;
        try {
            File file = new File(filePath);
            // The stream is opened when the file already exists, when mkdirs creates nothing, or
            // when createNewFile succeeds.
            if (file.exists() || !file.getParentFile().mkdirs() || file.createNewFile()) {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // Writes JPEG at quality 80; an IOException is only printed and not rethrown.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
