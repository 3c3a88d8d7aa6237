/*
 * Shows a consent dialog whose message links two phrases to agreement pages and whose confirm and
 * cancel buttons report to caller-supplied listeners. onCreate sets the layout and a transparent
 * window background before initViews, which needs the inflated views to find its text views and
 * attach the spans and click handlers. Each link opens UserAgreementActivity; the privacy link
 * also passes a title and a page address as extras.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.activity.UserAgreementActivity;

import java.util.List;

public class PrivacyDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Either listener may be null; the button handlers check at click time, so the listeners can
     * be set before or after show.
     */
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public PrivacyDialog(Context context) {
        super(context);
    }

    private void initViews() {
        TextView titleTV = findViewById(R.id.mDLoginTitle);
        TextView contentTV = findViewById(R.id.mDLoginContent);
        TextView confirmTV = findViewById(R.id.mDLoginConfirm);
        TextView cancelTV = findViewById(R.id.mDLoginCancel);

        //  加载隐私视图内容
        String content = "已阅读并同意 用户协议 和 隐私政策，我们将对你提供的账号进行验证。\n示例应用将严格保护你的个人信息安全。";
        // The span offsets below index this exact string: characters 7 to 10 (end 11 is exclusive)
        // are the user-agreement phrase after the first six characters and a space, and 14 to 17
        // are the privacy-policy phrase, so editing the text means recounting them.
        SpannableStringBuilder style =new SpannableStringBuilder(content);
        //设置用户协议的Span并添加点击事件
        style.setSpan(
                new ClickableSpan() {
                    // Overriding without calling super drops the default underline and link
                    // colour, leaving only the colour set here.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setLinearText(false);
                        ds.setColor(ContextCompat.getColor(getContext(), R.color.color_3D79FB));
                    }
                    @Override
                    public void onClick(View widget) {
                        // Opens the agreement screen with no extras.
                        Intent mIntent = new Intent(getContext(), UserAgreementActivity.class);
                        getContext().startActivity(mIntent);
                    }
                },
                7,
                11,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置隐私政策的Span并添加点击事件
        style.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setLinearText(false);
                        ds.setColor(ContextCompat.getColor(getContext(), R.color.color_3D79FB));
                    }
                    @Override
                    public void onClick(View widget) {
                        // Same screen as the first link, told through extras which title and page
                        // to show.
                        Intent mIntent = new Intent(getContext(), UserAgreementActivity.class);
                        mIntent.putExtra("title", "隐私保护政策");
                        mIntent.putExtra("agreementUrl", "https://app.example/mobile/activities/privacyPolicy.html");
                        getContext().startActivity(mIntent);
                    }
                },
                14,
                18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //让清晰可点击的地方在文中生效否则不能点击
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        contentTV.setText(style);

        // Neither button dismisses the dialog here; closing it is left to the listener.
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null)
                    confirmListener.onConfirm();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null)
                    cancelListener.onCancel();
            }
        });
    }

    private void initListeners() {
    }

    @Override
    public void onClick(View view) {
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.dialog_login_confirm);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        initListeners();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    /**
     * Callback for the cancel button; it takes no arguments and the dialog stays open.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Callback for the confirm button, run on each tap.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

}
