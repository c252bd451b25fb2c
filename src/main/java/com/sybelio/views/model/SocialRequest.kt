package com.sybelio.views.model

/**
 * Body of the social (Facebook) login: login_type "social", username the Facebook id, and name.
 */
data class SocialRequest(
    var login_type: String? = "",
    var username: String? = "",
    var name: String? = ""
)
