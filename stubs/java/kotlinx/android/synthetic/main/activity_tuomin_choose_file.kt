// Stands in for the retired Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of layout
// activity_tuomin_choose_file as properties of the activity showing it.
package kotlinx.android.synthetic.main.activity_tuomin_choose_file

import android.app.Activity
import com.dapp.guangzhou.internetnotaryoffice.R

val Activity.lv_tuomin: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.lv_tuomin)
val Activity.btn_choose_file: android.view.View get() = findViewById(R.id.btn_choose_file)
val Activity.btn_title_right: android.widget.TextView get() = findViewById(R.id.btn_title_right)
val Activity.outside_view: android.view.View get() = findViewById(R.id.outside_view)
