/*
 * Request body listing event ids, as strings, to be removed.
 */
package com.sybelio.views.model

data class EventRemoveRequest(var event_id_list: List<String>? = ArrayList())
