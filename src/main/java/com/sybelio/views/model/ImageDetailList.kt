/*
 * Parcelable wrapper pairing one image result with a status string, both non-null by default.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImageDetailList(
        var result: ImageResult? = ImageResult(),
        var status: String? = ""
) : Parcelable
