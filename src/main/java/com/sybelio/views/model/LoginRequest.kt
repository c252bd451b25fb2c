/*
 * Carries password, login type and email; only email is non-nullable.
 */
package com.sybelio.views.model

data class LoginRequest(
    var password:String?="",
    var login_type: String?="",
    var email: String = ""

)
