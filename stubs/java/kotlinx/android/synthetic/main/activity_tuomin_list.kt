// Stands in for the retired Kotlin Android Extensions plugin (kotlinx.android.synthetic): the views of layout
// activity_tuomin_list as properties of the activity showing it.
package kotlinx.android.synthetic.main.activity_tuomin_list

import android.app.Activity
import com.dapp.guangzhou.internetnotaryoffice.R

/**
 * Each property here calls findViewById on every read, unlike the plugin, which caches each view
 * after its first lookup.
 */
val Activity.start_tuomin: android.view.View get() = findViewById(R.id.start_tuomin)
val Activity.tuomin_listview: com.nortetor.ip360.view.RefreshListView get() = findViewById(R.id.tuomin_listview)
val Activity.et_find_service: android.widget.EditText get() = findViewById(R.id.et_find_service)
val Activity.btn_title_left: android.widget.ImageView get() = findViewById(R.id.btn_title_left)
val Activity.btn_title_left_text: android.widget.TextView get() = findViewById(R.id.btn_title_left_text)
val Activity.btn_title_right: android.widget.TextView get() = findViewById(R.id.btn_title_right)
val Activity.popup_addtobase_add: android.view.View get() = findViewById(R.id.popup_addtobase_add)
val Activity.popup_addtobase_down: android.view.View get() = findViewById(R.id.popup_addtobase_down)
val Activity.bottom_view_download: android.view.View get() = findViewById(R.id.bottom_view_download)
val Activity.kong_view: android.view.View get() = findViewById(R.id.kong_view)
val Activity.kong_view_hint: android.widget.TextView get() = findViewById(R.id.kong_view_hint)
