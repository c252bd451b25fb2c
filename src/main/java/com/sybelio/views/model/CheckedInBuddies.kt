/*
 * Makes a status, a message and a nested DataCheckIn object Parcelable. writeToParcel and the
 * Parcel constructor must agree on the order: flagged status, then the string, then the flagged
 * nested object.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class CheckedInBuddies(

	var status: Int? = 0,

	var message: String? = "",

	var data: DataCheckIn? = DataCheckIn()
) :Parcelable {
	/**
	 * A null status or data is encoded as a lone 0, so the value read is skipped. The message
	 * needs no flag because readString and writeString carry null themselves.
	 */
	constructor(parcel: Parcel) : this(
		if (parcel.readInt() != 0) parcel.readInt() else null,
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readParcelable<DataCheckIn>(DataCheckIn::class.java.classLoader) else null
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val currentStatus = status
		if (currentStatus != null) {
			parcel.writeInt(1)
			parcel.writeInt(currentStatus)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(message)
		val currentData = data
		if (currentData != null) {
			parcel.writeInt(1)
			// The nested object is written with its class name, so its reader must use
			// readParcelable.
			parcel.writeParcelable(currentData, 0)
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Android looks up the companion named CREATOR to rebuild single instances and arrays from a
	 * Parcel.
	 */
	companion object CREATOR : Parcelable.Creator<CheckedInBuddies> {
		override fun createFromParcel(parcel: Parcel): CheckedInBuddies {
			return CheckedInBuddies(parcel)
		}

		override fun newArray(size: Int): Array<CheckedInBuddies?> {
			return arrayOfNulls(size)
		}
	}
}
