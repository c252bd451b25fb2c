/*
 * Holds another user's profile fields, with boolean flags paired to the email, phone number and
 * birth date values.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcelable code from the constructor properties; all have defaults, so
 * no-argument construction works.
 */
@Parcelize
data class OtherUserData(
    var id: Int?=0,
    var name: String?="",
    var email: String?="",
    var email_visible: Boolean?=false,
    var phone_no_visible: Boolean?=false,
    var dob_visible: Boolean?=false,
    var phone_no: String?="",
    var gender: String?="",
    var dob: String?="",
    var profile_img: String?="",
    var city: String?="",
    var state: String?=""
) : Parcelable
