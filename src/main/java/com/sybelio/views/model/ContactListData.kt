/*
 * Holds one contact's mutable details, with nullable fields defaulting to empty text, zero or
 * true, and derives a display name from them.
 */
package com.sybelio.views.model

import android.text.TextUtils

data class ContactListData(
    var number: String? = "",
    var phone: String? = "",
    var phone_visible: Boolean? = true,
    var name: String? = "",
    var beer_buddy_user: String? = "",
    var contact_profile_img: String? = "",
    var profile_img: String? = "",
    var city: String? = "",
    var state: String? = "",
    var is_connected: Int? = 0,
    var is_sender: Int? = 0,
    var id: Int? = 0,
    var user_id: Int? = 0,
    var email: String? = ""
) {
    /**
     * Recomputed on each read: TextUtils.isEmpty treats a null or zero-length name alike, so
     * either falls back to phone, which may itself be null.
     */
    val userName: String? get() {
        return if (TextUtils.isEmpty(name)) {
            phone
        } else {
            name
        }
    }
}
