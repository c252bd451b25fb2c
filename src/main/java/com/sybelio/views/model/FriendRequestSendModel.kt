/*
 * Mutable holder for a friend request's friend, location and status strings, each defaulting to
 * empty.
 */
package com.sybelio.views.model

data class FriendRequestSendModel(var friend: String?="",
                                  var location: String?="",
                                  var status: String?=""

) {
}
