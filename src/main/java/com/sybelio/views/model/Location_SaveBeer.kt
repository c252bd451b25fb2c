/*
 * A non-null latitude and longitude pair, with no Parcelable support.
 */
package com.sybelio.views.model

data class Location_SaveBeer(
    val lat: Double,
    val lng: Double
)
