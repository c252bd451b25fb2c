package com.sybelio.views.model

/**
 * One row of the local state/city table.
 */
data class StateCity(
    var city: String? = "",
    var state: String? = ""
)
