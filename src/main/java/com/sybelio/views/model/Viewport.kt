/*
 * Holds a northeast and southwest corner pair and moves it through an Android Parcel.
 * writeToParcel writes northeast's flag and body, then southwest's. createFromParcel reads them
 * back in that same order. The stream stays aligned only if each corner's own creator reads
 * exactly what its writeToParcel wrote.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class Viewport(
    var northeast: Northeast? =Northeast(),
    var southwest: Southwest?= Southwest()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nested value is preceded by a presence flag (1 = present, 0 = null)
        val northeast = this.northeast
        if (northeast != null) {
            parcel.writeInt(1)
            northeast.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val southwest = this.southwest
        if (southwest != null) {
            parcel.writeInt(1)
            southwest.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Viewport> {
        override fun createFromParcel(parcel: Parcel): Viewport {
            // Kotlin evaluates constructor arguments left to right, so the northeast flag and body
            // are read before the southwest flag; a null corner uses up only its single 0.
            return Viewport(
                if (parcel.readInt() != 0) Northeast.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Southwest.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<Viewport?> {
            return arrayOfNulls(size)
        }
    }
}
