/*
 * Wraps a status code, optional message and list of comment entries, each defaulting to zero,
 * empty text or an empty list.
 */
package com.sybelio.views.model

data class CommentMainResponse(
    val status: Int = 0,
    val message: String? = "",
    val data: List<CommentDataResponse> = arrayListOf()
)
