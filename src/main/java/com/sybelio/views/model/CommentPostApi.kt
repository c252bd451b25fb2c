/*
 * Carries an optional message and event id, defaulting to empty text and zero.
 */
package com.sybelio.views.model

data class CommentPostApi(
    val message: String? = "",
    val event_id: Int? = 0
)
