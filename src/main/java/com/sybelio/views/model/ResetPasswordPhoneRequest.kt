/*
 * Three non-null strings defaulting to empty, so null cannot be assigned.
 */
package com.sybelio.views.model

data class ResetPasswordPhoneRequest(
    var new_password: String = "",
    var phone_no: String = "",
    var country_code: String = ""
)
