package com.sybelio.utility

/**
 * App-wide settings and codes. BASE_URL (the app's backend) and PLACES_URL (the Places web
 * service) are settings: both default to a server on this machine and can be changed at runtime
 * (UrlActivity sets BASE_URL), so they are read where they are used.
 */
object Constant {

    /* Servers */
    var BASE_URL = "http://localhost:8080/"
    var PLACES_URL = "http://localhost:8080/maps/api/place/"
    val googleKey = "local-places-key"

    /* Web pages served under BASE_URL */
    val PRIVACY_POLICY: String
        get() = BASE_URL + "users/page/privacy-policy/"
    val TEAMS_CONDITION: String
        get() = BASE_URL + "users/page/terms-conditions/"

    /* Activity request codes and permission request codes (distinct, below 65536) */
    val BACK = 2001
    val BAR_DETAIL = 2002
    val CONTACT_LISTING = 2003
    val CONTACT_SYNC = 2004
    val EDIT_PROFILE = 2005
    val EVENT_DATA = 2006
    val FEEDBACK = 2007
    val GET_CAMERA_PERMISSION = 2008
    val LOCATION_PERMISSION = 2009
    val SELECT_IMAGE = 2010
    val TAKE_PHOTO_CODE = 2011
    val EVENT_CHAT = 2012

    /* Codes passed to ApiProvider; googleAPi selects the Places service, any other the backend */
    val googleAPi = 1
    val appVersion = 2
    val loginAPi = 3
    val registerAPi = 4
    val otp = 5
    val forgot = 6
    val forgot_verify = 7
    val reset = 8
    val logout = 9
    val profile = 10
    val setProfile = 11
    val setting = 12
    val socialMobile = 13
    val pending = 14
    val sendFriendReq = 15
    val searchFriend = 16
    val sendFeedBack = 17
    val getcomment = 18
    val like_check_in = 19
    val declineEvent = 20
    val deleteEvent = 21
    val getEventList = 22
    val getInviteBuddy = 23
    val getFavourite = 24
    val favourite = 25
    val checkIn = 26
    val checkOut = 27
    val saveBearBuddies = 28
}
