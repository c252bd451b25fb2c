/*
 * Holds read-only comment fields. Only status is non-nullable, and it defaults to 0.
 */
package com.sybelio.views.model

data class CommentDataResponse(

	val status: Int = 0,

	val user_name: String? = "",

	val user_image: String? = "",

	val is_current_user: Boolean? = false,

	val message: String? = "",

	val created_at: String? = "",

	val user_id: String? = ""
)
