/*
 * Parcelable status, message and GooglePlaceApi payload, so it can travel in Intents or Bundles.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FindBeerBuddiesInDB(
    var status: Int? = 0,
    var message: String? = "",
    var data: GooglePlaceApi? = GooglePlaceApi()
): Parcelable
