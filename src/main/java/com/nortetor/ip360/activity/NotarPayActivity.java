/*
 * Shows a notarization acceptance summary filled from Intent extras, lists the files the user must
 * review, collects a handwritten signature and hands off to payment. initViews fills the views and
 * then calls loadSignFiles, which fetches the file list for pkValue. showSignFiles splits that
 * list in two and builds the comma-separated notaryIds. The pay button needs a notary name, the
 * agreement box and a signature returned by PaintActivity under request 100; only then does
 * uploadSignature send the image together with notaryIds. On code 200 it opens
 * NotarPaySelectActivity under request 203, and a 0x2712 result from that request moves on to
 * MackCardActivity and closes this screen.
 */
package com.nortetor.ip360.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.bean.BaseStringBean;
import com.nortetor.ip360.bean.SignFileBean;
import com.nortetor.ip360.utils.DensityUtils;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.MyListview;

import app.adapter.SignFileAdapter;

import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;

import app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotarPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameText;
    private TextView numberText;

    private TextView officeNameText; //公证处名字
    private TextView applyText; //申请人
    private TextView receiveText; //领取人
    private TextView evidenceText; //证据份数

    private TextView acceptDateText; //受理日期
    private TextView acceptorText; //受理人
    private TextView typeText; //公证类型
    private TextView telText; //联系电话
    private EditText notaryInput; //公证员
    private TextView requirementText; //要求
    /**
     * Compared with requestName to decide whether the receiver row is hidden, so both must be read
     * from the Intent before that check runs.
     */
    private String receiverName;
    /**
     * Shown in the evidence sentence and forwarded unchanged to MackCardActivity after payment.
     */
    private String fileMount;
    private TextView purposeText; //用途
    private TextView itemText; //事项

    private RelativeLayout receiverLayout; //领取人布局
    private View divider; //领取人上面的分割线


    private String notarName;
    private String notarNum;
    private String notarOfficeName;
    private String requestName;
    private String acceptDate;
    /**
     * Key for the sign-file request, and also passed as the notary id when the signature is
     * uploaded.
     */
    private String pkValue;
    /**
     * Displayed on the pay button and forwarded to the payment screen under the key "money".
     */
    private String money;

    private String notaryEreceiverName;
    private String notaryType;
    private String userMobile;
    private String notaryNotariesName;
    private String notaryCertificateType;
    private String notaryUse;
    private String notaryItem;
    /**
     * Only the value "本人" matters here; it takes part in hiding the receiver row.
     */
    private String receiver;
    private PopupWindow notaryPopup;

    //签名图片
    private ImageView signImage;
    //点击签名文字图标
    private TextView clickToSignText;

    //是否签名
    private boolean signed;
    //签名图片地址
    private String signPath;

    private Button payButton;
    private CheckBox agreementBox;
    private RelativeLayout notaryLayout;//公证员
    /**
     * Last list returned by the server; showSignFiles builds separate lists from it for the two
     * adapters.
     */
    private List<SignFileBean.SignFile> signFiles;
    SignFileAdapter normalSignAdapter;
    SignFileAdapter pendingSignAdapter;

    MyListview normalSignList;
    MyListview pendingSignList;

    //需签署文件的id，逗号分隔
    private String notaryIds = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_notarpay;
    }

    @Override
    public String getTitleText() {
        return "公证受理";
    }

    /**
     * Left empty; all Intent reading and view setup happens in initViews.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        agreementBox = findViewById(R.id.cb_agreement);
        normalSignList = findViewById(R.id.lv_sign_file);
        pendingSignList = findViewById(R.id.lv_sign_file2);
        notaryLayout = findViewById(R.id.rl_gzy);
        notaryLayout.setOnClickListener(this);

        acceptDate = getIntent().getStringExtra("acceptDate");
        notaryEreceiverName = getIntent().getStringExtra("notaryEreceiverName");
        notaryType = getIntent().getStringExtra("notaryType");
        userMobile = getIntent().getStringExtra("userMobile");
        // When the user mobile extra is missing or empty, the service phone extra is shown in its
        // place.
        if (StringUtils.isEmpty(userMobile)) {
            userMobile = getIntent().getStringExtra("servicePhone");
        }
        notaryNotariesName = getIntent().getStringExtra("notaryNotariesName");
        notaryCertificateType = getIntent().getStringExtra("notaryCertificateType");
        notaryUse = getIntent().getStringExtra("notaryUse");
        notaryItem = getIntent().getStringExtra("notaryItem");


        receiver = getIntent().getStringExtra("receiver");
        notarName = getIntent().getStringExtra("notarName");
        notarNum = getIntent().getStringExtra("notarNum");
        notarOfficeName = getIntent().getStringExtra("notarOfficeName");
        requestName = getIntent().getStringExtra("requestName");
        receiverName = getIntent().getStringExtra("receiverName");
        getIntent().getStringExtra("fenshu");
        fileMount = getIntent().getStringExtra("fileMount");
        // Read under the key "monery" and passed on to NotarPaySelectActivity under "money".
        money = getIntent().getStringExtra("monery");
        pkValue = getIntent().getStringExtra("pkValue");
        nameText = findViewById(R.id.tv_name);
        nameText.setText(notarName);
        numberText = findViewById(R.id.tv_numm);
        numberText.setText(notarNum);
        officeNameText = findViewById(R.id.tv_gongzhengchu_name);
        officeNameText.setText(notarOfficeName);

        applyText = findViewById(R.id.tv_shenqing);
        applyText.setText(requestName);
        receiveText = findViewById(R.id.tv_lingqu);
        receiveText.setText(receiverName);
        evidenceText = findViewById(R.id.tv_zhengju);
        // Plain concatenation, so a fileMount of "3" reads "您正在将3个证据统一申请公证".
        evidenceText.setText("您正在将" + fileMount + "个证据统一申请公证");
        payButton = findViewById(R.id.btn_pay);
        payButton.setText("去支付 (待付费用：¥" + money + ")");
        payButton.setOnClickListener(this);

        receiverLayout = findViewById(R.id.rl_lq);
        divider = findViewById(R.id.line_above_lq);

        acceptDateText = findViewById(R.id.tv_shouli_date);
        acceptorText = findViewById(R.id.tv_shouliren);
        typeText = findViewById(R.id.tv_type_value);
        telText = findViewById(R.id.tv_tel_num);
        notaryInput = findViewById(R.id.tv_gongzhengyuan);
        requirementText = findViewById(R.id.tv_yaoqiu);
        purposeText = findViewById(R.id.tv_yongtu);
        itemText = findViewById(R.id.tv_shixiang);

        acceptDateText.setText(acceptDate);
        acceptorText.setText(notaryEreceiverName);
        typeText.setText(notaryType);
        telText.setText(userMobile);
        notaryInput.setText(notaryNotariesName);
        requirementText.setText(notaryCertificateType);
        purposeText.setText(notaryUse);
        itemText.setText(notaryItem);

        clickToSignText = findViewById(R.id.click_to_sign);
        signImage = findViewById(R.id.iv_sign);
        signImage.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signImage.getLayoutParams();//获取ImageView当前的布局参数
        //高度为宽度的16/35
        params.height = 16 * (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(20)) / 35;
        // With a 1080 px wide screen and dp2px(20) = 60 px, the height is 16 * 1020 / 35 = 466 px
        // after integer division; multiplying before dividing matters, because 16 / 35 alone would
        // truncate to zero.
        signImage.setLayoutParams(params);

        // The receiver row and its divider stay visible unless the receiver is marked as the
        // applicant and the receiver name also equals the applicant name.
        if ("本人".equals(receiver) && receiverName.equals(requestName)) {
            receiverLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // Runs last, because showSignFiles needs both list views found above.
        loadSignFiles();
    }

    /**
     * The loading dialog is dismissed on both callbacks; only a code of 200 fills the lists, and
     * any other code shows the server message.
     */
    private void loadSignFiles() {
        showLoading("正在加载");
        ApiClient.getInstance().getSignFiles(pkValue, new ResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int i, String s, ApiResponse response) {
                dismissLoadingDialog();
                SignFileBean rep = (SignFileBean) response;
                if (rep.getCode() == 200) {
                    signFiles = rep.getData();
                    showSignFiles(signFiles);
                } else {
                    ToastUtil.show(NotarPayActivity.this, rep.getMsg());
                }
            }
        });
    }

    /**
     * The upload carries notaryIds from showSignFiles plus the single notaryId argument, so the
     * file list must have loaded first for the pending ids to be included.
     */
    private void uploadSignature(String notaryId, File file) {
        ApiClient.getInstance().uploadSignFile(notaryIds, notaryId, file, new ResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, String s, ApiResponse response) {
                BaseStringBean resp = (BaseStringBean) response;
                if (resp.getCode() == 200) {

                    Intent intent = new Intent(NotarPayActivity.this, NotarPaySelectActivity.class);
                    intent.putExtra("notarNum", notarNum);
                    intent.putExtra("money", money);
                    // Fixed product code passed through to the order request on the payment
                    // screen.
                    intent.putExtra("productCode", "70000");
                    intent.putExtra("notaryId", notaryId);
                    // Request code 203 is the one onActivityResult checks for the 0x2712 payment
                    // result.
                    startActivityForResult(intent, 203);

                } else {
                    ToastUtil.show(NotarPayActivity.this, resp.getMsg());
                }
            }
        });
    }

    /**
     * A null or empty list leaves the earlier adapters and notaryIds untouched; otherwise both
     * lists are rebuilt from scratch.
     */
    private void showSignFiles(List<SignFileBean.SignFile> list) {
        if (list != null && list.size() >= 1) {
            notaryIds = "";//清空之前的记录
            final List<SignFileBean.SignFile> normalFiles = new ArrayList<>();
            final List<SignFileBean.SignFile> pendingFiles = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Files with either of these two codes go to the pending list and their ids
                // accumulate. For example, ids 11 and 12 give "11,12," here, and the trailing
                // comma is trimmed below.
                if (list.get(i).getCode().equals("DZZJBQGZ_SLTZDHZ") || list.get(i).getCode().equals("DZZJBQGZ_SLGZS")) {
                    notaryIds = notaryIds + list.get(i).getId() + ",";
                    pendingFiles.add(list.get(i));
                } else {
                    normalFiles.add(list.get(i));
                }
            }
            //提交时才需要notaryIds
            if (notaryIds.length() > 0) {
                // The length guard keeps notaryIds as "" when no file matched, instead of cutting
                // a character from an empty string.
                notaryIds = notaryIds.substring(0, notaryIds.length() - 1);
            }
            pendingSignAdapter = new SignFileAdapter(this, pendingFiles);
            pendingSignList.setAdapter(pendingSignAdapter);
            // Each list gets its own listener that captures its own final list, so the clicked
            // position indexes the right files.
            pendingSignList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(NotarPayActivity.this, PdfViewActivity.class);
                    intent.putExtra("pdfPath", pendingFiles.get(position).getPath());
                    intent.putExtra("pdfTitle", pendingFiles.get(position).getTemplateName());
                    startActivity(intent);
                }
            });

            normalSignAdapter = new SignFileAdapter(this, normalFiles);
            normalSignList.setAdapter(normalSignAdapter);
            normalSignList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(NotarPayActivity.this, PdfViewActivity.class);
                    intent.putExtra("pdfPath", normalFiles.get(position).getPath());
                    intent.putExtra("pdfTitle", normalFiles.get(position).getTemplateName());
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //签名结果
        if (requestCode == 100 && resultCode == 0x2711) {
            if (data != null) {
                signPath = data.getStringExtra("paintPath");
                signImage.setImageBitmap(BitmapFactory.decodeFile(signPath));
                signed = true;
                clickToSignText.setVisibility(View.GONE);
            }
        } else if (requestCode == 203 && resultCode == 0x2712) {
            //支付结果
            Intent intent = new Intent(NotarPayActivity.this, MackCardActivity.class);
            // Reached only when the payment screen returns 0x2712, which NotarPaySelectActivity
            // sets in onNewIntent when its payResult extra is "true"; other results such as 204 or
            // 205 leave the user on this screen.
            intent.putExtra("status", "等待制证");
            intent.putExtra("fileMount", fileMount);
            intent.putExtra("notaryCertificateType", notaryCertificateType);
            startActivity(intent);
            // Finishing here keeps this screen from reappearing when the user leaves
            // MackCardActivity.
            finish();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing office appointment fills fixed red text and disables the field, so the name
            // check on pay always passes.
            case R.id.popup_bottom_download:
                notaryInput.setText("由公证处委任公证员");
                notaryInput.setTextColor(getResources().getColor(R.color.text_color_red));
                notaryInput.setEnabled(false);
                notaryPopup.dismiss();
                break;

            // Clears the field and re-enables it for typing a notary name by hand.
            case R.id.popup_bottom_remark:
                notaryInput.setText("");
                notaryInput.setTextColor(getResources().getColor(R.color.item_text_color));
                notaryInput.setEnabled(true);
                notaryPopup.dismiss();
                break;

            case R.id.popup_bottom_cancel:
            case R.id.popup_bottom_cancleview:
                notaryPopup.dismiss();
                break;
            case R.id.btn_pay:
                // Trimmed, so a name of only spaces is rejected like an empty one.
                notaryNotariesName = notaryInput.getText().toString().trim();
                // The checks run in the order name, agreement, signature; the first one that fails
                // shows its toast and stops.
                if (StringUtils.isEmpty(notaryNotariesName)) {
                    ToastUtil.show(NotarPayActivity.this, "请输入我指定的公证员");
                    return;
                }
                if (!agreementBox.isChecked()) {
                    ToastUtil.show(NotarPayActivity.this, "请勾选并同意");
                    return;
                }
                if (!signed) {
                    ToastUtil.show(NotarPayActivity.this, "请点击签名确认");
                    return;
                }
                // The pkValue is sent as the notary id, and the file is the image saved by
                // PaintActivity.
                if (signPath != null && signed) {
                    uploadSignature(pkValue, new File(signPath));
                }
                break;
            case R.id.iv_sign:
                Intent intent = new Intent(NotarPayActivity.this, PaintActivity.class);
                // Request code 100 matches the signature branch in onActivityResult.
                startActivityForResult(intent, 100);
                break;

            default:
                break;
        }
    }


}
