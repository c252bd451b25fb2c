/*
 * Shows the buddies who checked in at a place, read from the Checkin_Data passed in the starting
 * intent under "buddies_obj", in a ListView. When a buddy is tapped, its user_id is compared with
 * the session's user id. A match opens the user's own ProfileActivity. Otherwise the other user's
 * profile is fetched from the server and, on a success status, passed as the "data" extra to
 * OtherUserProfileActivity. A failure status shows the server message in a one-button dialog, and
 * a thrown error goes to errorHandler.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.adapter.CheckedInBuddiesInResturentAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.CheckInBuddiesListItem
import com.sybelio.views.model.Checkin_Data
import com.sybelio.views.model.OtherUserProfile
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import listners.Click

class CheckInBuddiesInResturent : BaseOrientationActivity() {

    /**
     * Kept as an Activity so the adapter callback and the Rx consumers, which are anonymous
     * objects, can reach the screen; it is cast to BaseActivity for the progress dialog and error
     * handling.
     */
    private val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.check_in_buddies_resturent)

        // The heading is set only when the layout has that view, while txt_clear and btn_back
        // below are used without a check.
        findViewById<TextView>(R.id.module_heading)?.let {
            it.text = "CheckIn Buddies"
        }
        findViewById<TextView>(R.id.txt_clear).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        // The extra must be present and hold a Checkin_Data; the !! and the cast throw before any
        // list is shown otherwise.
        val buddiesData = intent.extras!!.get("buddies_obj") as Checkin_Data

        val checkedInBuddiesInResturentAdapter =
            CheckedInBuddiesInResturentAdapter(this, buddiesData.checked_in_buddies, object :
                CheckedInBuddiesInResturentAdapter.UserClick {
                // Called by the adapter with the tapped row; a null item or a null user_id does
                // nothing.
                override fun otherUser(item: CheckInBuddiesListItem?) {
                    activity?.let {
                        item?.user_id?.let { userID ->
                            val id = userID.toInt()
                            // The session id is compared as text with the id after toInt, so a
                            // user_id of "007" becomes "7" and does not match a session id "007".
                            // A user_id that is not numeric text makes toInt throw.
                            if (Session.getInstance(activity)?.userId?.equals(id.toString())!!) {
                                val intent = Intent(activity, ProfileActivity::class.java)
                                startActivity(intent)
                            } else {
                                (activity as BaseActivity).showProgressDialog()
                                // The request runs on the io scheduler and its result arrives on
                                // the main thread, where the dialog and startActivity must run.
                                // The progress dialog shown just before is hidden by either
                                // path. The request is disposed with the screen.
                                disposables.add(ApiProvider.otherUserProfile(Constant.socialMobile, it)
                                    .getOtherUserProfile(id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : Consumer<OtherUserProfile> {

                                        override fun accept(data: OtherUserProfile) {

                                            (activity as BaseActivity).hideProgressDialog()
                                            // Success is decided by the status code in the
                                            // response body; any other code falls through to the
                                            // message dialog.
                                            if (data.status == ApiResponseCode.success.code) {
                                                val intent = Intent(activity, OtherUserProfileActivity::class.java)
                                                intent.putExtra("data", data)
                                                startActivity(intent)

                                            }
                                            else {
                                                (activity as BaseActivity).hideProgressDialog()
                                                // No dialog appears when the body carries no
                                                // message, and the user stays on the list.
                                                data?.message?.let {
                                                    Dialogs_Custom.singleButtonDialog(
                                                        activity,
                                                        activity.resources.getString(R.string.app_name_alert),
                                                        it,
                                                        activity.resources.getString(R.string.txt_Ok),
                                                        object : Click {
                                                            override fun onclick(
                                                                position: Int,
                                                                `object`: Any,
                                                                text: String
                                                            ) {
                                                                text.equals(
                                                                    resources.getString(R.string.ok),
                                                                    true
                                                                )
                                                            }
                                                        })
                                                }
                                            }
                                        }


                                    }, object : Consumer<Throwable> {
                                        // Network or parsing failures arrive here; the dialog is
                                        // hidden first, then the throwable and this screen are
                                        // passed to errorHandler.
                                        override fun accept(throwable: Throwable) {
                                            (activity as BaseActivity).hideProgressDialog()
                                            (activity as BaseActivity).errorHandler(throwable, activity)
                                        }
                                    }))
                            }
                        }
                    }
                }

            })
        // The adapter shows only the list that came with the intent; nothing reloads it while the
        // screen is open.
        findViewById<ListView>(R.id.list_check_in_buddies).adapter = checkedInBuddiesInResturentAdapter
    }
}
