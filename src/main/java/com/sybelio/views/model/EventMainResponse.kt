/*
 * Holds a status, a message and a list of event entries, and moves them through an Android Parcel.
 * The list is written as a count followed by each entry's own parcel data. createFromParcel reads
 * that count back and rebuilds the same number of entries in order.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class EventMainResponse(
        val status: Int = 0,
        val message: String? = "",
        val data: List<EventDataResponse> = ArrayList()
): Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(status)
                parcel.writeString(message)
                // The size goes first so the reader knows how many entries follow, since the
                // entries carry no separator.
                parcel.writeInt(data.size)
                data.forEach {
                        it.writeToParcel(parcel,0)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<EventMainResponse> {
                override fun createFromParcel(parcel: Parcel): EventMainResponse {
                        val status = parcel.readInt()
                        val message = parcel.readString()
                        var size = parcel.readInt()
                        val list = ArrayList<EventDataResponse>(size)

                        // Counts down from the stored size, so a size of 2 reads two entries and
                        // stops at 0, and a size of 0 reads none.
                        while (size != 0){
                                list.add(EventDataResponse.CREATOR.createFromParcel(parcel))
                                size--
                        }
                        return EventMainResponse(status,message,list)
                }

                override fun newArray(size: Int): Array<EventMainResponse?> {
                        return arrayOfNulls(size)
                }
        }
}
