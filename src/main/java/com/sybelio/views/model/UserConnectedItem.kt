/*
 * Holds a connected user's id, name, phone number and profile image as an Android Parcelable so it
 * can travel in intents and bundles. The Parcel constructor must read in the exact order
 * writeToParcel writes: id flag, optional id, then the three strings.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class UserConnectedItem(
    var id: Int? = 0,
    var name: String? = "",
    var phone_no: String? = "",
    var profile_img: String? = ""
) : Parcelable {
    /**
     * A flag of 0 gives a null id without consuming another int; otherwise the next int is the id.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether the nullable id follows
        val id = this.id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(phone_no)
        parcel.writeString(profile_img)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this creator by the name CREATOR to rebuild single items and arrays.
     */
    companion object CREATOR : Parcelable.Creator<UserConnectedItem> {
        override fun createFromParcel(parcel: Parcel): UserConnectedItem {
            return UserConnectedItem(parcel)
        }

        override fun newArray(size: Int): Array<UserConnectedItem?> {
            return arrayOfNulls(size)
        }
    }
}
