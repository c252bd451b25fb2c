/*
 * Carries a user profile's text fields, three visibility switches and a state string through an
 * Android Parcel. writeToParcel writes eight strings, then three flagged booleans, then state.
 * createFromParcel reads them back in that exact sequence as positional constructor arguments, so
 * adding, removing or reordering a field means changing both methods together. The defaults (""
 * for strings, true for visibility) apply only when the class is built directly; a null that was
 * parceled comes back as null.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class profileData(var id: String?="", var name : String?="", var email : String?="",
                       var phone_no : String?="", var gender: String?="",
                       var dob: String? = "", var profile_img: String?="",
                       var city : String? = "", var email_visible : Boolean?=true,
                       var phone_no_visible : Boolean? = true, var dob_visible : Boolean? = true,var state:String?="") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone_no)
        parcel.writeString(gender)
        parcel.writeString(dob)
        parcel.writeString(profile_img)
        parcel.writeString(city)
        // Nullable booleans are written as a presence flag followed by the value
        val emailVisible = email_visible
        // For example, true writes 1 then 1 and false writes 1 then 0, while null writes only 0.
        if (emailVisible != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (emailVisible) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val phoneNoVisible = phone_no_visible
        if (phoneNoVisible != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (phoneNoVisible) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val dobVisible = dob_visible
        if (dobVisible != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (dobVisible) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // state is the last constructor parameter and is written last, after the booleans; the
        // final readString in createFromParcel relies on this position.
        parcel.writeString(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<profileData> {
        override fun createFromParcel(parcel: Parcel): profileData {
            // Each readX call consumes the next value in the Parcel. On each boolean line the
            // outer readInt is the presence flag and the inner readInt is the value.
            return profileData(
                parcel.readString(),
                    parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<profileData?> {
            return arrayOfNulls(size)
        }
    }

}
