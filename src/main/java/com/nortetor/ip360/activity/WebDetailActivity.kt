/*
 * Lets the user create a web evidence entry from a name, a URL and a remark, with the name and URL
 * prefilled from the title and url extras that start() passes in. The button runs
 * validateAndSubmit, which checks the two required fields and queries the account status, then
 * opens either a pay-confirm dialog or a recharge dialog depending on that status. Confirming
 * leads through onPayConfirm to createSnapshot, which submits the entry with a timestamp built
 * from serviceTime and, on success, sets result 1 and finishes. initData fills serviceTime, title
 * and url, and the shared view binding comes from initNoContentView.
 */
package com.nortetor.ip360.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.nortetor.ip360.activity.k.ActivityWebDetailBinding
import com.nortetor.ip360.application.AppManager
import com.nortetor.ip360.bean.AccountStatusBean
import com.nortetor.ip360.bean.SnapShotBean
import com.nortetor.ip360.utils.ResponseUtils
import com.nortetor.ip360.view.ConfirmDialog
import com.umeng.analytics.MobclickAgent
import app.timer.ServerTime
import app.config.AppPaths
import app.http.ApiClient
import app.http.ApiResponse
import app.http.ResponseHandler
import app.util.ToastUtil
import cz.msebera.android.httpclient.Header

class WebDetailActivity : BaseActivity() {

    /**
     * Base time read from the intent. It is 0 when the caller gave no "serviceTime" extra.
     */
    private var serviceTime: Long = 0

    private var title: String? = null

    private var url: String? = null

    override fun isNoContentView(): Boolean {
        return true
    }

    /**
     * 重写该方法对该页面进行自定义内容视图布局
     */
    override fun initNoContentView() {
        binding = ActivityWebDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Returns 0 because the layout comes from the binding inflated in initNoContentView, not from
     * a layout resource.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    override fun getTitleText(): String? {
        return "网页取证"
    }

    override fun initData() {
        // The keys read here must match the ones start() writes. getStringExtra yields null for a
        // missing title or url.
        serviceTime = intent.getLongExtra("serviceTime", 0)
        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        // Registers this screen with AppManager when its data is set up.
        AppManager.getInstance().addActivity(this)
    }

    override fun initViews() {


        binding.apply {


            etName.setText(title)

            // TextUtils.isEmpty treats null as empty, so a missing title leaves the clear icon
            // hidden.
            firstImageView.setVisibility(if (!TextUtils.isEmpty(title)) View.VISIBLE else View.GONE)
            etName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        firstImageView.setVisibility(View.VISIBLE)
                    } else {
                        firstImageView.setVisibility(View.GONE)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            // Clearing the text fires onTextChanged, which then hides this same icon.
            firstImageView.setOnClickListener {
                etName.setText("")
            }


            etUrl.setText(url)


            secondImageView.setVisibility(if (!TextUtils.isEmpty(url)) View.VISIBLE else View.GONE)
            etUrl.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        secondImageView.setVisibility(View.VISIBLE)
                    } else {
                        secondImageView.setVisibility(View.GONE)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            secondImageView.setOnClickListener {
                etUrl.setText("")
            }


            button.setOnClickListener {

                validateAndSubmit()

            }

        }
    }

    /**
     * A confirm here opens AccountPayActivity. No submission happens on this path.
     */
    private fun showRechargePrompt(content: String) {
        val dialog = ConfirmDialog(this@WebDetailActivity).apply {
            setContent(content)
            setConfirmText("去充值")
            setOnConfirmListener { openAccountPay() }
        }
        dialog.show()
    }

    private fun openAccountPay() {
        startActivity(Intent(this@WebDetailActivity, AccountPayActivity::class.java))
    }

    /**
     * Confirm goes to onPayConfirm, which logs an event and submits. Cancel only logs an event.
     */
    private fun showConfirmPrompt(content: String) {
        val dialog = ConfirmDialog(this@WebDetailActivity).apply {
            setContent(content)
            setOnConfirmListener { onPayConfirm() }
            setOnCancelListener { onPayCancel() }
        }
        dialog.show()
    }

    /**
     * Each field only has to be non-empty, with no trimming, so a name of only spaces passes.
     * Checks stop at the first empty field, name before URL.
     */
    private fun validateAndSubmit() {
        binding.apply {
            if (etName.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入证据名称")
                return
            }

            if (etUrl.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入url地址")
                return
            }


            showLoading("正在加载")
            // Status 1 shows the pay-confirm dialog and status 0 shows the recharge dialog. Any
            // other status, or a code other than 200, only dismisses the loading dialog.
            ApiClient.getInstance()
                .queryAccountStatus(30001, 1, object : ResponseHandler {
                    override fun onSuccess(code: Int, content: String, data: ApiResponse) {
                        dismissLoadingDialog()
                        // This is an unchecked cast, so a response of any other type throws
                        // ClassCastException.
                        val result = data as AccountStatusBean
                        if (!ResponseUtils.isEmpty(result)) {
                            if (result.code == 200) {
                                when (result.datas.status) {
                                    1 -> {
                                        dismissLoadingDialog()
                                        showConfirmPrompt("当前文件保全须支付账户额度，是否确定？")
                                    }
                                    0 -> {
                                        dismissLoadingDialog()
                                        showRechargePrompt("余额不足，请充值！")
                                    }
                                }
                            }
                        }
                    }

                    // A failed status query only hides the loading dialog and shows the user no
                    // message.
                    override fun onFailure(code: Int, headers: Array<Header>, content: ByteArray, error: Throwable) {
                        dismissLoadingDialog()
                    }
                })
        }

    }

    private fun onPayCancel() {
        MobclickAgent.onEvent(this@WebDetailActivity, "WebEvidence_pay_cancel")
    }

    private fun onPayConfirm() {
        MobclickAgent.onEvent(this@WebDetailActivity, "WebEvidence_pay_confirm")
        createSnapshot()
    }

    /**
     * The name, URL and remark are read when confirm is pressed, not when the button was tapped.
     * Edits made while the dialog was open are therefore what gets sent.
     */
    private fun createSnapshot() {
        showLoading("正在加载")
        ApiClient.getInstance().apply {
            // Adds ServerTime.elapsedSeconds() scaled by 1000 to serviceTime. For example,
            // serviceTime 1,000,000 and elapsedSeconds 5 give 1,005,000.
            val createTime = serviceTime + ServerTime.elapsedSeconds() * 1000
            val transactionName: String = binding.etName.getText().toString()
            val transactionUrl: String = binding.etUrl.getText().toString()
            val transactionRemark: String = binding.secondEditText.getText().toString()
            submitWebEvidence(
                createTime,
                transactionName,
                transactionUrl,
                transactionRemark,
                "0",
                object : ResponseHandler {
                    override fun onSuccess(code: Int, content: String, data: ApiResponse) {
                        dismissLoadingDialog()
                        val bean: SnapShotBean = data as SnapShotBean
                        // Success needs two checks: the outer bean code must be 200, and the JSON
                        // parsed from bean.data must also carry code 200. An inner failure shows
                        // that JSON's "msg", and an outer failure shows bean.message.
                        if (bean.code == 200) {
                            val responseObj: JSONObject = JSON.parseObject(bean.data)
                            if (responseObj.getIntValue("code") == 200) {
                                // The result is set before finish() so that it is delivered to a
                                // caller that started this screen for a result.
                                setResult(1)
                                AppPaths.retryCount = 1
                                ToastUtil.show(
                                    this@WebDetailActivity, "新建取证成功,请到取证列表中查看"
                                )
                                finish()
                            } else {
                                ToastUtil.show(
                                    this@WebDetailActivity, responseObj.getString("msg")
                                )
                            }
                        } else {
                            ToastUtil.show(this@WebDetailActivity, bean.message)
                        }
                    }

                    // On a transport failure, the HTTP code is appended to the toast text.
                    override fun onFailure(
                        code: Int,
                        headers: Array<Header>,
                        content: ByteArray,
                        error: Throwable
                    ) {
                        dismissLoadingDialog()
                        ToastUtil.show(
                            this@WebDetailActivity, "新建取证失败$code"
                        )
                    }
                })
        }
    }

    /**
     * This is assigned in initNoContentView. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityWebDetailBinding

    companion object {
        @JvmStatic
        fun start(context: Context, serviceTime: Long, title: String?, url: String?) {
            val intent = Intent(context, WebDetailActivity::class.java)
            intent.putExtra("serviceTime", serviceTime)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
