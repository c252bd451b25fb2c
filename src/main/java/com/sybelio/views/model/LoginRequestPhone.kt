/*
 * Carries phone, password, login type and country code; only the country code is non-null.
 */
package com.sybelio.views.model

data class LoginRequestPhone(
    var phone_no:String?="",
    var password:String?="",
    var login_type: String?="",
    var country_code: String = ""

)
