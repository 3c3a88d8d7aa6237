/*
 * Account screen with the balance on top and two swipeable tabs, recharge records (position 0) and
 * consumption records (position 1), plus a button that opens AccountPayActivity. The balance
 * starts from the "accountBalance" extra and is fetched again from getPersonalMsg on every
 * onResume, including the return from the payment screen. Tab taps and swipes both go through
 * switchIndicator, which slides an underline between the two halves of the screen and records the
 * shown tab in currentTab. onPageSelected restyles the tab labels and loads the first page of
 * consumption records the first time tab 1 is shown.
 */
package com.nortetor.ip360.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.bean.PersonalMsgBean;
import com.nortetor.ip360.utils.ScreenUtils;
import com.nortetor.ip360.utils.ResponseUtils;

import app.adapter.FragmentsPagerAdapter;
import app.http.ApiClient;
import app.http.ApiResponse;
import app.http.ResponseHandler;
import app.keep.finish.ConsumptionRecordFragment;
import app.keep.finish.RechargeRecordFragment;
import app.util.ToastUtil;
import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsumptionCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    //设置受控界面生命周期函数
    @Override
    protected void onResume() {
        super.onResume();
        // Depends on rechargeRecordFragment already having been created by initViews, because
        // loadAccountBalance shows that fragment's loading indicator.
        this.loadAccountBalance();
    }

    private TextView consumptionRecordTab, rechargeRecordTab, chargeButton, titleText;
    private TextView balanceText;
    private ViewPager viewPager;
    private LinearLayout indicatorLine;

    // table 的移动距离
    private TranslateAnimation slideToFirstTab, slideToSecondTab;
    // 1:账户明细  0:余额充值
    private int currentTab;
    private int screenWidth;
    private ImageView backButton;
    /**
     * Order matters: index 0 is the recharge fragment and index 1 the consumption fragment,
     * matching the positions used by switchIndicator, onPageSelected and onClick.
     */
    private List<Fragment> fragments;
    private RechargeRecordFragment rechargeRecordFragment;
    private ConsumptionRecordFragment consumptionRecordFragment;
    /**
     * Formatted balance text, which is also passed to AccountPayActivity; it holds the raw intent
     * extra until the first successful refresh replaces it.
     */
    private String accountBalance;

    private void loadAccountBalance() {
        rechargeRecordFragment.showLoading("");
        ApiClient.getInstance().getPersonalMsg(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                rechargeRecordFragment.dismissLoading();
                ToastUtil.show(ConsumptionCenterActivity.this, "网络请求失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, String message, ApiResponse response) {
                rechargeRecordFragment.dismissLoading();
                PersonalMsgBean personalMsgBean = (PersonalMsgBean) response;
                if (!ResponseUtils.isEmpty(personalMsgBean)) {
                    if (personalMsgBean.getCode() == 200) {
                        // The returned amount is multiplied by 0.01 and formatted with two
                        // decimals, so 12345 becomes "123.45" and 5 becomes "0.05". A non-200
                        // response leaves the shown balance unchanged.
                        double amount = personalMsgBean.getDatas().getAccountBalance();
                        double dividend = amount;
                        double result = dividend * 0.01d;
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        accountBalance = decimalFormat.format(result);
                        balanceText.setText(accountBalance);
                    }
                }
            }
        });
    }

    //初始化动画
    private void initAnimations() {
        //获取屏幕整体宽度
        MyApplication myApplication = MyApplication.getInstance();
        screenWidth = myApplication.getScreenWidth();


        // 余额充值
        slideToFirstTab = new TranslateAnimation(screenWidth / 2 - ScreenUtils.dp2px(this, 10), 0, 0, 0);
        slideToFirstTab.setDuration(100);
        slideToFirstTab.setFillAfter(true);
        // 账户明细
        slideToSecondTab = new TranslateAnimation(0, screenWidth / 2 - ScreenUtils.dp2px(this, 10), 0, 0);
        slideToSecondTab.setDuration(100);
        slideToSecondTab.setFillAfter(true);
    }

    //指示点切换动画
    private void switchIndicator(int position) {
        // Animates only when the tab really changes. This matters because onClick calls it and
        // then setCurrentItem triggers onPageSelected, which calls it again; by then currentTab is
        // already updated, so the second call does nothing.
        if (currentTab == 0) {
            if (position == 1) {
                indicatorLine.startAnimation(slideToSecondTab);
                currentTab = 1;
            }
        } else if (currentTab == 1) {
            if (position == 0) {
                indicatorLine.startAnimation(slideToFirstTab);
                currentTab = 0;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_consumptioncenter;
    }

    @Override
    public void initViews() {

        // Initial balance text from the caller, shown by setupViews until loadAccountBalance
        // replaces it.
        accountBalance = getIntent().getStringExtra("accountBalance");
        rechargeRecordFragment = new RechargeRecordFragment();
        consumptionRecordFragment = new ConsumptionRecordFragment();
        fragments = new ArrayList<Fragment>();
        fragments.add(rechargeRecordFragment);
        fragments.add(consumptionRecordFragment);


    }

    @Override
    public void setupViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("");
        backButton = (ImageView) findViewById(R.id.btn_title_left);
        backButton.setOnClickListener(this);
        balanceText = (TextView) findViewById(R.id.consumption_balance);
        indicatorLine = (LinearLayout) findViewById(R.id.consumptioncenter_line);
        consumptionRecordTab = (TextView) findViewById(R.id.consumption_consumptionrecord);
        rechargeRecordTab = (TextView) findViewById(R.id.consumption_rechargerecord);
        chargeButton = (TextView) findViewById(R.id.consumption_chongzhi);
        chargeButton.setOnClickListener(this);
        consumptionRecordTab.setOnClickListener(this);
        rechargeRecordTab.setOnClickListener(this);
        balanceText.setText(accountBalance);


        viewPager = (ViewPager) findViewById(R.id.consumptioncenter_viewPager);
        // A limit of 2 keeps both pages alive, so neither fragment is destroyed while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(2);
        FragmentsPagerAdapter fAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(fAdapter);
        indicatorLine.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) / 2 - ScreenUtils.dp2px(this, 10), ScreenUtils.dp2px(this, 2)));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            //页面滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            //需要展示的界面和显示的界面都稳定的时候调用
            @Override
            public void onPageSelected(int pos) {
                switchIndicator(pos);
                // isFirstLoad starts true when the activity is constructed, so the first switch to
                // position 1 requests page 1 with 10 records and later switches do not reload.
                if (isFirstLoad == true && pos == 1) {
                    consumptionRecordFragment.loadRecords(1, 10);
                    isFirstLoad = false;
                }
                // Position 0 styles the recharge tab as selected (theme colour, white background,
                // bold) and the consumption tab as unselected; position 1 swaps the two.
                if (pos == 0) {
                    rechargeRecordTab.setTextColor(getResources().getColor(R.color.text_theme_color));
                    rechargeRecordTab.setBackgroundResource(R.drawable.round_corner_left_white);

                    rechargeRecordTab.setTypeface(Typeface.DEFAULT_BOLD);
                    consumptionRecordTab.setTextColor(getResources().getColor(R.color.text_color));
                    consumptionRecordTab.setBackgroundResource(R.drawable.round_corner_right_color);
                    consumptionRecordTab.setTypeface(Typeface.DEFAULT);
                } else if (pos == 1) {
                    rechargeRecordTab.setTextColor(getResources().getColor(R.color.text_color));
                    rechargeRecordTab.setBackgroundResource(R.drawable.round_corner_left_color);

                    rechargeRecordTab.setTypeface(Typeface.DEFAULT);
                    consumptionRecordTab.setTextColor(getResources().getColor(R.color.text_theme_color));
                    consumptionRecordTab.setBackgroundResource(R.drawable.round_corner_right_white);

                    consumptionRecordTab.setTypeface(Typeface.DEFAULT_BOLD);

                }

            }

            //滚动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds slideToFirstTab and slideToSecondTab, which must exist before any tab change
        // reaches switchIndicator.
        initAnimations();
    }

    @Override
    public String getTitleText() {
        return "";
    }

    private boolean isFirstLoad = true;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.consumption_rechargerecord:
                //余额充值
                switchIndicator(0);
                viewPager.setCurrentItem(0);

                break;

            case R.id.consumption_consumptionrecord:
                //账户明细
                switchIndicator(1);
                viewPager.setCurrentItem(1);
                break;

            case R.id.consumption_chongzhi:
                //充值
                Intent i = new Intent(this, AccountPayActivity.class);
                i.putExtra("accountBalance", accountBalance);
                // The updated balance appears through the onResume refresh when this screen comes
                // back to the front.
                startActivityForResult(i, 5);
                break;

            case R.id.btn_title_left:
                //返回
                finish();
                break;
        }
    }

}
