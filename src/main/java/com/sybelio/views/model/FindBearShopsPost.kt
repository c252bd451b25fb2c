/*
 * Immutable coordinates plus category; with no defaults, callers must supply all three.
 */
package com.sybelio.views.model

data class FindBearShopsPost(

    val latitude: Double,
    val longitude: Double,
    val category: String
)
