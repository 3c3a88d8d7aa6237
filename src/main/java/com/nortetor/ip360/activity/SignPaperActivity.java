/*
 * Drives the paper-signing screen: it fetches the files to sign for a record, shows them as PDFs
 * in a drop-down selector, and gathers three preconditions: an agreement tick, a signature drawn
 * in PaintActivity, and a passed live face check through CameraHelper. initData reads the record
 * id and result-dialog values from the intent and requests the files, while initViews wires the
 * popup, camera, signature pad and commit button. onActivityResult stores the face photo and
 * signature path that onClick checks. Submission chains submitSign and then uploadSignature, which
 * opens a commit-result dialog.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.k.ActivitySignPaperBinding;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.SignFileBean;
import com.nortetor.ip360.utils.CameraHelper;
import com.nortetor.ip360.utils.PdfLoader;
import com.nortetor.ip360.utils.PopupWindowHelper;
import com.nortetor.ip360.utils.SpUtils;

import app.config.AppPaths;
import app.dialog.DialogHelper;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SignPaperActivity extends BaseActivity implements View.OnClickListener {

    ActivitySignPaperBinding binding;
    private PopupWindow popupWindow;
    private ListView listView;
    /**
     * Server-supplied sign files; their order fixes both the drop-down names and the order of ids
     * in signFileIds.
     */
    private List<SignFileBean.SignFile> signFiles;
    /**
     * Set true only after a live check returns a non-error result and the photo is written; every
     * failed check resets it.
     */
    private boolean faceVerified;
    /**
     * True once a signature image comes back from the pad; the clear button resets it.
     */
    private boolean signatureDrawn;
    private String signaturePath;
    private File verPhotoFile;
    private String recordId;
    /**
     * notarizeFlag, commitAgainCount and message come from the intent and are passed unchanged to
     * the commit-result dialog.
     */
    boolean notarizeFlag;
    int commitAgainCount;
    private String message;
    /**
     * Comma-separated ids of all sign files, e.g. ids 5, 8 and 9 give "5,8,9"; empty until the
     * sign file list arrives.
     */
    private String signFileIds = "";


    /**
     * First of the two submission calls: it sends the saved face photo, the name and id-card
     * number from the intent, and the record id; the signature upload runs only if this returns
     * code 200. The loading dialog is closed on every outcome.
     */
    private void submitSign() {
        String realName = getIntent().getStringExtra("requestName");
        String idCard = getIntent().getStringExtra("requestCardId");
        showLoading("正在加载");
        ApiClient.getInstance().submitVerification(verPhotoFile, realName, idCard,
                "1", "1.4", recordId, new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, ApiResponse baseResponse) {
                        BaseStringBean signResult = (BaseStringBean) baseResponse;
                        dismissLoadingDialog();
                        if (signResult.getCode() == 200) {
                            uploadSignature();
                        } else {
                            ToastUtil.showToast(SignPaperActivity.this, signResult.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(SignPaperActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * Second submission call, reached only from a successful submitSign: it reads the logged-in
     * user's id and account name from preferences and uploads the image at signaturePath together
     * with all sign file ids.
     */
    private void uploadSignature() {
        // the last argument selects the stored value type
        int userId = (int) SpUtils.get(this, "IP360_user_key", "userId", 2);
        String userName = (String) SpUtils.get(this, "IP360_user_key", "userAccount", 0);

        ApiClient.getInstance().submitSignature(recordId, userId + "", userName, signFileIds, new File(signaturePath),
                new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, ApiResponse baseResponse) {
                        if (baseResponse.getCode() == 200) {
                            // On success the dialog receives the message, flag and count read from
                            // the intent in initData.
                            DialogHelper.getInstance().showCommitResult(SignPaperActivity.this,
                                    message, notarizeFlag, commitAgainCount);
                        } else {
                            ToastUtil.showToast(SignPaperActivity.this, baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        ToastUtil.showToast(SignPaperActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * Compresses the bitmap as JPEG at quality 80 into path and closes the stream; an IOException
     * is only logged, and the caller still marks the face check as passed.
     */
    private void saveBitmapToFile(Bitmap bitmap, String path) {
        File file = new File(path);

        try {
            if (file.exists() || !file.getParentFile().mkdirs() || file.createNewFile()) {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showSignFiles(final List<SignFileBean.SignFile> signFiles) {
        // A null or empty list leaves the PDF view, title and drop-down untouched and signFileIds
        // as it was.
        if (signFiles == null || signFiles.size() < 1) return;
        String[] templateNames = new String[signFiles.size()];
        // Reset before the loop so a repeated call does not append to earlier ids; the separator
        // is skipped after the last element, so three ids a, b, c give "a,b,c".
        signFileIds = "";
        for (int i = 0; i < signFiles.size(); i++) {
            templateNames[i] = signFiles.get(i).getTemplateName();
            signFileIds += signFiles.get(i).getId() + (i == signFiles.size() - 1 ? "" : ",");
        }

        // The first file is shown by default until the user picks another.
        PdfLoader.getInstance().loadPdfFile(binding.pdfView, signFiles.get(0).getPath(), false);
        binding.tvSignTitle.setText(signFiles.get(0).getTemplateName());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_listview_item_left, templateNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes signFiles directly because the adapter was built from the same
                // list in the same order.
                binding.tvSignTitle.setText(signFiles.get(position).getTemplateName());
                PdfLoader.getInstance().loadPdfFile(binding.pdfView, signFiles.get(position).getPath(),
                        false);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_paper;
    }

    @Override
    public String getTitleText() {
        return "签署文件";
    }

    @Override
    public void initData() {
        // CameraHelper is set up with this activity before the liveCheck button can start a check.
        CameraHelper.getInstance().init(this);
        recordId = getIntent().getStringExtra("pkValue");
        notarizeFlag = getIntent().getBooleanExtra("notarFlag", false);
        commitAgainCount = getIntent().getIntExtra("commitAgain", 0);
        message = getIntent().getStringExtra("msg");
        // The binding is created before the request so the callback can fill pdfView and
        // tvSignTitle.
        binding = DataBindingUtil.setContentView(this, getLayoutId());

        // Asynchronous; until it succeeds the drop-down has no adapter and signFileIds stays
        // empty.
        ApiClient.getInstance().getSignFiles(recordId, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, ApiResponse baseResponse) {
                SignFileBean signFileBean = (SignFileBean) baseResponse;
                if (signFileBean.getCode() == 200) {
                    signFiles = signFileBean.getData();
                    showSignFiles(signFiles);
                } else {
                    ToastUtil.showToast(SignPaperActivity.this, signFileBean.getMsg());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.showToast(SignPaperActivity.this, "网络请求失败");
            }
        });
    }

    @Override
    public void initViews() {
        popupWindow = PopupWindowHelper.getInstance().createPopup(this, R.layout.layout_listview);
        // Any dismissal unchecks cbForm, keeping the check box and popup state in step.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                binding.cbForm.setChecked(false);
            }
        });
        View popView = popupWindow.getContentView();
        listView = popView.findViewById(R.id.list_view);

        // Checking cbForm opens the file list below the title; unchecking it closes the list.
        binding.cbForm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    popupWindow.showAsDropDown(binding.tvSignTitle, 0, 0);
                } else {
                    popupWindow.dismiss();
                }

            }
        });

        binding.liveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraHelper.getInstance().startLiveCheck(SignPaperActivity.this);
            }
        });

        binding.ivSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signIntent = new Intent(SignPaperActivity.this, PaintActivity.class);
                // The drawn signature comes back to onActivityResult as the paintPath extra.
                startActivityForResult(signIntent, 2000);
            }
        });

        binding.tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing shows the tap-to-sign hint again and makes the commit check fail until
                // a new signature is drawn.
                binding.clickToSign.setVisibility(View.VISIBLE);
                binding.ivSign.setImageResource(0);
                signatureDrawn = false;
            }
        });

        binding.btnCommit.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result counts as a pass only when resultCode is RESULT_OK, data is non-null and
        // result_deal_error_inner is false; a result that is not OK changes nothing.
        if (requestCode == REQ_CAMERA) {
            if (resultCode == RESULT_OK) {
                //拍照资源文件目录
                String headDirPath = AppPaths.headDir;
                File headFile = new File(headDirPath);
                if (!headFile.exists()) {
                    headFile.mkdirs();
                }
                // The photo path is fixed inside AppPaths.headDir, so each successful check
                // overwrites the previous verPhoto.jpg.
                verPhotoFile = new File(headFile, "verPhoto.jpg");
                // Each failure path shows the failure icon and red text, clears faceVerified and
                // scrolls down so the status is visible.
                if (data == null) {
                    binding.ivLiveCheckStatus.setImageResource(R.drawable.jc_fail_icon);
                    binding.ivLiveCheckStatus.setVisibility(View.VISIBLE);
                    binding.tvLiveCheckStatus.setText("活体检测失败，点击重新检验");
                    binding.tvLiveCheckStatus.setTextColor(Color.parseColor("#F5222D"));
                    faceVerified = false;

                    binding.svCommit.fullScroll(View.FOCUS_DOWN);
                    return;
                } else {
                    if (data.getBooleanExtra("result_deal_error_inner", false)) {
                        binding.ivLiveCheckStatus.setImageResource(R.drawable.jc_fail_icon);
                        binding.ivLiveCheckStatus.setVisibility(View.VISIBLE);
                        binding.tvLiveCheckStatus.setText("活体检测失败，点击重新检验");
                        binding.tvLiveCheckStatus.setTextColor(Color.parseColor("#F5222D"));

                        faceVerified = false;
                        binding.svCommit.fullScroll(View.FOCUS_DOWN);

                        return;
                    }

                    binding.ivLiveCheckStatus.setImageResource(R.drawable.jc_success_icon);
                    binding.ivLiveCheckStatus.setVisibility(View.VISIBLE);
                    binding.tvLiveCheckStatus.setText("活体检测通过");
                    binding.tvLiveCheckStatus.setTextColor(Color.parseColor("#73D13D"));

                    // The bitmap parsed from the result is written to verPhotoFile, which
                    // submitSign later uploads.
                    saveBitmapToFile(CameraHelper.getInstance().parseResultBitmap(data),
                            verPhotoFile.getAbsolutePath());
                    faceVerified = true;

                    binding.svCommit.fullScroll(View.FOCUS_DOWN);
                }
            }

        } else if (resultCode == REQ_PAINT) {
            // The saved image path is decoded for the preview and kept for uploadSignature; a null
            // data leaves the previous signature state as it was.
            if (data != null) {
                signaturePath = data.getStringExtra("paintPath");
                binding.ivSign.setImageBitmap(BitmapFactory.decodeFile(signaturePath));
                signatureDrawn = true;

                binding.clickToSign.setVisibility(View.GONE);
            }
        }
    }

    /**
     * requestCode that onActivityResult treats as the live check result.
     */
    final static int REQ_CAMERA = 10003;
    final static int REQ_PAINT = 10001;

    @Override
    public void onClick(View v) {
        // Checks run in a fixed order (agreement, signature, face check) and only the first unmet
        // one is reported before returning.
        switch (v.getId()) {
            case R.id.btn_commit:
                if (!binding.cbAgreement.isChecked()) {
                    ToastUtil.showToast(this, "请勾选并同意");
                    return;
                }

                if (!signatureDrawn) {
                    ToastUtil.showToast(this, "请填写个人签名");
                    return;
                }

                if (!faceVerified) {
                    ToastUtil.showToast(this, "请完成活体检测");
                    return;
                }

                submitSign();
                break;
        }
    }
}
