/*
 * Holds one nullable open-now flag and writes it to a Parcel as a presence int followed by the
 * boolean stored as one or zero.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class OpeningHours(var open_now:Boolean? = false) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // For example, true writes 1 then 1, false writes 1 then 0, and null writes only 0, which
        // createFromParcel reads back as null.
        open_now?.let {  writeInt(1);writeInt(if(it)1 else 0)} ?: writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<OpeningHours> {
        override fun createFromParcel(parcel: Parcel): OpeningHours {
            return OpeningHours(parcel.readInt().takeIf { it != 0 }
                    ?.run { parcel.readInt() !=0})
        }

        override fun newArray(size: Int): Array<OpeningHours?> {
            return arrayOfNulls(size)
        }
    }
}
