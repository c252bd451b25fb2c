/*
 * Describes one place result whose fields are all nullable but default to empty, zero or freshly
 * built values.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Result(
    var geometry: Geometry?=Geometry(),
    var icon: String?="",
    var id: String?="",
    var formatted_address: String?="",
    var name: String?="",
    var photos: List<Photo?>?= emptyList(),
    var place_id: String?="",
    var plus_code: PlusCode?=PlusCode(),
    var rating: Double?=0.0,
    var reference: String?="",
    var scope: String?="",
    var types: List<String>?= emptyList(),
    var vicinity: String?="",
    var opening_hours: OpeningHours?=OpeningHours(),
    var price_level: Int?=0
): Parcelable
