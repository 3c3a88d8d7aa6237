// Stands in for the retired Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of layout
// activity_tuomin_upload as properties of the activity showing it.
package kotlinx.android.synthetic.main.activity_tuomin_upload

import android.app.Activity
import com.dapp.guangzhou.internetnotaryoffice.R

val Activity.tuomin_lv_upload: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.tuomin_lv_upload)
val Activity.btn_next: android.view.View get() = findViewById(R.id.btn_next)
