/*
 * Holds a place record and flattens it to and from an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Nullable id, geometry, plus_code and types each carry a leading 1/0 presence
 * flag.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class EventBearShopModel(val formatted_address: String = "",
                               var id: Int? = 0,
                              var geometry: Geometry? = Geometry(),
                              var icon: String? = "",
                              var google_id: String? = "",
                              var name: String? = "",
                              var place_id: String? = "",
                              var plus_code: PlusCode? = PlusCode(),
                              var photos: List<Photo?> = emptyList(),
                              var reference: String? = "",
                              var scope: String? = "",
                              var types: List<Types?>? = emptyList(),
                              var vicinity: String? = "") :
    Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(source: Parcel) : this(
        source.readString()!!,
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0) source.readParcelable<Geometry>(Geometry::class.java.classLoader) else null,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) PlusCode.CREATOR.createFromParcel(source) else null,
        source.createTypedArrayList(Photo.CREATOR)!!,
        source.readString(),
        source.readString(),
        if (source.readInt() != 0) source.createTypedArrayList(Types.CREATOR) else null,
        source.readString()
    )

    override fun describeContents() = 0

    /**
     * Each write must mirror the constructor's read at the same position, because reordering one
     * side shifts every later value. For example, a null id writes only 0, so the reader sees the
     * flag 0, skips the second readInt and passes null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(formatted_address)
        val shopId = id
        if (shopId != null) {
            writeInt(1)
            writeInt(shopId)
        } else {
            writeInt(0)
        }
        val shopGeometry = geometry
        if (shopGeometry != null) {
            writeInt(1)
            // writeParcelable also records Geometry's class name, which is why the reader needs
            // readParcelable with a class loader.
            writeParcelable(shopGeometry, 0)
        } else {
            writeInt(0)
        }
        writeString(icon)
        writeString(google_id)
        writeString(name)
        writeString(place_id)
        val shopPlusCode = plus_code
        if (shopPlusCode != null) {
            writeInt(1)
            // Written inline without a class name, matching PlusCode.CREATOR.createFromParcel on
            // the read side.
            shopPlusCode.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
        // No flag here since photos is non-nullable; writeTypedList writes a count then each
        // element, which createTypedArrayList rebuilds, so the reader's !! holds.
        writeTypedList(photos)
        writeString(reference)
        writeString(scope)
        val shopTypes = types
        if (shopTypes != null) {
            writeInt(1)
            writeTypedList(shopTypes)
        } else {
            writeInt(0)
        }
        writeString(vicinity)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventBearShopModel> = object : Parcelable.Creator<EventBearShopModel> {
            override fun createFromParcel(source: Parcel): EventBearShopModel = EventBearShopModel(source)
            override fun newArray(size: Int): Array<EventBearShopModel?> = arrayOfNulls(size)
        }
    }
}
