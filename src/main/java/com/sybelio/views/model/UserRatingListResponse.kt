/*
 * Wraps a status code and message around a list of rating entries.
 */
package com.sybelio.views.model

data class UserRatingListResponse(
    var status: Int? = 0,
    var message: String? = "",
    var data: List<UserRatingListData>? = emptyList()
)
