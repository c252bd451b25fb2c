/*
 * Holds one user's rating entry, its user details, score, feedback and creation time.
 */
package com.sybelio.views.model

data class UserRatingListData(
    var user_name: String? = "",
    var user_id: String? = "",
    var user_phone_no: String? = "",
    var user_profile_img: String? = "",
    var rating: Float? = 0F,
    var feedback: String? = "",
    var created_at: String? = ""
)
