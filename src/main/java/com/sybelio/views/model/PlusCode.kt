/*
 * Holds a pair of plus code strings and parcels them as two strings, compound_code first, in the
 * same order the parcel constructor reads them back.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class PlusCode(
    var compound_code: String? = "",
    var global_code: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Swapping these writes would silently swap the two codes when the object is rebuilt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(compound_code)
        parcel.writeString(global_code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlusCode> {
        override fun createFromParcel(parcel: Parcel): PlusCode {
            return PlusCode(parcel)
        }

        override fun newArray(size: Int): Array<PlusCode?> {
            return arrayOfNulls(size)
        }
    }
}
