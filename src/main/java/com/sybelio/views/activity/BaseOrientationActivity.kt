/*
 * Keeps the soft keyboard hidden whenever these screens open, and answers both permission results
 * with no action.
 */
package com.sybelio.views.activity

import android.os.Bundle
import android.view.WindowManager

open class BaseOrientationActivity: BasePermissionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    override fun onPermissionGranted(requestCode: Int) {

    }

    override fun onPermissionFailed(requestCode: Int) {

    }
}
