/*
 * Shows one checkbox tied to the stored boolean "is_photo_auto_save" under "IP360_user_key". The
 * value is loaded in initViews, and every toggle is written straight back.
 */
package com.nortetor.ip360.activity

import android.widget.CheckBox
import android.widget.CompoundButton
import com.dapp.guangzhou.internetnotaryoffice.R
import com.nortetor.ip360.utils.SpUtils

class PhotoSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_photo_setting

    override fun initData() {
    }

    override fun initViews() {
        // When nothing is stored yet, the value defaults to true. isChecked is set before the
        // listener is attached, so this first load does not write back.
        val isAutoSave = SpUtils.get(this, "IP360_user_key", "is_photo_auto_save", true) as Boolean
        val checkBox: CheckBox = findViewById(R.id.cb_auto)
        checkBox.isChecked = isAutoSave
        checkBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            SpUtils.put(this@PhotoSettingActivity, "IP360_user_key", "is_photo_auto_save", isChecked)
        }
    }

    override fun getTitleText(): String = "设置"
}
