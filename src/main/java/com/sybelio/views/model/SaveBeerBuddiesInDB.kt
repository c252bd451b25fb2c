/*
 * Pairs a required category and location with place data that defaults to a new GooglePlaceApi.
 */
package com.sybelio.views.model

data class SaveBeerBuddiesInDB(
    val category: String,
   val location: Location_SaveBeer,
   val data: GooglePlaceApi?= GooglePlaceApi()
)
