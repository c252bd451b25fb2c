/*
 * Holds a status code and an optional message from a removal.
 */
package com.sybelio.views.model

data class EventRemoveResponse(
        val status: Int = 0,
        val message: String? = ""
)
