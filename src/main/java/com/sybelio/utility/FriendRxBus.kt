package com.sybelio.utility

/**
 * Same as RxBus, but carries the pending friend-request count.
 */
object FriendRxBus : Bus()
