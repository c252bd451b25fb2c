/*
 * Plain data holder for one notification entry, with every field nullable and defaulting to an
 * empty string, zero or false.
 */
package com.sybelio.views.model

data class Notification(
        var id:String?="",
        var title:String?="",
        var message:String?="",
        var user_status:String?="",
        var notification_id:Int?=0,
        var user_id:Int?=0,
        var user_profile:String?="",
        var notification_type:Int?=0,
        var like:Boolean?=false
)
