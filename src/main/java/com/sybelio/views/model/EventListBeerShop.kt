/*
 * Holds one place record for an event list entry; every field has a default, so the no-argument
 * constructor also builds fresh nested Geometry and PlusCode values.
 */
package com.sybelio.views.model

/**
 * Only photos is non-nullable; the other fields accept null despite their empty defaults.
 */
data class EventListBeerShop(
    var id: Int? = 0,
    var geometry: Geometry? = Geometry(),
    var icon: String? = "",
    var google_id: String? = "",
    var name: String? = "",
    var place_id: String? = "",
    var plus_code: PlusCode? = PlusCode(),
    var photos: List<Photo> = listOf(),
    var reference: String? = "",
    var scope: String? = "",
    var types: List<Type>? = listOf(),
    var vicinity: String? = ""
)
