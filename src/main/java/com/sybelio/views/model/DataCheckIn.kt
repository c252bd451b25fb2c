/*
 * Parcelable holder for a nullable list of possibly-null Checkin_Data items, defaulting to an
 * empty list.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DataCheckIn(
    var checkin_data: List<Checkin_Data?>? = listOf()
) : Parcelable
