/*
 * Holds one favourites entry: shop, user, check-in count and flag, rating and images.
 */
package com.sybelio.views.model

/**
 * Every field is nullable despite its default, so readers must still handle null.
 */
data class FavouritesListData(
        var beer_shop: BeerShop? = BeerShop(),
        var user: String? = "",
        var total_users_checkin: Int? = 0,
        var users_checkin: Boolean? = false,
        var rating: Float? = 0f,
        var checkout_images: List<String>? = emptyList(),
        var status: Boolean? = false
)
