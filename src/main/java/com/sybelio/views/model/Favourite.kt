/*
 * Holds a beer id, integer status and latitude/longitude, all zero by default.
 */
package com.sybelio.views.model

data class Favourite(
        var beer_id: Int = 0,
        var status: Int = 0,
        var latitude: Double = 0.0,
        var longitude:Double = 0.0
)
