// Stands in for the retired Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of layout
// activity_image_select as properties of the activity showing it.
package kotlinx.android.synthetic.main.activity_image_select

import android.app.Activity
import com.dapp.guangzhou.internetnotaryoffice.R

val Activity.rv_image: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_image)
val Activity.ll_folder_list: android.view.View get() = findViewById(R.id.ll_folder_list)
val Activity.lv_folders: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.lv_folders)
val Activity.tv_title: android.widget.TextView get() = findViewById(R.id.tv_title)
val Activity.tv_checked_count: android.widget.TextView get() = findViewById(R.id.tv_checked_count)
val Activity.btn_confirm: android.widget.TextView get() = findViewById(R.id.btn_confirm)
val Activity.btn_title_left_text: android.view.View get() = findViewById(R.id.btn_title_left_text)
val Activity.all_check_ll: android.view.View get() = findViewById(R.id.all_check_ll)
val Activity.all_check_cb: android.widget.CheckBox get() = findViewById(R.id.all_check_cb)
