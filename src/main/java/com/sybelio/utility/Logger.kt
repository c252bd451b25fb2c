/*
 * Writes an error message to the Android log under the given tag.
 */
package com.sybelio.utility

import android.util.Log

object Logger {
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
