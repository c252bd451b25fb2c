/*
 * Holds a new password and the email it belongs to, both defaulting to empty strings.
 */
package com.sybelio.views.model

data class ResetPasswordRequest(
    var new_password: String="",
    var email: String = ""
)
