/*
 * Pairs an optional in-memory bitmap with a path string. Both are nullable.
 */
package com.sybelio.views.model

import android.graphics.Bitmap

data class CheckOutRequest(
    var bitmap: Bitmap? = null,
    var path: String? = ""
)
