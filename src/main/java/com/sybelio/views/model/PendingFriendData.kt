/*
 * Holds one pending friend entry and lets Android pass it between components as a Parcelable. The
 * parcel has no field names, so the parcel constructor and writeToParcel must handle the eleven
 * fields in the same order. CREATOR rebuilds instances through the parcel constructor. Each
 * nullable boolean is written as a flag int and then a value int, so a null value stays null after
 * the round trip.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class PendingFriendData(

    var id: String? = "",
    var friend_name: String? = "",
    var friend_number: String? = "",
    var friend_phone_visible: Boolean? = false,
    var status: String? = "",
    var sender: Boolean? = false,
    var friend_profile_img: String? = "",
    var friend_city: String? = "",
    var friend_state: String? = "",
    var updated_at: String? = "",
    var friend_email: String? = ""

    ): Parcelable {
    /**
     * Falls back to friend_number when friend_name is null or empty, so a name of "" with number
     * "12345" yields "12345"; the result is still null if both are unset.
     */
    val name:String? get(){
        if (TextUtils.isEmpty(friend_name)){
            return friend_number
        }
        return friend_name
    }

    // Nullable booleans are stored as a presence flag followed by the value.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(friend_name)
        parcel.writeString(friend_number)
        // Copying the mutable property to a local lets the compiler smart-cast it to a non-null
        // Boolean inside the branch.
        val friend_phone_visible = this.friend_phone_visible
        if (friend_phone_visible != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (friend_phone_visible) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // status is a plain string here and needs no flag, unlike the booleans around it.
        parcel.writeString(status)
        val sender = this.sender
        if (sender != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (sender) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(friend_profile_img)
        parcel.writeString(friend_city)
        parcel.writeString(friend_state)
        parcel.writeString(updated_at)
        parcel.writeString(friend_email)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PendingFriendData> {
        override fun createFromParcel(parcel: Parcel): PendingFriendData {
            return PendingFriendData(parcel)
        }

        override fun newArray(size: Int): Array<PendingFriendData?> {
            return arrayOfNulls(size)
        }
    }

}
