/*
 * Carries a photo's height, width, reference string and attribution list, and parcels them field
 * by field in declaration order. Nullable height and width each take a flag int before the value.
 * The string list uses writeStringList and createStringArrayList, which pair with each other, and
 * a null list reads back as null.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class Photo(

    var height: Int?=0,
    var html_attributions: List<String?>?= emptyList(),
    var photo_reference: String?="",
    var width: Int?=0)
    : Parcelable {
    // Nullable ints are stored as a presence flag followed by the value.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.createStringArrayList(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val height = this.height
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height)
        } else {
            parcel.writeInt(0)
        }
        // The attribution list must sit between height and the reference string on both sides, or
        // every later read shifts.
        parcel.writeStringList(html_attributions)
        parcel.writeString(photo_reference)
        val width = this.width
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeInt(width)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo {
            return Photo(parcel)
        }

        override fun newArray(size: Int): Array<Photo?> {
            return arrayOfNulls(size)
        }
    }

}
