/*
 * Bundles a pending friend response and an invited buddies list into one Parcelable. Both nested
 * objects are written one after the other into the same parcel with no separator, so reading must
 * use each type's own creator in the same order.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class UserDataList(
    var pendingFriendResponse: PendingFriendResponse = PendingFriendResponse(),
    var invitedBuddiesList: InvitedBuddiesList = InvitedBuddiesList()
) : Parcelable {
    /**
     * The pending friend response is rebuilt first, then the invited buddies list, matching the
     * write order below.
     */
    constructor(parcel: Parcel) : this(
        PendingFriendResponse.CREATOR.createFromParcel(parcel),
        InvitedBuddiesList.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        pendingFriendResponse.writeToParcel(parcel, 0)
        invitedBuddiesList.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDataList> {
        override fun createFromParcel(parcel: Parcel): UserDataList {
            return UserDataList(parcel)
        }

        override fun newArray(size: Int): Array<UserDataList?> {
            return arrayOfNulls(size)
        }
    }
}
