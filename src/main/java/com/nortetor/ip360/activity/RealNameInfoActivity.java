/*
 * Shows the user's real-name verification result from Intent extras. initData reads the "state"
 * extra, defaulting to 2, and picks the status wording. initViews then uses that state to swap the
 * status image, texts and colour, and shows a retry button for state 4. It also masks the name and
 * card number before display. Tapping retry forwards the same Intent to RealNameCertification and
 * closes this screen.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class RealNameInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private String realName;
    private String cardId;


    private TextView realNameView;
    private TextView idCardView;
    private TextView shimingStatusView;
    private TextView statusView;
    private ImageView passImage;
    private ImageView shimingImage;
    private Button failedAgainButton;
    /**
     * These default strings cover any state other than 3 or 4, but initViews writes these fields
     * to views only for states 3 and 4.
     */
    private String statusTitle = "已完成实名认证";
    private String statusText = "已认证";
    private int state;

    @Override
    public int getLayoutId() {
        return R.layout.activity_aleady_realname;
    }

    @Override
    public String getTitleText() {
        return "实名认证";
    }

    @Override
    public void initData() {
        // A missing extra falls back to 2, which keeps the completed-verification wording.
        state = getIntent().getIntExtra("state", 2);
        if (state == 3) {
            statusTitle = "实名认证审核中";
            statusText = "审核中";
        } else if (state == 4) {
            statusTitle = "实名认证失败";
            statusText = "认证失败";
        }
    }

    @Override
    public void initViews() {
        shimingStatusView = findViewById(R.id.tv_shiming_status);
        statusView = findViewById(R.id.tv_status);
        passImage = findViewById(R.id.iv_pass);
        shimingImage = findViewById(R.id.iv_shiming);
        failedAgainButton = findViewById(R.id.failed_again);
        failedAgainButton.setOnClickListener(this);
        realName = this.getIntent().getStringExtra("realName");
        cardId = this.getIntent().getStringExtra("cardId");
        this.getIntent().getStringExtra("headView");
        realNameView = findViewById(R.id.tv_realname);
        idCardView = findViewById(R.id.tv_idcard);

        // This branch reads the state set in initData, so initData must have run before this
        // method.
        if (state == 3) {
            passImage.setImageResource(R.drawable.shiming_ing);
            shimingImage.setVisibility(View.INVISIBLE);
            statusView.setText(statusText);
            shimingStatusView.setText(statusTitle);
            statusView.setTextColor(0xffffbf37);
        } else if (state == 4) {
            passImage.setImageResource(R.drawable.shiming_faild);
            shimingImage.setVisibility(View.INVISIBLE);
            failedAgainButton.setVisibility(View.VISIBLE);
            statusView.setText(statusText);
            shimingStatusView.setText(statusTitle);
            statusView.setTextColor(0xfffb6060);
        }

        String maskedName;
        StringBuffer buffer = new StringBuffer();
        // Mask the name: keep first and last characters for longer names, only the last for short ones
        if(realName.trim().length()>=3)
        {
            for(int j=0;j<realName.length();j++)
            {
                if(j ==0 || j==realName.length()-1)
                {
                    buffer.append(realName.charAt(j));

                }
                else
                {
                    buffer.append("*");
                }
            }
        }
        else
        {
            for(int j=0;j<realName.length()-1;j++)
            {
                buffer.append("*");
            }

            buffer.append(realName.charAt(realName.length()-1));

        }
        maskedName = buffer.toString();
        // Mask the ten characters before the last four of the ID card number
        String maskedCardId = cardId.replace(
                cardId.substring(cardId.length() - 14, cardId.length() - 4),
                "**********");
        realNameView.setText(maskedName);
        idCardView.setText(maskedCardId);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.failed_again) {
            // Reusing the received Intent carries its extras, such as realName and cardId, into
            // RealNameCertification. finish then removes this screen from the back stack.
            Intent intent = getIntent();
            intent.setClass(RealNameInfoActivity.this,
                    RealNameCertification.class);
            startActivity(intent);
            finish();
        }
    }
}
