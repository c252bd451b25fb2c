/*
 * Four nullable string fields, each defaulting to an empty string.
 */
package com.sybelio.views.model

data class ResendOtpPhone(
    var country_code: String? = "",
    var requested_type: String? = "",
    var phone_no: String? = "",
    var username: String? = ""
)
