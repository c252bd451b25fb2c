/*
 * Holds the fields of an invite, all nullable and defaulting to empty strings or an empty invitee
 * list.
 */
package com.sybelio.views.model

data class SendInviteRequest(
    var beer_shop: String? = "",
    var invitee: List<String>? = emptyList(),
    var location: String? = "",
    var message: String? = "",
    var status: String? = ""
)
