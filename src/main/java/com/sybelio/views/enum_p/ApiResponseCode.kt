package com.sybelio.views.enum_p

/**
 * code is the "status" value the server sends for a successful request.
 */
enum class ApiResponseCode(val code: Int) {
    success(1)
}
