/*
 * Dialog click handler whose positive and negative callbacks both do nothing.
 */
package com.sybelio.views.fragment

import com.utils.DialogBox

class MapDialogClickListener : DialogBox.OnClickListener {

    override fun onPositiveClick() {
    }

    override fun onNegativeClick() {
    }

}
