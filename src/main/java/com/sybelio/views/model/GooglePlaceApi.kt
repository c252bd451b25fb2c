/*
 * Parcelable page of results with a next-page token and status; results is a set, so equal entries
 * are kept once.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GooglePlaceApi(var next_page_token: String? = null,
                          var results: MutableSet<Result?>? = mutableSetOf(),
                          var status: String? = ""
) : Parcelable
