/*
 * Parcelable holder of photos and type strings; photos is a mutable ArrayList, while types is a
 * read-only List.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImageResult(
        var photos: ArrayList<Photo?>? = arrayListOf(),
        var types: List<String?>? = listOf()
) : Parcelable
