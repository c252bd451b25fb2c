/*
 * Carries one optional integer id and makes it Parcelable. The id is written as a flag followed by
 * the value, and the Parcel constructor reads the same sequence back.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class CheckOut(

	var beer_id: Int? = 0
) : Parcelable {
	/**
	 * The flag is read first, and a 0 yields null without reading a second int.
	 */
	constructor(parcel: Parcel) : this(
		if (parcel.readInt() != 0) parcel.readInt() else null
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// A leading 1 marks a present id, a lone 0 marks null
		val beerId = beer_id
		if (beerId != null) {
			parcel.writeInt(1)
			parcel.writeInt(beerId)
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<CheckOut> {
		override fun createFromParcel(parcel: Parcel): CheckOut {
			return CheckOut(parcel)
		}

		override fun newArray(size: Int): Array<CheckOut?> {
			return arrayOfNulls(size)
		}
	}
}
