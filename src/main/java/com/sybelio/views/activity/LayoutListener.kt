/*
 * Watches layout passes of click_layout to tell whether the soft keyboard is open. It compares the
 * visible window frame with the root view height. While the keyboard counts as open, a tap on
 * click_layout hides it. Otherwise the tap handler is removed.
 */
package com.sybelio.views.activity

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.sybelio.R

internal class LayoutListener(val activity: FeedBackActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val r = Rect()
        activity.findViewById<LinearLayout>(R.id.click_layout)
                .getWindowVisibleDisplayFrame(r)
        val screenHeight = activity.findViewById<LinearLayout>(R.id.click_layout)
                .rootView.height
        // Height hidden below the visible frame, e.g. root 2000 and r.bottom 1200 give 800, which
        // is above 2000 * 0.15 = 300.
        val keypadHeight: Int = screenHeight - r.bottom

        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
            activity.findViewById<LinearLayout>(R.id.click_layout).setOnClickListener(KeyboardHideClickListener(this))
        } else {
            // Clearing the handler keeps taps inert once the keyboard has closed.
            activity.findViewById<LinearLayout>(R.id.click_layout).setOnClickListener(null)
        }
    }
}
