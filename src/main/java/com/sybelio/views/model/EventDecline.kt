/*
 * Plain holder pairing an event_id with a status string.
 */
package com.sybelio.views.model

data class EventDecline(
    var event_id: Int = 0,
    var status: String = ""
)
