/*
 * Holds a phone number, country code and integer passcode; only the phone number is nullable.
 */
package com.sybelio.views.model

data class OTPPhoneRequest (var phone_no:String?="",
var passcode:Int=0,
                            var country_code:String=""

                            )
