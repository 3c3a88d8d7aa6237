/*
 * Collects the details of one notarization application covering several evidence files, checks
 * them, uploads a face photo and then opens the statement screen with the gathered values.
 * initViews fills the read-only fields from the launching Intent and the stored office address.
 * initData binds the layout and requests the account data and the notary list; a non-empty request
 * address from the account switches the form into company mode. Click handlers keep single choices
 * in certificateUse, certificateType and the two notary checkboxes, and onActivityResult sets
 * liveCheckPassed and verPhotoFile. On commit, onClick copies the form into fields and validates
 * them in a fixed order; when every check passes it calls uploadVerificationPhoto, whose success
 * leads to openStatementPage.
 */
package com.nortetor.ip360.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.k.ActivityCommitmsgBinding;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.NotarAccountBean;
import com.nortetor.ip360.bean.NotarUserBean;
import com.nortetor.ip360.bean.OfficeUserBean;
import com.nortetor.ip360.utils.CameraHelper;
import com.nortetor.ip360.utils.FileSizeUtils;
import com.nortetor.ip360.utils.ResponseUtils;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;

import app.config.AppPaths;
import app.dialog.DialogHelper;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.model.DataEvent;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles every view registered with this listener by switching on the view id.
 */
public class CommitAgainNotarMsg extends BaseActivity implements View.OnClickListener{

    private EditText nameEdit,certificateCountEdit,remarkEdit,currLocEdit,phoneEdit,emailEdit,applicantPhoneEdit,
    receiverNameEdit,receiverIdEdit,proxyAddressEdit,postNameEdit,postPhoneEdit,postAddressEdit;
    private TextView applicantNameText,applicantIdText,receiverText,notaryOfficeText,fileCountText,totalSizeText,
            notaryNameView,notaryAddressText,certificateHintText;
    private Button commitButton;
    /**
     * Snapshots taken from the form when commit is clicked. They stay assigned after a failed
     * check, and openStatementPage reads them later from a network callback.
     */
    private String officeAddress,fileSizeText,notarName,notarOfficeName,requestAddress,requestPhone,
            requestEmail,receiverName,receiverCard,officeUserList,applyAddress,receiverNameValue,receiverIdValue,
            receiverPhoneValue,receiverEmail,receiverLabel,proxyAddress,applicantPhone,postName,postNum,postAddress,
            legalPerson,legalPersonIdCard,legalPersonPhone,legalPersonPost,applyPost;
    /**
     * Only used to build toast texts for the receiver checks; no code here changes it.
     */
    private String pickerLabel = "领取人";
    /**
     * Taken from the launching Intent and passed unchanged to the statement screen as "pkValue".
     */
    private String pkValue;
    private LinearLayout useYesLayout,useNoLayout,useOtherLayout,requiredDownloadLayout;
    private LinearLayout requiredSendLayout,requiredGoGetLayout,agreementLayout,postInfoLayout,receiverInfoLayout;
    private LinearLayout realNameLayout;

    private CheckBox useYesCheck,useNoCheck,useOtherCheck,requiredDownloadCheck,requiredSendCheck,requiredGoGetCheck,agreementCheck;

    /**
     * The default 1 is the same value the ll_use_y click sets, so a user who never clicks a use
     * option sends 1. certificateType and receiverType below start at 0: commit rejects a
     * certificateType of 0, and initViews sets receiverType.
     */
    private int certificateUse = 1;
    /**
     * 1-下载电子件；2-邮寄；3-来取
     */
    private int certificateType;
    /**
     * 1-本人领取；2-他人领取
     */
    private int receiverType;
    /**
     * The number of copies that passed the check on commit.
     */
    private int certificateCount;

    /**
     * Fixed at 1 and sent as the "notaryId" extra; no method here assigns it.
     */
    private int notaryId=1;

    /**
     * Filled from the "filePath" of the photo upload response and sent as "infoLiveBodyPath".
     */
    private String liveBodyPath;
    /**
     * Commit stops while this is false. It is set only by the onActivityResult branches and starts
     * false for each new screen.
     */
    private boolean liveCheckPassed;
    /**
     * The photo that uploadVerificationPhoto sends: the "headPicPath" file for result 1002, or
     * verPhoto.jpg under AppPaths.headDir for RESULT_OK.
     */
    private File verPhotoFile;
    /**
     * 0 means no notary is chosen. It is set by selectGreffierByName or by an EventBus event, and
     * is passed on as "notaryUserId".
     */
    private int notaryUserId;

    private LinearLayout liveCheckLayout;
    private ImageView liveCheckIcon;
    private TextView liveCheckStatusText;

    private ActivityCommitmsgBinding binding;

    /**
     * Notary list from loadNotaryUsers, used for name matching. It is null until that response
     * arrives, and selectGreffierByName treats null as no match. The officeUserList string from
     * the account data is separate and feeds the picker dialog.
     */
    private List<OfficeUserBean> officeUsers;

    private String requestName;
    private String requestCardId;
    private String fileCount;
    private String receiverRelation;

    @Override
    public void initData() {
        // Sets the content view through data binding. initViews and both callbacks use binding, so
        // initViews relies on this having already run.
        binding = DataBindingUtil.setContentView(this,getLayoutId());
        CameraHelper.getInstance().registerCamera(this);
        showLoading("正在加载");
        ApiClient.getInstance().getNotarAccount(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, ApiResponse apiResponse) {
                dismissLoadingDialog();
                NotarAccountBean bean = (NotarAccountBean) apiResponse;
                // A bean rejected by ResponseUtils.isInvalid gets a generic failure toast. Any
                // code other than 200 shows the server message instead.
                if (!ResponseUtils.isInvalid(bean)){
                    if (bean.getCode() == 200){
                        requestAddress = bean.getDatas().getRequestAddress();
                        requestPhone = bean.getDatas().getRequestPhoneNum();
                        // et_phonenum_shenqing is also the view held in applicantPhoneEdit. When
                        // the account has a phone it is written in and locked, and that locked
                        // value is what commit reads as applicantPhone.
                        if (!StringUtils.isEmpty(requestPhone)){
                            binding.etPhonenumShenqing.setText(requestPhone);
                            binding.etPhonenumShenqing.setEnabled(false);
                        }
                        // This view is read back into requestEmail on commit, so the value sent is
                        // whatever the field holds then, which is the locked account email when
                        // one exists.
                        requestEmail = bean.getDatas().getRequestEmail();
                        if (!StringUtils.isEmpty(requestEmail)){
                            binding.etShenqingEmail.setText(requestEmail);
                            binding.etShenqingEmail.setEnabled(false);
                        }
                        // Writes the receiver name and id that initViews read from the Intent. It
                        // relies on initViews having found these views before the response
                        // arrives.
                        receiverNameEdit.setText(receiverName);
                        receiverIdEdit.setText(receiverCard);
                        // Kept as the raw string that the rl_officeuser click passes to the
                        // user-list dialog.
                        officeUserList = bean.getDatas().getOfficeUserList();
                        // A non-empty requestAddress means company mode. The company block and the
                        // post field are shown and the contact-address row is hidden. Commit
                        // applies the same test to require the legal-person fields and to skip the
                        // contact-address check.
                        if (!StringUtils.isEmpty(requestAddress)){
                            realNameLayout.setVisibility(View.VISIBLE);
                            binding.layoutCompanyInfo.requestRealNameText.setText(bean.getDatas().getRequestRealName());
                            binding.layoutCompanyInfo.requestAddressText.setText(requestAddress);
                            binding.llShenqingPost.setVisibility(View.VISIBLE);
                            binding.rlCurrloc.setVisibility(View.GONE);
                        }
                    }else {
                        ToastUtil.showToast(CommitAgainNotarMsg.this, bean.getMsg());
                    }
                }else {
                    ToastUtil.showToast(CommitAgainNotarMsg.this,"获取数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                ToastUtil.showToast(CommitAgainNotarMsg.this, "网络请求失败");
            }
        });
        AppManager.getInstance().register(this);
        // Runs in parallel with the account request, and each request shows and dismisses its own
        // loading dialog.
        loadNotaryUsers();
    }

    @Override
    public void initViews() {
        // The stored value is turned into text with toString, and it is shown below only when
        // StringUtils.isEmpty rejects it as non-empty.
        officeAddress = SpUtils.get(this,"IP360_user_key","notarOfficAddress", 0).toString();
        // A missing "fileSize" extra defaults to 0 before FileSizeUtils formats it.
        fileSizeText = FileSizeUtils.formatFileSize(getIntent().getLongExtra("fileSize", 0));
        notarName = getIntent().getStringExtra("notarName");
        notarOfficeName= getIntent().getStringExtra("notarOfficeName");
        getIntent().getStringExtra("notarOfferAddress");
        requestName= getIntent().getStringExtra("requestName");
        receiverRelation= getIntent().getStringExtra("receiver");
        requestCardId= getIntent().getStringExtra("applicationCard");
        receiverName= getIntent().getStringExtra("receiverName");
        receiverCard= getIntent().getStringExtra("receiverCard");
        fileCount = getIntent().getStringExtra("fileMount");
        pkValue = getIntent().getStringExtra("pkValue");

        notaryNameView = findViewById(R.id.tv_gongzhengyuan);
        certificateHintText = findViewById(R.id.tv_zhengju);
        // fileCount is a String extra; if "fileMount" is absent, concatenation puts the text
        // "null" into both this hint and the count field.
        certificateHintText.setText("您正在将"+fileCount+"个证据统一申请公证");
        fileCountText = findViewById(R.id.tv_filecount);
        fileCountText.setText(""+fileCount);
        totalSizeText = findViewById(R.id.tv_totalSize);
        totalSizeText.setText(fileSizeText);
        nameEdit = findViewById(R.id.et_name);
        nameEdit.setText(notarName);
        nameEdit.setEnabled(false);
        certificateCountEdit = findViewById(R.id.et_fenshu);
        remarkEdit = findViewById(R.id.et_remark);
        currLocEdit = findViewById(R.id.et_currloc);
        notaryAddressText = findViewById(R.id.tv_gongzhengchu_address);
        if (!StringUtils.isEmpty(officeAddress)){
            notaryAddressText.setText(officeAddress);
        }
        receiverNameEdit = findViewById(R.id.et_name_lingqu);
        receiverIdEdit = findViewById(R.id.et_carsid_lingqu);
        phoneEdit = findViewById(R.id.et_phonenum);
        emailEdit = findViewById(R.id.et_email);
        proxyAddressEdit = findViewById(R.id.et_proxy_address);
        applicantNameText = findViewById(R.id.tv_name_shenqing);
        applicantIdText = findViewById(R.id.tv_cardid_shenqing);
        receiverText = findViewById(R.id.tv_receiver);
        notaryOfficeText = findViewById(R.id.tv_gongzhengchu);
        commitButton = findViewById(R.id.btn_commit);
        // Every click target registered below goes to the one onClick switch.
        commitButton.setOnClickListener(this);
        applicantNameText.setText(requestName);
        applicantIdText.setText(requestCardId);
        receiverText.setText(receiverRelation);
        notaryOfficeText.setText(notarOfficeName);
        LinearLayout commonAddressLayout = findViewById(R.id.rl_currloc);
        LinearLayout proxyAddressLayout = findViewById(R.id.ll_proxy_address);
        postInfoLayout = findViewById(R.id.ll_post_info);
        postNameEdit = findViewById(R.id.et_post_name);
        postPhoneEdit = findViewById(R.id.et_post_phonenum);
        postAddressEdit = findViewById(R.id.et_post_address);
        LinearLayout applicantPhoneLayout = findViewById(R.id.ll_phonenum_shenqing);
        receiverInfoLayout = findViewById(R.id.ll_lingqu);
        useYesLayout = findViewById(R.id.ll_use_y);
        useNoLayout = findViewById(R.id.ll_use_n);
        useOtherLayout = findViewById(R.id.ll_use_other);
        requiredDownloadLayout = findViewById(R.id.ll_required_download);
        requiredSendLayout = findViewById(R.id.ll_required_send);
        requiredGoGetLayout = findViewById(R.id.ll_required_goget);
        agreementLayout = findViewById(R.id.ll_agreement);
        useYesLayout.setOnClickListener(this);
        useNoLayout.setOnClickListener(this);
        useOtherLayout.setOnClickListener(this);
        requiredDownloadLayout.setOnClickListener(this);
        requiredSendLayout.setOnClickListener(this);
        requiredGoGetLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        useYesCheck = findViewById(R.id.cb_use_y);
        useNoCheck = findViewById(R.id.cb_use_n);
        useOtherCheck = findViewById(R.id.cb_use_other);
        requiredDownloadCheck = findViewById(R.id.cb_required_download);
        requiredSendCheck = findViewById(R.id.cb_required_send);
        requiredGoGetCheck = findViewById(R.id.cb_required_goget);
        agreementCheck = findViewById(R.id.cb_agreement);
        applicantPhoneEdit = findViewById(R.id.et_phonenum_shenqing);
        liveCheckIcon = findViewById(R.id.iv_live_check_status);
        liveCheckStatusText = findViewById(R.id.tv_live_check_status);
        liveCheckLayout = findViewById(R.id.live_check);
        liveCheckLayout.setOnClickListener(this);
        ImageView liveCheckButton = findViewById(R.id.iv_live_check);

        // Collecting in person gives receiverType 1 and locks the receiver fields, because commit
        // substitutes the applicant's name and id. Any other relation gives receiverType 2 and
        // leaves them editable.
        if ("本人".equals(receiverRelation)){
            receiverNameEdit.setEnabled(false);
            receiverIdEdit.setEnabled(false);
            receiverText.setText("本人领取");
            binding.tvRequiredGoget.setText(getString(R.string.go_get_myself));
            receiverType = 1;
        }else {
            receiverText.setText("他人领取");
            binding.tvRequiredGoget.setText(getString(R.string.go_get_other));
            receiverType = 2;
            // This is the only place in this class that shows receiverInfoLayout. Commit runs its
            // stricter receiver checks, with a required email, only while that block is visible.
            if (requiredGoGetCheck.isChecked()){
                receiverInfoLayout.setVisibility(View.VISIBLE);
            }
        }

        binding.llGreffierAppoint.setOnClickListener(this);
        binding.llGreffierAuto.setOnClickListener(this);
        binding.rlOfficeuser.setOnClickListener(this);
        // The company block is the view holding the included layout_company_info.
        realNameLayout = (LinearLayout) binding.layoutCompanyInfo.getRoot().getParent();

        // When the notary name field loses focus, the typed name is matched against officeUsers. A
        // failed match resets notaryUserId to 0 and shows the hint dialog.
        notaryNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){ // 失去焦点
                    if (!selectGreffierByName(notaryNameView.getText().toString().trim())){
                        DialogHelper.getInstance().showKnowDialog(CommitAgainNotarMsg.this,getString(R.string.notary_choose_greffier_hint2),"好的");
                    }
                }
            }
        });
    }

    /**
     * Takes the chosen OfficeUserBean from the event, stores its id in notaryUserId and shows its
     * name in the notary field.
     */
    @Subscribe
    public void getEventData(DataEvent<OfficeUserBean> event) {
        if (event != null) {
            notaryUserId = event.getData().getId();
            binding.tvGongzhengyuan.setText(event.getData().getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. 1002 and RESULT_OK can mark the live check
        // as passed; 1003, RESULT_OK without usable data, and every other code mark it as failed.
        switch (resultCode) {
            case 1002:
                liveCheckIcon.setImageResource(R.drawable.jc_success_icon);
                liveCheckIcon.setVisibility(View.VISIBLE);
                liveCheckStatusText.setText("活体检测通过");
                liveCheckStatusText.setTextColor(Color.parseColor("#73D13D"));
                // This branch needs data and its "headPicPath" extra to be non-null, because
                // File's constructor throws on a null path.
                String headPicPath = data.getStringExtra("headPicPath");
                verPhotoFile = new File(headPicPath);
                liveCheckPassed = true;
                break;
            case 1003:
                liveCheckIcon.setImageResource(R.drawable.jc_fail_icon);
                liveCheckIcon.setVisibility(View.VISIBLE);
                liveCheckStatusText.setText("活体检测失败，点击重新检验");
                liveCheckStatusText.setTextColor(Color.parseColor("#F5222D"));
                liveCheckPassed = false;
                break;
            case Activity.RESULT_OK:
                String facePathDir = AppPaths.headDir;
                File headPicDir = new File(facePathDir);
                // Creates the photo folder before verPhotoFile is pointed into it. The result of
                // mkdirs is not checked.
                if (!headPicDir.exists()) {
                    headPicDir.mkdirs();
                }
                verPhotoFile = new File(headPicDir, "verPhoto.jpg");
                // A null Intent or a true "result_deal_error_inner" flag counts as a failed check;
                // verPhotoFile still names verPhoto.jpg.
                if(data == null || data.getBooleanExtra("result_deal_error_inner",false)){
                    liveCheckIcon.setImageResource(R.drawable.jc_fail_icon);
                    liveCheckIcon.setVisibility(View.VISIBLE);
                    liveCheckStatusText.setText("活体检测失败，点击重新检验");
                    liveCheckStatusText.setTextColor(Color.parseColor("#F5222D"));
                    liveCheckPassed = false;
                }else {
                 Bitmap bitmap = CameraHelper.getInstance().getBitmapFromIntent(data);
                    // The bitmap taken from the Intent is written over verPhoto.jpg, so
                    // uploadVerificationPhoto sends the newest capture.
                    liveCheckPassed = true;
                    saveBitmapAsJpeg(bitmap,verPhotoFile.getAbsolutePath());
                    liveCheckIcon.setImageResource(R.drawable.jc_success_icon);
                    liveCheckIcon.setVisibility(View.VISIBLE);
                    liveCheckStatusText.setText("活体检测通过");
                    liveCheckStatusText.setTextColor(Color.parseColor("#73D13D"));
                }
                break;
            // Any other code, including a cancelled capture, shows the failure state and clears
            // liveCheckPassed.
            default :
                if(data == null){
                    data = new Intent();
                }
                data.putExtra("extra_result_code",resultCode);
                liveCheckPassed = false;
                liveCheckIcon.setImageResource(R.drawable.jc_fail_icon);
                liveCheckIcon.setVisibility(View.VISIBLE);
                liveCheckStatusText.setText("活体检测失败，点击重新检验");
                liveCheckStatusText.setTextColor(Color.parseColor("#F5222D"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Commit first copies every field, then checks them in a fixed order. The first
            // failure shows a toast and returns, so nothing is uploaded until every check passes.
            case R.id.btn_commit:
                applyAddress = currLocEdit.getText().toString().trim();
                receiverNameValue = receiverNameEdit.getText().toString().trim();
                receiverIdValue = receiverIdEdit.getText().toString().trim();
                receiverPhoneValue = phoneEdit.getText().toString().trim();
                receiverEmail = emailEdit.getText().toString().trim();
                notaryOfficeText.getText().toString().trim();
                receiverLabel = receiverText.getText().toString().trim();
                proxyAddress = proxyAddressEdit.getText().toString().trim();
                applicantPhone = applicantPhoneEdit.getText().toString().trim();
                remarkEdit.getText().toString().trim();
                postName = postNameEdit.getText().toString();
                postNum = postPhoneEdit.getText().toString();
                postAddress = postAddressEdit.getText().toString();
                // This overwrites the requestEmail taken from the account data with the field's
                // current text.
                requestEmail = binding.etShenqingEmail.getText().toString().trim();

                // The company fields are read in both modes. They are checked only in company mode
                // but are always passed to the statement screen.
                legalPerson = binding.layoutCompanyInfo.legalPersonNameValue.getText().toString().trim();
                legalPersonIdCard = binding.layoutCompanyInfo.legalPersonIdValue.getText().toString().trim();
                legalPersonPhone = binding.layoutCompanyInfo.legalPersonPhoneValue.getText().toString().trim();
                legalPersonPost = binding.layoutCompanyInfo.legalPersonPostValue.getText().toString().trim();
                applyPost = binding.etShenqingPost.getText().toString().trim();

                // When "appoint notary" is checked, the name must be non-empty and must match a
                // loaded notary; the match also sets notaryUserId. With the automatic option,
                // notaryUserId keeps its last value.
                if (binding.cbGreffierAppoint.isChecked()){
                    if (ResponseUtils.isInvalid(notaryNameView.getText())){
                        ToastUtil.showToast(CommitAgainNotarMsg.this, "请输入公证员姓名");
                        return;
                    }
                    if (!selectGreffierByName(notaryNameView.getText().toString().trim())){
                        DialogHelper.getInstance().showKnowDialog(CommitAgainNotarMsg.this,getString(R.string.notary_choose_greffier_hint2),"好的");
                        return;
                    }
                }

                // receiverLabel is the text of receiverText, which initViews fills with one of two
                // labels.
                if (StringUtils.isEmpty(receiverLabel)){
                    ToastUtil.showToast(this,"请选择"+pickerLabel);
                    return;
                }
                // For receiverType 1 the applicant's Intent values replace the locked fields; for
                // type 2 the edited fields are read again.
                if (receiverType == 1){
                    receiverNameValue = requestName;
                    receiverIdValue = requestCardId;
                }else {receiverNameValue = receiverNameEdit.getText().toString().trim();
                    receiverIdValue = receiverIdEdit.getText().toString().trim();}
                // The count must parse as an int. Empty text and text such as "abc" or "2.5" get
                // the same toast. "3" gives certificateCount 3, and "0" parses and is passed on as
                // 0.
                if (StringUtils.isEmpty(certificateCountEdit.getText().toString())){
                    ToastUtil.showToast(this, "请输入公证书分数");
                    return;
                }
                try {
                    certificateCount = Integer.parseInt(certificateCountEdit.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(this, "请输入公证书分数");
                    return;
                }

                // Company mode requires the legal person's name, a valid id, a valid phone and a
                // post, checked in that order.
                if (!StringUtils.isEmpty(requestAddress)){
                    if (StringUtils.isEmpty(legalPerson)){
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入法人姓名");
                        return;
                    }
                    if (StringUtils.isEmpty(legalPersonIdCard)){
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入法人身份证号");
                        return;
                    }else {
                        if (!ResponseUtils.isValidIdCard(legalPersonIdCard)){
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的法人身份证号");
                            return;
                        }
                    }
                    if (ResponseUtils.isEmptyText(legalPersonPhone)) {
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入法人手机号码");
                        return;
                    }else {
                        if (!ResponseUtils.isValidPhone(legalPersonPhone)){
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的法人手机号码");
                            return;
                        }
                    }
                    if (StringUtils.isEmpty(legalPersonPost)){
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入职务");
                        return;
                    }
                }

                // An individual applicant collecting in person, outside company mode, must give a
                // valid applicant phone.
                if (receiverType == 1){
                    if (StringUtils.isEmpty(requestAddress)){
                        if (ResponseUtils.isEmptyText(applicantPhone)) {
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入申请人手机号码");
                            return;
                        }
                        else {
                            if (!ResponseUtils.isValidPhone(applicantPhone)){
                                ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的申请人手机号码");
                                return;
                            }
                        }
                    }
                }

                // Outside company mode the trimmed contact address must be 5 to 50 chars long. For
                // example, 4 chars are rejected, 5 and 50 pass, and 51 are rejected; each Chinese
                // character counts as one char.
                if (StringUtils.isEmpty(requestAddress)){
                    if (ResponseUtils.isEmptyText(applyAddress)){
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入联系地址");
                        return;
                    } else
                        if (applyAddress.length()<5 || applyAddress.length()>50){
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"联系地址长度在5到50个字之间");
                            return;
                        }
                }

                // For another person collecting, or in company mode, the receiver needs a name, an
                // id accepted by isValidPersonId and a valid phone. In company mode with
                // receiverType 1, the name and id checked are the applicant's values set above.
                if (receiverType ==2 || !StringUtils.isEmpty(requestAddress)){
                    if (ResponseUtils.isEmptyText(receiverNameValue)) {
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入"+pickerLabel+"的姓名");
                        return;
                    }else {
                        if (ResponseUtils.isEmptyText(receiverIdValue)) {
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入"+pickerLabel+"的身份证号");
                            return;
                        }else {

                            if (!ResponseUtils.isValidPersonId(receiverIdValue)){
                                ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的"+pickerLabel+"身份证号");
                                return;
                            }
                        }
                    }

                    if (ResponseUtils.isEmptyText(receiverPhoneValue)) {
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入"+pickerLabel+"手机号");
                        return;
                    }else {
                        if (!ResponseUtils.isValidPhone(receiverPhoneValue)){
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的"+pickerLabel+"手机号");
                            return;
                        }
                    }

                    // The email is optional here: an empty value skips the format check.
                    if (ResponseUtils.isEmptyText(receiverEmail)){} else {
                        if (!ResponseUtils.isValidEmail(receiverEmail)){
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的"+pickerLabel+"邮箱");
                            return;
                        }
                    }
                }

                // 0 means none of the three delivery options has been clicked.
                if (certificateType == 0){
                    ToastUtil.showToast(CommitAgainNotarMsg.this,"请选择公证书要求");
                    return;
                }

                // The visible block repeats the receiver checks, but here the email is required as
                // well.
                if (receiverInfoLayout.getVisibility() == View.VISIBLE){
                    //校验"领取人信息"
                    if (ResponseUtils.isEmptyText(receiverNameValue)) {
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入"+pickerLabel+"姓名");
                        return;
                    }else {
                        if (ResponseUtils.isEmptyText(receiverIdValue)) {
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入"+pickerLabel+"身份证号");
                            return;
                        }else {

                            if (!ResponseUtils.isValidPersonId(receiverIdValue)){
                                ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的"+pickerLabel+"身份证号");
                                return;
                            }
                        }
                    }

                    if (ResponseUtils.isEmptyText(receiverPhoneValue)) {
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入"+pickerLabel+"手机号");
                        return;
                    }else {
                        if (!ResponseUtils.isValidPhone(receiverPhoneValue)){
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的"+pickerLabel+"手机号");
                            return;
                        }
                    }

                    if (ResponseUtils.isEmptyText(receiverEmail)){
                        ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入"+pickerLabel+"邮箱");
                        return;
                    } else {
                        if (!ResponseUtils.isValidEmail(receiverEmail)){
                            ToastUtil.showToast(CommitAgainNotarMsg.this,"请输入正确格式的"+pickerLabel+"邮箱");
                            return;
                        }
                    }
                }else if (receiverType == 1) {
                    // When the receiver info block is hidden and the applicant collects, the
                    // receiver passed on is the applicant: name, id, phone and email. Another
                    // person's values, read and checked above, are kept.
                    receiverNameValue = requestName;
                    receiverIdValue = requestCardId;
                    receiverPhoneValue=applicantPhone;
                    receiverEmail=requestEmail;
                }

                // The post block is visible after the mail option. Name, phone and address are
                // checked untrimmed. When the block is hidden, the values are blanked so that
                // entries typed before switching to another option are not sent.
                if (postInfoLayout.getVisibility() == View.VISIBLE){
                    if (StringUtils.isEmpty(postName)){
                        ToastUtil.showToast(this,"请输入收件人姓名");
                        return;
                    }
                    if (StringUtils.isEmpty(postNum)){
                        ToastUtil.showToast(this,"请输入收件人手机号码");
                        return;
                    }else {
                        if (!ResponseUtils.isValidPhone(postNum)){
                            ToastUtil.showToast(this,"请输入正确格式的收件人手机号码");
                            return;
                        }
                    }
                    if (StringUtils.isEmpty(postAddress)){
                        ToastUtil.showToast(this,"请输入邮寄地址");
                        return;
                    }
                }else {
                    postName = "";
                    postNum = "";
                    postAddress = "";
                }
                // The agreement and the live check come last. A passed live check is needed before
                // the photo upload can start.
                if (!agreementCheck.isChecked()){
                    ToastUtil.showToast(CommitAgainNotarMsg.this,"请勾选已阅读并同意");
                    return;
                }
                if (!liveCheckPassed){
                    ToastUtil.showToast(CommitAgainNotarMsg.this,"请进行活体检测");
                    return;
                }

                uploadVerificationPhoto();
                break;
            // Each of the three use options sets certificateUse and checks exactly one of its
            // three boxes, acting as a radio group.
            case R.id.ll_use_y:
                certificateUse = 1;
                useYesCheck.setChecked(true);
                useNoCheck.setChecked(false);
                useOtherCheck.setChecked(false);
                break;
            case R.id.ll_use_n:
                certificateUse = 2;
                useYesCheck.setChecked(false);
                useNoCheck.setChecked(true);
                useOtherCheck.setChecked(false);
                break;
            case R.id.ll_use_other:
                certificateUse = 3;
                useYesCheck.setChecked(false);
                useNoCheck.setChecked(false);
                useOtherCheck.setChecked(true);
                break;
            // Delivery options set certificateType to 1, 2 or 3, which commit requires to be
            // non-zero.
            case R.id.ll_required_download:
                certificateType = 1;
                requiredDownloadCheck.setChecked(true);
                requiredSendCheck.setChecked(false);
                requiredGoGetCheck.setChecked(false);
                break;
            case R.id.ll_required_send:
                certificateType = 2;
                requiredDownloadCheck.setChecked(false);
                requiredSendCheck.setChecked(true);
                requiredGoGetCheck.setChecked(false);
                // Only the mail option shows the post block, and only the go-get option hides it.
                postInfoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_required_goget:
                certificateType = 3;
                requiredDownloadCheck.setChecked(false);
                requiredSendCheck.setChecked(false);
                requiredGoGetCheck.setChecked(true);
                postInfoLayout.setVisibility(View.GONE);
                break;
            // The whole agreement row toggles the checkbox.
            case R.id.ll_agreement:
                if (agreementCheck.isChecked()){
                    agreementCheck.setChecked(false);
                }else {
                    agreementCheck.setChecked(true);
                }
                break;
            // From Android 6.0 on, any missing microphone or camera permission is requested with
            // code 10001, and onRequestPermissionsResult starts the check once access is granted.
            // With both already granted, or on older versions where permissions come with install,
            // the check starts at once.
            case R.id.live_check:
                // 摄像机权限申请
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissionDeniedList = null;
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permissionDeniedList = new ArrayList<>();
                        permissionDeniedList.add(Manifest.permission.RECORD_AUDIO);
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (permissionDeniedList == null) {
                            permissionDeniedList = new ArrayList<>();
                        }
                        permissionDeniedList.add(Manifest.permission.CAMERA);
                    }
                    if (permissionDeniedList != null) {
                        // The list is copied into an array in the order it was built. For example,
                        // with both missing the array is RECORD_AUDIO then CAMERA.
                        String[] deniedPermissions = new String[permissionDeniedList.size()];
                        for (int i = 0; i < permissionDeniedList.size(); i++) {
                            deniedPermissions[i] = permissionDeniedList.get(i);
                        }
                        requestPermissions(deniedPermissions, 10001);
                    } else {
                        startLiveCheck();
                    }
                }else{
                    startLiveCheck();
                }
                break;

            case R.id.rl_officeuser:
                // The dialog gets the officeUserList string from the account data, not the parsed
                // officeUsers list.
                DialogHelper.getInstance().showUserList(getSupportFragmentManager(), officeUserList);
                break;

            // Appointing shows the notary row and a hint, and the automatic option hides it.
            // Commit checks the notary name only when cbGreffierAppoint is checked.
            case R.id.ll_greffier_appoint:
                binding.cbGreffierAppoint.setChecked(true);
                binding.cbGreffierAuto.setChecked(false);
                binding.rlOfficeuser.setVisibility(View.VISIBLE);
                DialogHelper.getInstance().showKnowDialog(this,getString(R.string.notary_choose_greffier_hint1),"好的");
                break;
            case R.id.ll_greffier_auto:
                binding.cbGreffierAppoint.setChecked(false);
                binding.cbGreffierAuto.setChecked(true);
                binding.rlOfficeuser.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 10001) {
            // Because && binds tighter than ||, this passes when two results are both granted or
            // when exactly one result is granted. For example, if two permissions come back as
            // granted and denied, the toast shows; if one comes back granted, the check starts.
            if (grantResults.length > 1 &&grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED|| grantResults.length == 1&&grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                startLiveCheck();
            } else {
                Toast.makeText(this, "您没有开启相机或麦克风权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the face photo together with the applicant name and id. datas holds a JSON string
     * whose "filePath" becomes liveBodyPath. The loading dialog is closed after the response
     * is handled, or on a failure.
     */
    private void uploadVerificationPhoto(){
        showLoading("正在加载");
        // Sends verPhotoFile together with the applicant's Intent name and id.
        ApiClient.getInstance().uploadVerifyPhoto(verPhotoFile, requestName, requestCardId, "1","1.4",new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, ApiResponse apiResponse) {
                BaseStringBean bean = (BaseStringBean) apiResponse;
                // On code 200, datas is parsed as JSON and its "filePath" is kept before the
                // statement page is requested. The loading dialog closes after either branch.
                if (bean.getCode() == 200) {
                    JSONObject jsonObject = JSON.parseObject(bean.getDatas());
                    liveBodyPath = jsonObject.getString("filePath");
                    openStatementPage();
                } else {
                    ToastUtil.showToast(CommitAgainNotarMsg.this, bean.getMsg());
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                dismissLoadingDialog();
                ToastUtil.showToast(CommitAgainNotarMsg.this, "网络请求失败");
            }
        });
    }

    /**
     * Fetches the statement text and, on code 200, starts StatementActivity with "commitAgain" set
     * to 1 and every value gathered on commit. This activity stays open underneath.
     */
    private void openStatementPage(){
        ApiClient.getInstance().getStatementText(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, ApiResponse apiResponse) {
                BaseStringBean bean = (BaseStringBean) apiResponse;
                if (bean.getCode() == 200) {
                    JSONObject jsonObject = JSON.parseObject(bean.getDatas());
                    String text= jsonObject.getString("text");
                    Intent intent = new Intent(CommitAgainNotarMsg.this,StatementActivity.class);
                    intent.putExtra("commitAgain",1);
                    intent.putExtra("text",text);
                    intent.putExtra("currentAddress",requestAddress);
                    if (StringUtils.isEmpty(requestAddress)){
                        intent.putExtra("huji","");
                    }else {intent.putExtra("huji","");}

                    // Applies the same test on receiverRelation as initViews and sends "1" or "2"
                    // as a String.
                    if ("本人".equals(receiverRelation)) {
                        intent.putExtra("receiver", "1");
                    } else {
                        intent.putExtra("receiver", "2");
                    }

                    // These hold the values left at the end of the commit checks, which are the
                    // applicant's for an in-person collection with the receiver block hidden.
                    intent.putExtra("receiverName",receiverNameValue);
                    intent.putExtra("receiverCardId",receiverIdValue);
                    intent.putExtra("receiverPhoneNum",receiverPhoneValue);
                    intent.putExtra("receiverEmail",receiverEmail);
                    intent.putExtra("proxyAddress",proxyAddress);
                    intent.putExtra("notaryId",notaryId);
                    intent.putExtra("infoLiveBodyPath",liveBodyPath);
                    intent.putExtra("pkValue",pkValue);
                    intent.putExtra("fenshu",certificateCount);
                    intent.putExtra("remark",remarkEdit.getText().toString().trim());
                    intent.putExtra("notaryCertificateUse",certificateUse);
                    intent.putExtra("notaryCertificateType",certificateType);
                    intent.putExtra("phonenumShenqing",applicantPhone);
                    intent.putExtra("requestAddress",requestAddress);
                    // The applicant's displayed name goes out as CharSequence extras under both
                    // "shenqingName" and "userName", and requestCardId is also sent as
                    // "companyCode".
                    intent.putExtra("shenqingName",applicantNameText.getText());
                    intent.putExtra("shenqingID",applicantIdText.getText());
                    intent.putExtra("userName",applicantNameText.getText());
                    intent.putExtra("companyCode",requestCardId);
                    // These are empty strings unless the post block was visible on commit.
                    intent.putExtra("postName",postName);
                    intent.putExtra("postNum",postNum);
                    intent.putExtra("postAddress",postAddress);
                    // Stays 0 when no notary was matched or picked.
                    intent.putExtra("notaryUserId",notaryUserId);
                    //公司
                    intent.putExtra("legalPerson",legalPerson);
                    intent.putExtra("legalPersonIdCardNumber",legalPersonIdCard);
                    intent.putExtra("legalPersonTel",legalPersonPhone);
                    intent.putExtra("legalPersonPost",legalPersonPost);
                    intent.putExtra("applyPost",applyPost);
                    intent.putExtra("applyAddress",applyAddress);
                    intent.putExtra("requestName",requestName);
                    intent.putExtra("requestCardId",requestCardId);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(CommitAgainNotarMsg.this, bean.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                ToastUtil.showToast(CommitAgainNotarMsg.this, "网络请求失败");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_commitmsg;
    }

    @Override
    public String getTitleText() {
        return "信息提交";
    }

    /**
     * Fills officeUsers for selectGreffierByName. No response code is checked here, so whatever
     * getDatas returns is stored.
     */
    private void loadNotaryUsers() {
        showLoading("");
        ApiClient.getInstance().getNotaryUsers(new ResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, String responseString, ApiResponse apiResponse) {
                NotarUserBean bean = (NotarUserBean) apiResponse;
                officeUsers = bean.getDatas();
                dismissLoadingDialog();
            }
        });

    }

    /**
     * The name must exactly equal a notary's getName; the caller trims it and the comparison is
     * case-sensitive. The first match wins and its id goes into notaryUserId. An empty name, a
     * missing list or no match sets the id to 0 and returns false.
     */
    private boolean selectGreffierByName(String name) {
        if (StringUtils.isEmpty(name)){
            notaryUserId = 0;
            return false;
        }
        if (officeUsers != null && officeUsers.size() > 0) {
            for (OfficeUserBean bean : officeUsers) {
                if (name.equals(bean.getName())) {
                    notaryUserId = bean.getId();
                    return true;
                }
            }
        }
        notaryUserId = 0;
        return false;
    }

    private void saveBitmapAsJpeg(Bitmap thumb, String path) {
        try {
            File file = new File(path);
            // This returns early only when the file is missing, mkdirs creates the parent now and
            // createNewFile then fails. If the parent already exists, mkdirs returns false and
            // FileOutputStream creates the file.
            if (!file.exists() && file.getParentFile().mkdirs() && !file.createNewFile()) {
                return;
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // Compresses as JPEG at quality 80 on the 0 to 100 scale. IOExceptions are only
            // printed.
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();      // 捕获异常后打印
        }
    }

    /**
     * Opens the camera through CameraHelper; the outcome comes back through onActivityResult.
     */
    private void startLiveCheck(){
        CameraHelper.getInstance().openCamera(this);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }
}
