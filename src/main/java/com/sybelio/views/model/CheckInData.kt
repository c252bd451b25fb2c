/*
 * Pairs a beer id with its name; no Parcel support.
 */
package com.sybelio.views.model

data class CheckInData(
    var beer_id: Int? = 0,
    var beer_name: String? = "",
)
{
}
