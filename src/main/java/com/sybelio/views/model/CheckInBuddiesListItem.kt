/*
 * Holds a buddy's name, image and id as three strings. They are written and read in the same
 * order, and writeString/readString carry nulls themselves, so no presence flags are used.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class CheckInBuddiesListItem(
    var user_name: String? = "",
    var user_image: String? = "",
    var user_id: String? = ""
): Parcelable
{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    // This order must match the constructor's reads.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_name)
        parcel.writeString(user_image)
        parcel.writeString(user_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckInBuddiesListItem> {
        override fun createFromParcel(parcel: Parcel): CheckInBuddiesListItem {
            return CheckInBuddiesListItem(parcel)
        }

        override fun newArray(size: Int): Array<CheckInBuddiesListItem?> {
            return arrayOfNulls(size)
        }
    }
}
