/*
 * Response wrapper pairing a status code and message with a list of dated notification groups.
 */
package com.sybelio.views.model

data class NotificationList (
    var status:Int?=0,
    var message:String?="",
    var data:List<NotificationListData>?= emptyList()
    )
