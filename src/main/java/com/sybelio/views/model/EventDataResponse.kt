/*
 * Wraps a date string and its list of events, and flattens them to an Android Parcel as the date,
 * then an event count, then each EventListModel written inline.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class EventDataResponse(
    val date: String = "",
    val events: List<EventListModel> = mutableListOf()
) :
    Parcelable {
    constructor(source: Parcel) : this(
        source.readString()!!,
        List(source.readInt()) { EventListModel.CREATOR.createFromParcel(source) }
    )

    override fun describeContents() = 0

    /**
     * The count written before the events lets the constructor's List(size) call build exactly
     * that many entries; an empty list writes 0 and reads back empty.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(date)
        writeInt(events.size)
        for (event in events) {
            event.writeToParcel(this, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventDataResponse> =
            object : Parcelable.Creator<EventDataResponse> {
                override fun createFromParcel(source: Parcel): EventDataResponse =
                    EventDataResponse(source)

                override fun newArray(size: Int): Array<EventDataResponse?> = arrayOfNulls(size)
            }
    }
}
