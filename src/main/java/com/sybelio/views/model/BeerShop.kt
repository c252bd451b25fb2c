/*
 * Holds one place result with Kotlin defaults for every field, so BeerShop() gets empty strings,
 * empty lists and default Geometry and PlusCode objects.
 */
package com.sybelio.views.model

data class BeerShop(
    var id: String? = "",
    var geometry: Geometry? = Geometry(),
    var icon: String? = "",
    var google_id: String? = "",
    var name: String? = "",
    var place_id: String? = "",
    var plus_code: PlusCode? = PlusCode(),
    var photos: List<Photo>? = listOf(),
    var reference: String? = "",
    var scope: String? = "",
    var types: List<Type>? = listOf(),
    var vicinity: String? = "",
    var formatted_address: String? = "",
)
