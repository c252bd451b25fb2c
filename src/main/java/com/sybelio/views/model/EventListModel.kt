/*
 * Carries one event entry and flattens it into an Android Parcel so it can pass between
 * components. writeToParcel and CREATOR.createFromParcel must handle the same fields in the same
 * order, because a Parcel stores no field names. Nullable numbers and booleans go out as a
 * presence int followed by the value. Strings and the image list rely on the Parcel's own null
 * handling. The shop object is written inline by its own writeToParcel and read back by its own
 * CREATOR.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class EventListModel(
        val is_title_show: Boolean? = false,
        var date: String? = "",
        var beer_shop: EventBearShopModel? = EventBearShopModel(),
        var users_checkin: Int? = 0,
        var rating: Float? = 0f,
        var checkout_images: List<String>? = emptyList(),
        var event_owner: Boolean? = false,
        var event_id: Int? = 0,
        var is_favourite: Boolean? = false,
        var message: String? = ""
):Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Booleans are stored as ints: true gives the pair 1,1, false gives 1,0, and null
                // gives a single 0, so a null field takes one int instead of two.
                if (is_title_show!=null){
                        parcel.writeInt(1)
                        parcel.writeInt(if (is_title_show!!) 1 else 0)
                }else{
                        parcel.writeInt(0)
                }

                // No presence flag here, because writeString records a null itself and readString
                // returns it.
                parcel.writeString(date)

                // The shop's fields follow inline, so its CREATOR must consume exactly what its
                // writeToParcel emits, or every later field is misread.
                if (beer_shop!=null){
                        parcel.writeInt(1)
                        beer_shop?.writeToParcel(parcel,0)
                }else{
                        parcel.writeInt(0)
                }

                if (users_checkin!=null){
                        parcel.writeInt(1)
                        parcel.writeInt(users_checkin!!)
                }else{
                        parcel.writeInt(0)
                }

                if (rating!=null){
                        parcel.writeInt(1)
                        parcel.writeFloat(rating!!)
                }else{
                        parcel.writeInt(0)
                }

                // writeStringList keeps a null list as null for createStringArrayList, and an
                // empty list comes back empty.
                parcel.writeStringList(checkout_images)

                if (event_owner!=null){
                        parcel.writeInt(1)
                        parcel.writeInt(if (event_owner!!) 1 else 0)
                }else{
                        parcel.writeInt(0)
                }

                if (event_id!=null){
                        parcel.writeInt(1)
                        parcel.writeInt(event_id!!)
                }else{
                        parcel.writeInt(0)
                }

                if (is_favourite!=null){
                        parcel.writeInt(1)
                        parcel.writeInt(if (is_favourite!!) 1 else 0)
                }else{
                        parcel.writeInt(0)
                }

                parcel.writeString(message)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android's Parcelable contract looks up a static field named CREATOR, which this
         * companion object supplies.
         */
        companion object CREATOR : Parcelable.Creator<EventListModel> {
                /**
                 * Kotlin evaluates these arguments left to right in constructor order, and that is
                 * what keeps each read aligned with the write sequence.
                 */
                override fun createFromParcel(parcel: Parcel): EventListModel {
                        // each nullable value is preceded by a presence flag (0 = null)
                        return EventListModel(
                                if (parcel.readInt()==0)null else parcel.readInt()!=0,
                                parcel.readString(),
                                if (parcel.readInt()==0)null else EventBearShopModel.CREATOR.createFromParcel(parcel),
                                if (parcel.readInt()==0)null else parcel.readInt(),
                                if (parcel.readInt()==0)null else parcel.readFloat(),
                                parcel.createStringArrayList(),
                                if (parcel.readInt()==0)null else parcel.readInt()!=0,
                                if (parcel.readInt()==0)null else parcel.readInt(),
                                if (parcel.readInt()==0)null else parcel.readInt()!=0,
                                parcel.readString()
                        )
                }

                override fun newArray(size: Int): Array<EventListModel?> {
                        return arrayOfNulls(size)
                }
        }
}
