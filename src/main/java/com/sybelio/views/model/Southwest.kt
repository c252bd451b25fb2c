/*
 * Carries a latitude and longitude through a Parcel between Android components. writeToParcel and
 * CREATOR must keep the same layout, lat before lng, or each side reads the other's value.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class Southwest(var lat: Double? = 0.0,
                     var lng: Double? = 0.0) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Each value is written as a presence flag, then the double only when non-null.
        lat?.let { writeInt(1); writeDouble(it) } ?: writeInt(0)
        lng?.let { writeInt(1); writeDouble(it) } ?: writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<Southwest> {
        override fun createFromParcel(parcel: Parcel): Southwest {
            // Reads in writeToParcel's order. A zero flag yields null without reading a double, so
            // a null coordinate comes back null rather than 0.0.
            return Southwest(parcel.readInt().takeIf { it != 0 }?.run { parcel.readDouble() },
                    parcel.readInt().takeIf { it != 0 }?.run { parcel.readDouble() })
        }

        override fun newArray(size: Int): Array<Southwest?> {
            return arrayOfNulls(size)
        }
    }
}
