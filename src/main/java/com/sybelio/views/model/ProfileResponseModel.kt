/*
 * Parcelable holder for a nullable status code, message and profileData payload; writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileResponseModel(
    var status: Int? = 0,
    var message: String? = "",
    var data: profileData? = profileData()
) : Parcelable {
    // Nullable fields are preceded by a 1/0 presence marker
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) profileData.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    /**
     * Writes, in order: status marker, optional status, message, data marker, optional nested
     * data; for example status 200, message "ok", null data gives ints 1 and 200, the string, then
     * 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var property into a local lets Kotlin smart-cast it to non-null.
        val status = status
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(message)
        val data = data
        if (data != null) {
            parcel.writeInt(1)
            // The nested object writes its own fields inline, where profileData.CREATOR in the
            // constructor reads them back.
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ProfileResponseModel> {
        override fun createFromParcel(parcel: Parcel): ProfileResponseModel {
            return ProfileResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ProfileResponseModel?> {
            return arrayOfNulls(size)
        }
    }


}
