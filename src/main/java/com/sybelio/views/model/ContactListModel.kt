/*
 * Wraps a status, message and nullable list of contact entries.
 */
package com.sybelio.views.model

data class ContactListModel(
    var status: Int? = 0,
    var message: String? = "",
    var data: List<ContactListData>? = emptyList()
)
