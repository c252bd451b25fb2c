/*
 * Holds one invited contact's id, name, image, phone number, acceptance value and comment count,
 * and lets Android move it through a Parcel. writeToParcel writes the fields in declaration order
 * and CREATOR.createFromParcel reads them back in that same order. The two must be changed
 * together, because a Parcel has no field names and any mismatch shifts every later read.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class InvitedBuddiesData(
    var id: Int? = 0,
    var name: String?="",
    var profile_img: String?="",
    var phone_no: String?="",
    var is_accepted: Int? = 0,
    var comment_count: String? = ""

):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable ints are written as a presence flag followed by the value
        val id = this.id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        // Strings need no presence flag because writeString and readString carry null themselves.
        parcel.writeString(name)
        parcel.writeString(profile_img)
        parcel.writeString(phone_no)
        val is_accepted = this.is_accepted
        if (is_accepted != null) {
            parcel.writeInt(1)
            parcel.writeInt(is_accepted)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(comment_count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvitedBuddiesData> {
        override fun createFromParcel(parcel: Parcel): InvitedBuddiesData {
            // Arguments follow constructor order, each int reading its flag first. For example, id
            // = null was written as 0 alone, so readInt returns 0 and id becomes null; id = 5 was
            // written as 1, 5.
            return InvitedBuddiesData(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InvitedBuddiesData?> {
            return arrayOfNulls(size)
        }
    }
}
