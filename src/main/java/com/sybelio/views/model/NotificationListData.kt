/*
 * Groups notifications under one date string, with the list defaulting to empty.
 */
package com.sybelio.views.model

data class NotificationListData(var date:String?="",var notification:MutableList<Notification>?= mutableListOf()) {
}
