package com.sybelio.views.model

/**
 * One row of the notification list: either a date header (header true, date set) or a
 * notification (header false, notification set).
 */
data class TempNotification(
    var header: Boolean = false,
    var date: String? = null,
    var notification: Notification? = null
) {
    fun isHeader(): Boolean = header
}
