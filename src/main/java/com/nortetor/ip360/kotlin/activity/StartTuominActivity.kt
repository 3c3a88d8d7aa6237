/*
 * Collects a name and an optional remark and opens TuominActivity with them as the rightName and
 * remark extras; an empty name shows a toast instead. Each EditText is paired with a TextView over
 * it. Gaining focus hides the TextView, and losing focus copies the text into it and shows it
 * again only if text was entered. Tapping a TextView or the outer layout moves focus, which drives
 * those swaps.
 */
package com.nortetor.ip360.kotlin.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.application.AppManager
import com.nortetor.ip360.utils.StringUtils

import app.util.ToastUtil

class StartTuominActivity : BaseActivity() {
    /**
     * Set only when next is pressed; reading it before then throws.
     */
    lateinit var rightName: String
    override fun getLayoutId(): Int {
        return com.dapp.guangzhou.internetnotaryoffice.R.layout.activity_starttuomin

    }

    override fun getTitleText(): String? {
        return "确权取证"
    }

    override fun initData() {
        AppManager.getInstance().addActivity(this)
    }

    override fun initViews() {
        findViewById<View>(R.id.btn_next).setOnClickListener {
            rightName = (findViewById<View>(R.id.et_rightNamme) as EditText).getText().toString()
            // Only the name is checked; the remark may be empty.
            if (StringUtils.isEmpty(rightName)) {
                ToastUtil.showToast(this@StartTuominActivity, "请输入确权名称")
            } else {
                startActivity(Intent(this@StartTuominActivity, TuominActivity::class.java)
                        .putExtra("rightName", rightName)
                        .putExtra("remark", (findViewById<View>(R.id.et_remark) as EditText).getText().toString()))
            }
        }
        (findViewById<View>(R.id.et_rightNamme) as EditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {


                (findViewById<View>(R.id.et_rightNamme_tv) as TextView).visibility = View.INVISIBLE
            } else {
                // An empty field leaves its TextView hidden, since focusing hid it, but the empty
                // text is still copied into it.
                val s = (findViewById<View>(R.id.et_rightNamme) as EditText).getText()
                if (s.length > 0) {
                    (findViewById<View>(R.id.et_rightNamme_tv) as TextView).visibility = View.VISIBLE
                }
                (findViewById<View>(R.id.et_rightNamme_tv) as TextView).setText((findViewById<View>(R.id.et_rightNamme) as EditText).getText())
            }
        }
        (findViewById<View>(R.id.et_rightNamme_tv) as TextView).setOnClickListener {
            (findViewById<View>(R.id.et_rightNamme) as EditText).requestFocus()
        }
        (findViewById<View>(R.id.et_remark) as EditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {

                (findViewById<View>(R.id.et_remark_tv) as TextView).visibility = View.INVISIBLE
            } else {
                // Same rule as the name field.
                val s = (findViewById<View>(R.id.et_remark) as EditText).getText()
                if (s.length > 0) {
                    (findViewById<View>(R.id.et_remark_tv) as TextView).visibility = View.VISIBLE
                }
                (findViewById<View>(R.id.et_remark_tv) as TextView).setText((findViewById<View>(R.id.et_remark) as EditText).getText())
            }
        }
        (findViewById<View>(R.id.et_remark_tv) as TextView).setOnClickListener {
            (findViewById<View>(R.id.et_remark) as EditText).requestFocus()
        }
        (findViewById<View>(R.id.outside_view) as LinearLayout).setOnClickListener {
            (findViewById<View>(R.id.outside_view) as LinearLayout).isFocusable = true
            (findViewById<View>(R.id.outside_view) as LinearLayout).isFocusableInTouchMode = true
            (findViewById<View>(R.id.outside_view) as LinearLayout).requestFocus()
        }
    }
}
