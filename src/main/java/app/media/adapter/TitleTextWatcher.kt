/*
 * Shows the clear icon while the title field is focused and non-empty and hides it while focused
 * and empty; when the field is unfocused, the icon is left to FileListAdapter's focus listener.
 */
package app.media.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

class TitleTextWatcher(private val title: EditText, private val clear: ImageView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        if (this.title.isFocused) {
            if (s.isNotEmpty()){
                clear.visibility = View.VISIBLE
            }else{
                clear.visibility = View.INVISIBLE
            }
        }
    }

}
