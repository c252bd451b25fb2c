package com.sybelio.views.model

/**
 * Phone number given after a social login, sent so the server can send a passcode to it.
 */
data class UpdateSocial(
    var country_code: String = "",
    var phone_no: String = ""
)
