/*
 * Hides the soft keyboard for the listener's activity; LayoutListener installs it only while the
 * keyboard counts as open.
 */
package com.sybelio.views.activity

import android.view.View

import com.utils.KeyboardUtils

internal class KeyboardHideClickListener(private val layoutListener: LayoutListener) : View.OnClickListener {
    override fun onClick(v: View) {
        KeyboardUtils.hideKeyboard(layoutListener.activity)
    }
}
