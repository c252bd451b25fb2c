/*
 * Holds a nullable latitude and longitude and writes them to an Android Parcel and back. Each
 * value is stored as a presence flag followed by the double.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class Northeast(var lat: Double? = 0.0,
                     var lng: Double? = 0.0) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        lat?.let { writeInt(1); writeDouble(it) } ?: writeInt(0)
        lng?.let { writeInt(1); writeDouble(it) } ?: writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<Northeast> {
        override fun createFromParcel(parcel: Parcel): Northeast {
            // Reads must follow the write order, lat first and then lng; a zero flag yields null
            // and no double is read.
            return Northeast(parcel.readInt().takeIf { it != 0 }?.run { parcel.readDouble() },
                    parcel.readInt().takeIf { it != 0 }?.run { parcel.readDouble() })
        }

        override fun newArray(size: Int): Array<Northeast?> {
            return arrayOfNulls(size)
        }
    }
}
