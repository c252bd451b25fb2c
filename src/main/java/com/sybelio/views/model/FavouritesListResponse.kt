/*
 * Wraps status, message and a mutable list of FavouritesListData entries.
 */
package com.sybelio.views.model

data class FavouritesListResponse(
        var status: Int? = 0,
        var message: String? = "",
        var data: MutableList<FavouritesListData>? = ArrayList()
)
