/*
 * Lets the user draw a signature on a PaintView, choose one of three ink colours, clear the
 * drawing and submit it. initViews sizes the canvas from the screen and sends all clicks to
 * onClick. On submit, the drawing is written to paint.png in AppPaths.signFileDir, and that path
 * goes back to the caller in the launching Intent with result code 10001.
 */
package com.nortetor.ip360.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.DensityUtils;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.view.ImageViewCircle;
import com.nortetor.ip360.view.PaintView;

import app.config.AppPaths;

public class PaintActivity extends BaseActivity implements View.OnClickListener {

    private PaintView paintView;
    private Button submitButton;
    private TextView clearText;
    private TextView colorText;
    private ImageViewCircle blackCircle;
    private ImageViewCircle blueCircle;
    private ImageViewCircle redCircle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_paint;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        paintView = findViewById(R.id.paintView);
        // The canvas spans the full screen width and the screen height minus 40 dp; for example,
        // on a 1920-pixel-high screen where 40 dp is 120 px, the canvas is 1800 px high.
        paintView.setCanvasSize(ScreenUtils.getScreenWidth(this),ScreenUtils.getScreenHeight(this) - DensityUtils.dp2px(40));
        clearText = findViewById(R.id.tv_clear);
        colorText = findViewById(R.id.tv_color);
        blackCircle = findViewById(R.id.iv_color_black);
        blueCircle = findViewById(R.id.iv_color_blue);
        redCircle = findViewById(R.id.iv_color_red);

        submitButton = findViewById(R.id.btn_title_right);
        // The title-bar right button is shown and relabelled as the submit action only on this
        // screen.
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("提交");

        submitButton.setOnClickListener(this);
        blackCircle.setOnClickListener(this);
        blueCircle.setOnClickListener(this);
        redCircle.setOnClickListener(this);
        clearText.setOnClickListener(this);
    }

    @Override
    public String getTitleText() {
        return "绘制签名";
    }

    @Override
    public void onClick(View view) {
        // Each colour swatch supplies its own colour, which tints the colour label as a preview
        // and sets the pen.
        switch (view.getId()) {
            case R.id.tv_clear:
                paintView.clear();
                break;
            case R.id.iv_color_black:
                colorText.setTextColor(blackCircle.getPaintColor());
                paintView.setPaintColor(blackCircle.getPaintColor());
                break;
            case R.id.iv_color_blue:
                colorText.setTextColor(blueCircle.getPaintColor());
                paintView.setPaintColor(blueCircle.getPaintColor());

                break;
            case R.id.iv_color_red:
                colorText.setTextColor(redCircle.getPaintColor());
                paintView.setPaintColor(redCircle.getPaintColor());

                break;
            case R.id.btn_title_right:
                // The drawing is always written to the same fixed path, and that path is also what
                // is handed back.
                paintView.saveToFile(AppPaths.signFileDir+"/paint.png");
                // The Intent that started this activity is reused as the result Intent; the caller
                // reads "paintPath" when it sees result code 10001.
                getIntent().putExtra("paintPath",AppPaths.signFileDir+"/paint.png");
                setResult(10001,getIntent());
                finish();
                break;
        }
    }
}
