/*
 * Dismisses the dialog given to the constructor on any click; the view is ignored.
 */
package com.sybelio.views.activity

import android.app.Dialog
import android.view.View

class BarDetailPermissionDialogClickTwo constructor(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
