/*
 * Same as RegisterRequest but without the phone_no and country_code fields.
 */
package com.sybelio.views.model

data class RegisterRequestWithoutPhone(
    var password: String? = "",
    var dob: String? = "",
    var login_type: String? = "normal",
    var email: String? = ""
)
