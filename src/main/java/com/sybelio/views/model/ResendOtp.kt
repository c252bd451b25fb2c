package com.sybelio.views.model

/**
 * Three nullable string fields, each defaulting to an empty string.
 */
data class ResendOtp(var requested_type: String? = "", var username: String? = "", var email: String? = "")
