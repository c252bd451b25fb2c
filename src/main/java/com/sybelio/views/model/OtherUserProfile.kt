/*
 * Wraps a status code and message around one OtherUserData payload, which defaults to an empty
 * instance rather than null.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OtherUserProfile(
    var status: Int? = 0,
    var message:String?="",
    var data: OtherUserData?= OtherUserData()
) : Parcelable
