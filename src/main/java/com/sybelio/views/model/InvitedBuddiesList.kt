/*
 * Wraps a status code, a message and a nullable list of nullable InvitedBuddiesData for
 * parcelling. The layout is the status flag and value, then the message, then a list flag, the
 * size, and for each entry a flag followed by that entry's own fields. Each entry is written and
 * read through InvitedBuddiesData's own parcel methods. createFromParcel walks the same layout in
 * the same order.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class InvitedBuddiesList(
    var status: Int? = 0,
    var message: String? = "",
    var data: List<InvitedBuddiesData?>? = listOf(),
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        val status = this.status
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(message)
        val data = this.data
        if (data != null) {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for (item in data) {
                // Each entry gets its own flag so null entries survive the round trip. For
                // example, [a, null] is written as 1, 2, 1, a's fields, 0.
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

    companion object CREATOR : Parcelable.Creator<InvitedBuddiesList> {
        override fun createFromParcel(parcel: Parcel): InvitedBuddiesList {
            val status = if (parcel.readInt() != 0) parcel.readInt() else null
            val message = parcel.readString()
            var data: ArrayList<InvitedBuddiesData?>? = null
            // A flag of 0 leaves data null rather than the empty-list default, so a null list
            // reads back as null.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<InvitedBuddiesData?>(size)
                for (index in 0 until size) {
                    // createFromParcel consumes exactly the fields the entry wrote, which leaves
                    // the parcel at the next entry's flag.
                    list.add(if (parcel.readInt() != 0) InvitedBuddiesData.createFromParcel(parcel) else null)
                }
                data = list
            }
            return InvitedBuddiesList(status, message, data)
        }

        override fun newArray(size: Int): Array<InvitedBuddiesList?> {
            return arrayOfNulls(size)
        }
    }
}
