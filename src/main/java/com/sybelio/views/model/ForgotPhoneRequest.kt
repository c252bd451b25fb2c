/*
 * Holds a phone number and its country code as two separate strings.
 */
package com.sybelio.views.model

data class ForgotPhoneRequest(
        var phone_no: String = "",
        var country_code: String = ""
)
