/*
 * Pairs an integer passcode with an email address; neither field is nullable.
 */
package com.sybelio.views.model

data class OTPRequest(var passcode:Int=0,
                      var email:String="")
