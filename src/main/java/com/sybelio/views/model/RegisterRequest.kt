/*
 * Registration fields, all nullable; login_type defaults to "normal", the rest to empty strings.
 */
package com.sybelio.views.model

data class RegisterRequest(
    var phone_no: String? = "",
    var password: String? = "",
    var dob: String? = "",
    var login_type: String? = "normal",
    var country_code: String? = "",
    var email: String? = ""
)
