/*
 * Handles taps on a checked-in user in CheckedInBuddyAdapter. When the tapped id matches the
 * session's userId, it opens ProfileActivity. Otherwise it shows a progress dialog and fetches
 * that user's profile through ApiProvider. A success status passes the fetched profile to
 * OtherUserProfileActivity under the "data" extra. Any other status shows the response message, if
 * present, in a single-button dialog, and a request error goes to the activity's errorHandler. All
 * screen access goes through the BarDetailActivity given to the constructor.
 */
package com.sybelio.views.activity

import android.content.Intent
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.adapter.CheckedInBuddyAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.UserConnectedItem
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import listners.Click

class BarDetailCheckedInUserClick constructor(private val detail: BarDetailActivity) : CheckedInBuddyAdapter.UserClick {

    override fun otherUser(item: UserConnectedItem?) {
        // Nothing happens when the activity or item is null, or, one line below, when the item has
        // no id.
        if (detail.activity != null && item != null) {
            item.id?.let {
                // Ids are compared as strings; a missing session or userId leaves isSignedInUser null
                // and the !! below throws.
                val isSignedInUser = Session.getInstance(detail.activity)?.userId?.equals(it.toString())
                if (isSignedInUser!!) {
                    detail.startActivity(Intent(detail.activity, ProfileActivity::class.java))
                } else {
                    (detail.activity as BaseActivity).showProgressDialog()
                    // The request runs on the io scheduler and the result is handled on the main
                    // thread, and is disposed with the screen. detail.activity must be a BaseActivity for
                    // these casts.
                    detail.disposables.add(ApiProvider.otherUserProfile(Constant.socialMobile, detail.activity).getOtherUserProfile(it)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ otherUserProfile ->
                                (detail.activity as BaseActivity).hideProgressDialog()
                                // The progress dialog is already hidden before the status is
                                // checked; the else branch hides it a second time.
                                if (otherUserProfile.status == ApiResponseCode.success.code) {
                                    val interntOtherUserProfileActivity = Intent(detail.activity, OtherUserProfileActivity::class.java)
                                    // The whole response object is the extra, so
                                    // OtherUserProfileActivity receives the profile as returned by
                                    // the API.
                                    interntOtherUserProfileActivity.putExtra("data", otherUserProfile)
                                    detail.startActivity(interntOtherUserProfileActivity)
                                } else {
                                    (detail.activity as BaseActivity).hideProgressDialog()
                                    // A non-success response without a message closes the progress
                                    // dialog and shows nothing else.
                                    if (otherUserProfile != null)
                                        otherUserProfile.message?.let {
                                            Dialogs_Custom.singleButtonDialog(detail.activity, detail.activity.resources.getString(R.string.app_name_alert),
                                                    it, detail.activity.resources.getString(R.string.txt_Ok), object : Click {
                                                override fun onclick(position: Int, `object`: Any, text: String) {
                                                    // Both branches are empty, so pressing the button
                                                    // triggers no further action here.
                                                    if (text.equals(detail.resources.getString(R.string.ok), true)) {

                                                    } else {

                                                    }
                                                }
                                            })
                                        }
                                }
                            }, {
                                (detail.activity as BaseActivity).hideProgressDialog()
                                (detail.activity as BaseActivity).errorHandler(it, detail.activity)
                            }))
                }
            }

        }
    }
}
