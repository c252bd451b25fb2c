/*
 * Makes a restaurant name and a nullable list of nullable buddy items Parcelable. The list is
 * written as a presence flag, a size, then a flag for each item, and the constructor consumes
 * exactly that sequence.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class Checkin_Data(

	var restaurant_name: String? = "",

	var checked_in_buddies: List<CheckInBuddiesListItem?>? = listOf()
) : Parcelable {
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		if (parcel.readInt() != 0) {
			// List(n) runs its lambda n times in order, so each flag is read right after the
			// previous item's fields. For example, size 2 with flags 1 and 0 gives [item, null].
			List(parcel.readInt()) {
				if (parcel.readInt() != 0) CheckInBuddiesListItem.CREATOR.createFromParcel(parcel) else null
			}
		} else null
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(restaurant_name)
		// Presence flag, then size, then each item behind its own presence flag
		val buddies = checked_in_buddies
		if (buddies != null) {
			parcel.writeInt(1)
			parcel.writeInt(buddies.size)
			for (item in buddies) {
				if (item != null) {
					parcel.writeInt(1)
					// Items are written inline without a class name, so the reader calls CREATOR
					// directly rather than readParcelable.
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

	companion object CREATOR : Parcelable.Creator<Checkin_Data> {
		override fun createFromParcel(parcel: Parcel): Checkin_Data {
			return Checkin_Data(parcel)
		}

		override fun newArray(size: Int): Array<Checkin_Data?> {
			return arrayOfNulls(size)
		}
	}
}
