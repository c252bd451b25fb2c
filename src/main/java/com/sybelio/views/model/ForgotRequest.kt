/*
 * Holds a single mutable email string; no other field is carried.
 */
package com.sybelio.views.model

data class ForgotRequest(
        var email: String = ""
)
