/*
 * Builds a non-cancellable alert, so back or an outside tap cannot close it and one of the two
 * buttons must be chosen. Each button first dismisses the dialog, then calls the matching listener
 * method.
 */
package com.utils

import android.app.AlertDialog
import android.content.Context
import com.sybelio.R

/**
 * A message with OK and Cancel buttons that reports the choice to an OnClickListener.
 */
class DialogBox(private val context: Context) {

    /**
     * Builds and shows the dialog at once, so the context must be able to show a window, such as
     * an activity.
     */
    fun showMessage(msg: String, listener: OnClickListener) {
        AlertDialog.Builder(context)
            .setTitle(R.string.app_name_alert)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                listener.onPositiveClick()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                listener.onNegativeClick()
            }
            .show()
    }

    interface OnClickListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }
}
