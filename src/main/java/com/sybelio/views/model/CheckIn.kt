/*
 * Carries a check-in flag and a beer id through a Parcel. Each value is written after a 1/0
 * presence flag, so nulls survive the round trip.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class CheckIn(
    var checkin: Boolean? = false,
    var beer_id: Int? = 0
): Parcelable
{
    // For example, checkin true with beer_id 7 is read as 1, 1, 1, 7, while a null checkin
    // consumes only a single 0.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        checkin?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run { parcel.writeInt(0) }
        beer_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckIn> {
        override fun createFromParcel(parcel: Parcel): CheckIn {
            return CheckIn(parcel)
        }

        override fun newArray(size: Int): Array<CheckIn?> {
            return arrayOfNulls(size)
        }
    }
}
