/*
 * Holds a contact's id, name, number, profile, message and email, plus a selection flag, as an
 * Android Parcelable. writeToParcel and the Parcel constructor must agree on field order, and a
 * nullable id is written as a presence flag followed by the long only when present.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class UserContactInfo(
    var id: Long? = -1,
    var name: String = "",
    var number: String? = "",
    var profile: String? = "",
    var isSelected: Boolean = false,
    var message: String? = "",
    var email: String? = ""
) : Parcelable {
    /**
     * The non-null name is always written as a string, so the non-null assertion holds for parcels
     * made by writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it != 0) parcel.readLong() else null },
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The default id is -1, not null, so it writes flag 1 then -1L; only a null id writes 0
        // with no long after it.
        parcel.writeInt(this.id?.let { 1 } ?: 0)
        this.id?.let { parcel.writeLong(it) }
        parcel.writeString(name)
        parcel.writeString(number)
        parcel.writeString(profile)
        // The selection flag is stored as int 1 or 0, and the constructor reads any non-zero int
        // as true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(message)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserContactInfo> {
        override fun createFromParcel(parcel: Parcel): UserContactInfo {
            return UserContactInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserContactInfo?> {
            return arrayOfNulls(size)
        }
    }
}
