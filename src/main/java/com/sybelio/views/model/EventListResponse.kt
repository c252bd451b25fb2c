/*
 * Wraps a status code, a message and a list of event data.
 */
package com.sybelio.views.model

data class EventListResponse(
        var status: Int? = 0,
        var message: String? = "",
        var data: List<EventListData>? = emptyList()
)
