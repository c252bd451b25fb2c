/*
 * Request data: a beer id, a float rating and optional feedback text.
 */
package com.sybelio.views.model

data class RatingRequest(
    var beer_id: Int = 0,
    var rating: Float = 0.0f,
    var feedback: String? = null
)
