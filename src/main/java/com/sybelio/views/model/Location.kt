/*
 * Holds a latitude and longitude as nullable doubles and parcels them. Each coordinate is written
 * as a presence flag followed by its value when present, lat before lng. CREATOR reads the two
 * back in that order.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class Location
    (
    var lat: Double? = 0.0,
    var lng: Double? = 0.0

)
    : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable doubles are written as a presence flag followed by the value
        val lat = this.lat
        if (lat != null) {
            parcel.writeInt(1)
            parcel.writeDouble(lat)
        } else {
            parcel.writeInt(0)
        }
        val lng = this.lng
        if (lng != null) {
            parcel.writeInt(1)
            parcel.writeDouble(lng)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            // For example, lat = null and lng = 2.5 are written as 0, 1, 2.5 and read back as
            // Location(null, 2.5), not the 0.0 default.
            return Location(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null
            )
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
