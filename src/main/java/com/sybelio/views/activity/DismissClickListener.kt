/*
 * Click listener that only dismisses the dialog it was created with.
 */
package com.sybelio.views.activity

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
