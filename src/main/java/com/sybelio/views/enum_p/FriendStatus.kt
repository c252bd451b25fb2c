/*
 * Lists friend request states, each paired with its lowercase string value.
 */
package com.sybelio.views.enum_p

enum class FriendStatus( var status:String) {
     ACCEPT("accepted"),
     REJECT("rejected"),
     PENDING("pending"),
     CANCEL("cancel"),


}
