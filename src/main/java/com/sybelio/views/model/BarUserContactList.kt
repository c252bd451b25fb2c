/*
 * Makes the status/message/data response parcelable by hand. writeToParcel writes a 1 or 0 flag
 * before the nullable status and data, and CREATOR reads the fields back in the same order, so
 * both sides must change together.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class BarUserContactList(
    var status: Int? = 0,
    var message: String? = "",
    var data: Data? = Data()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A status of 5 is written as 1 then 5; a null status is written as a lone 0.
        status?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(message)
        data?.let {
            parcel.writeInt(1)
            parcel.writeParcelable(it, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<BarUserContactList> {
        override fun createFromParcel(parcel: Parcel): BarUserContactList {
            return BarUserContactList(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readParcelable<Data>(Data::class.java.classLoader) else null
            )
        }

        override fun newArray(size: Int): Array<BarUserContactList?> {
            return arrayOfNulls(size)
        }
    }
}
