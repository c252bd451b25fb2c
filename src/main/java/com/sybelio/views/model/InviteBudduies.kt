/*
 * Holds contact entries with an isHeader flag and header text; the defaults give an empty,
 * non-header value.
 */
package com.sybelio.views.model

data class InviteBudduies(var itemObjects: List<UserContactInfo>? = arrayListOf(),
                          var isHeader: Boolean? = false,
                          var header: String? = ""
) {
}
