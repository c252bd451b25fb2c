/*
 * Holds a beer shop's details and converts them to and from an Android Parcel. The secondary
 * constructor reads values in exactly the order writeToParcel writes them. Each nullable
 * non-string field is preceded by a 1/0 presence flag, and each list is preceded by its size.
 * CREATOR is what Android calls to rebuild instances.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable

data class Beershopdetail(
    var beer_shop_id: Int? = 0,
    var total_users_checkin: Int? = 0,
    var beer_shop_name: String? = "",
    var beer_shop_google_id: String? = "",
    var user_check_in: Boolean? = false,
    var rating: Float? = 0.0f,
    var checkout_images: ArrayList<String>? = arrayListOf(),
    var favorite: Boolean?= false,
    var user_contact_list: List<UserConnectedItem?>? = emptyList()
): Parcelable
{
    // Each readInt() == 0 test consumes the presence flag before the value is read. For example,
    // beer_shop_id 5 arrives as 1, 5, while null arrives as just 0. Booleans arrive as an int,
    // where nonzero means true.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        if (parcel.readInt() == 0) null else arrayListOf<String>().apply {
            // The count is read once, when the range is built, and that many strings follow it.
            for (i in 0 until parcel.readInt())
                add(parcel.readString()!!)
        },
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else arrayListOf<UserConnectedItem?>().apply {
            for (i in 0 until parcel.readInt())
                // Every element has its own flag. A non-null contact is rebuilt by
                // UserConnectedItem's CREATOR, which must consume exactly what its writeToParcel
                // produced.
                add(if (parcel.readInt() == 0) null else UserConnectedItem.CREATOR.createFromParcel(parcel))
        }
    )
    // The write order must match the constructor's read order. Moving one field shifts every later
    // read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        beer_shop_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        total_users_checkin?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        parcel.writeString(beer_shop_name)
        parcel.writeString(beer_shop_google_id)
        user_check_in?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run { parcel.writeInt(0) }
        rating?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        // For example, the list ["a", "b"] is written as 1, 2, "a", "b".
        checkout_images?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                parcel.writeString(it)
            }
        } ?: kotlin.run { parcel.writeInt(0) }
        favorite?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run { parcel.writeInt(0) }
        user_contact_list?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Null elements are written as a lone 0, so the list keeps its length and positions.
            it.forEach { item ->
                item?.let { item ->
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } ?: kotlin.run { parcel.writeInt(0) }
            }
        } ?: kotlin.run { parcel.writeInt(0) }
    }
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Beershopdetail>
    {
        override fun createFromParcel(parcel: Parcel): Beershopdetail = Beershopdetail(parcel)
        override fun newArray(size: Int): Array<Beershopdetail?> = arrayOfNulls(size)
    }
}
