/*
 * Holds a nullable status, message and data object, each with a default.
 */
package com.sybelio.views.model

data class CheckInResponse(

	var status: Int? = 0,

	var message: String? = "",

	var data: CheckInData? = CheckInData()
)
