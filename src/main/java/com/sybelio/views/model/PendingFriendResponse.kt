/*
 * Wraps a status code, a message and a list of pending friend entries so they can travel as one
 * Parcelable. writeToParcel and the parcel constructor mirror each other: first a flagged status,
 * then the message, then a flagged list whose items are written inline, each with its own flag, so
 * null items keep their positions. On reading, each present item is handed to PendingFriendData's
 * CREATOR, which consumes exactly the fields that item's writeToParcel wrote.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class PendingFriendResponse(

    var status: Int? = 0,
    var message: String? = "",
    var data: List<PendingFriendData?>? = arrayListOf()
) : Parcelable {
    // The list is stored as a presence flag and size, then each item with its own presence flag.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            // For a list of a and null the parcel holds 1, 2, 1, a's fields, 0, and this loop
            // reads it back as a list of a followed by null.
            val list = ArrayList<PendingFriendData?>(size)
            repeat(size) {
                list.add(if (parcel.readInt() != 0) PendingFriendData.CREATOR.createFromParcel(parcel) else null)
            }
            list
        } else {
            null
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val status = this.status
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(message)
        val data = this.data
        // A null list writes only a single 0, which the reader turns back into null rather than an
        // empty list.
        if (data != null) {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for (item in data) {
                if (item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PendingFriendResponse> {
        override fun createFromParcel(parcel: Parcel): PendingFriendResponse {
            return PendingFriendResponse(parcel)
        }

        override fun newArray(size: Int): Array<PendingFriendResponse?> {
            return arrayOfNulls(size)
        }
    }

}
