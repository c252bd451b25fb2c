/*
 * Holds one event list entry, wrapping an EventListBeerShop with check-in count, rating, images
 * and flags; every field defaults to an empty, zero or false value, so no-argument construction
 * works.
 */
package com.sybelio.views.model

data class EventListData(
    var date: String? = "",
    var beer_shop: EventListBeerShop? = EventListBeerShop(),
    var users_checkin: Int? = 0,
    var rating: Float? = 0f,
    var checkout_images: List<String>? = listOf(),
    var event_owner: Boolean? = false,
    var event_id: Int? = 0,
    var is_favourite: Boolean? = false,
    var message: String? = ""
)
