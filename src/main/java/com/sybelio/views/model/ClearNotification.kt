/*
 * Wraps a single nullable string option, defaulting to an empty string.
 */
package com.sybelio.views.model

data class ClearNotification(
    var delete_option: String? = ""
)
