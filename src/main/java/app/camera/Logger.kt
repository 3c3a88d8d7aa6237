/*
 * Forwards warnings to the Android log while its flag is on.
 */
package app.camera

import android.util.Log

object Logger {
    private var enabled = true

    fun warn(tag: String, message: String) {
        if (enabled) {
            Log.w(tag, message)
        }
    }
}
