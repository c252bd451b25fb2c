/*
 * Shows the signed-in user's notifications as one scrolling list grouped under date headers, with
 * actions on the rows. onActivityCreated shows a shimmer placeholder and starts the first load;
 * notification() fetches on an IO thread, flattens the date groups into the shared list field, and
 * builds a fresh adapter whose callbacks confirm friend and event replies, open profiles and pass
 * like taps to click. click records the tapped row in tempNotification and checkInPosition, and
 * the like and unlike responses read those fields to update and redraw that row. Every API call
 * casts the host to BaseActivity for its progress dialog and error handling. Friend and event
 * replies also cast it to MainActivity to switch the bottom navigation tab.
 */
package com.sybelio.views.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.NotificationDecorator
import com.sybelio.utility.Session
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.OtherUserProfileActivity
import com.sybelio.views.activity.ProfileActivity
import com.sybelio.views.adapter.NotificationRecyclerAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.enum_p.FriendStatus
import com.sybelio.views.model.ClearNotification
import com.sybelio.views.model.EventDecline
import com.sybelio.views.model.FriendRequestSendModel
import com.sybelio.views.model.OtherUserProfile
import com.sybelio.views.model.TempNotification
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.kodmap.library.kmrecyclerviewstickyheader.KmHeaderItemDecoration
import com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView
import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import listners.Click
import org.json.JSONObject

/**
 * Fragment that owns the notification list state; all network results are observed on the main
 * thread, so the list field and views are only touched there.
 */
class NotificationFragment : Fragment() {

    /**
     * Assigned only in notification()'s success callback, and rebuilt on every load. The like and
     * unlike calls reach it only through click, which is handed to this adapter, so it is always
     * set by the time they use it.
     */
    private lateinit var adapter: NotificationRecyclerAdapter
    /**
     * Flat rows for the adapter. A header row has header = true and a date; every other row holds
     * one notification. The adapter gets this same list through submitList. It is cleared when a
     * load's rows arrive and on a successful clear-all.
     */
    private val list: MutableList<TempNotification> = ArrayList()
    /**
     * Set by click just before each like or unlike request. The response callbacks read it when
     * the response arrives, not when the request was sent, so they match against whichever row was
     * tapped last.
     */
    private lateinit var tempNotification: TempNotification
    /**
     * Set in onAttach by casting the context, so the host must be an Activity. Used for dialogs
     * and string resources; any use before onAttach throws because it is lateinit.
     */
    private lateinit var hostActivity: Activity
    /**
     * Adapter position from the most recent click; the like and unlike success handlers pass it to
     * notifyItemChanged.
     */
    private var checkInPosition = 0
    /**
     * Inflates without attaching to the container, since the fragment manager adds the view
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    /**
     * Reloads without showing the progress dialog. Does nothing when the fragment has no activity,
     * so it can be called at any time without a crash from the activity casts in notification().
     */
    fun refreshNewNotification() {
        if(activity!=null) {
            notification(false)
        }
    }
    companion object {
        /**
         * Takes no arguments and sets none; all state comes from the load that onActivityCreated
         * starts.
         */
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }

    /**
     * Runs before onActivityCreated, so hostActivity is ready before any dialog or request can use
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as Activity
    }

    /**
     * Runs once the view exists, so every requireView() call here succeeds.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both the progress container and the shimmer are undone in notification()'s success and
        // error callbacks, whichever runs first.
        requireView().findViewById<LinearLayout>(R.id.buddy_progress)!!.visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)!!
            .startShimmerAnimation()

        // The first load shows the blocking progress dialog as well as the shimmer; later loads
        // through refreshNewNotification show only the list.
        if (view != null) {
            requireView().findViewById<KmRecyclerView>(R.id.list_notification)!!.layoutManager = if(activity!=null) LinearLayoutManager(activity!!) else null
            requireView().findViewById<TextView>(R.id.module_heading)!!.text =
                getString(R.string.heading_notification)
            notification(true)
        }

        // The clear-all action lives in the shared heading bar; these views are looked up with ?.
        // so a layout without txt_clear simply has no clear-all action.
        requireView().findViewById<TextView>(R.id.txt_clear)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txt_clear)?.text =
            getString(R.string.clear_all)
        requireView().findViewById<TextView>(R.id.txt_clear)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // list holds header rows too, so it is non-empty whenever the last load returned
                // at least one date group, even a group with no notifications.
                if (list.size > 0) {
                    // Nothing is deleted until the user confirms in this dialog.
                    Dialogs_Custom.twoButtonDialog(hostActivity,hostActivity.resources.getString(R.string.app_name_alert),
                        hostActivity.resources.getString(R.string.msg_delete),
                        hostActivity.resources.getString(R.string.cancel),
                        hostActivity.resources.getString(R.string.ok),
                        object : Click {

                            override fun onclick(
                                position: Int,
                                `object`: Any,
                                text: String
                            ) {
                                // The callback acts only when the button text it receives equals
                                // the ok string, ignoring case; cancel or any other text does
                                // nothing.
                                if (text.equals(
                                        requireContext().resources.getString(R.string.ok),
                                        true
                                    )
                                ) {
                                    // The request body carries only delete_option set to "clear
                                    // all".
                                    val clear =
                                        ClearNotification()
                                    clear.delete_option = "clear all"
                                    // Guards the activity casts below; if the fragment has
                                    // detached, the confirmation does nothing.
                                    if(activity!=null) {
                                        (activity!! as BaseActivity).showProgressDialog()
                                        ApiProvider.clearAllNotification(
                                            Constant.searchFriend,
                                            activity!!
                                        ).clearAll(clear)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(Consumer {
                                                (activity!! as BaseActivity).hideProgressDialog()
                                                // The response is turned back into a JSON string and
                                                // parsed. getInt throws when "status" is missing,
                                                // and in RxJava 2 an exception thrown in onNext goes
                                                // to the error consumer below.
                                                val response = JSONObject(it.toString())
                                                // Any status other than the success code leaves the
                                                // list and views as they were; only the progress
                                                // dialog is hidden.
                                                if (response.getInt("status") == ApiResponseCode.success.code) {
                                                    // The same list instance is handed back to the
                                                    // adapter after clearing, so the adapter and the
                                                    // fragment keep sharing one list.
                                                    list.clear()
                                                    requireView().findViewById<KmRecyclerView>(R.id.list_notification).let {
                                                        (it?.adapter as NotificationRecyclerAdapter).submitList(
                                                            list
                                                        )
                                                    }
                                                    val headerItemDecoration =
                                                        KmHeaderItemDecoration(
                                                            requireView().findViewById<KmRecyclerView>(
                                                                R.id.list_notification
                                                            )
                                                                .adapter as KmStickyListener
                                                        )
                                                    requireView().findViewById<KmRecyclerView>(
                                                        R.id.list_notification
                                                    ).adapter =
                                                        requireView().findViewById<KmRecyclerView>(
                                                            R.id.list_notification
                                                        )
                                                            .adapter as NotificationRecyclerAdapter
                                                    // The cache size follows the row count, which is
                                                    // zero after a clear.
                                                    requireView().findViewById<KmRecyclerView>(
                                                        R.id.list_notification
                                                    )
                                                        .setItemViewCacheSize(list.size)
                                                    // Adds a NotificationDecorator only when the
                                                    // RecyclerView has none yet, so repeated clears and
                                                    // loads never stack dividers.
                                                    requireView().findViewById<KmRecyclerView>(
                                                        R.id.list_notification
                                                    ).takeIf { rv ->
                                                        (0 until rv.itemDecorationCount).none { rv.getItemDecorationAt(it) is NotificationDecorator }
                                                    }?.addItemDecoration(
                                                        NotificationDecorator(
                                                            activity
                                                        )
                                                    )
                                                    // After a successful clear the empty-state text is
                                                    // shown, matching what notification() does for a
                                                    // load with no rows.
                                                    requireView().findViewById<TextView>(R.id.no_notification).visibility =
                                                        View.VISIBLE
                                                }
                                            }, Consumer {
                                                (activity!! as BaseActivity).hideProgressDialog()
                                                (activity!! as BaseActivity).errorHandler(
                                                    it,activity!!
                                                )
                                            })
                                    }
                                }

                            }


                        })
                } else {
                    // With nothing loaded, the user only gets an informational dialog. Its
                    // callback does nothing for any button, so it only closes the dialog.
                    if(activity!=null){
                        Dialogs_Custom.singleButtonDialog(hostActivity, hostActivity.resources.getString(R.string.app_name_alert), hostActivity.resources.getString(R.string.no_notification),
                            hostActivity.resources.getString(R.string.txt_Ok),
                            object : Click {
                                override fun onclick(position: Int,`object`: Any,text: String) {
                                    if (text.equals(
                                            resources.getString(R.string.ok),
                                            true
                                        )
                                    ) {
                                    }
                                }
                            })
                    }
                }
            }
        })
    }

    /**
     * Loads notifications and rebuilds the adapter. _showProgress controls both showing and hiding
     * the progress dialog, so each dialog shown is also hidden. The list is cleared when the new
     * rows arrive, so rows from an earlier load never mix with the new ones, and until then it
     * still backs the rows shown.
     */
    private fun notification(_showProgress: Boolean) {
        // Without an activity nothing is requested, so neither the shimmer nor the progress
        // container is cleared by this call.
        if (activity != null) {
            if(_showProgress){
                (activity!! as BaseActivity).showProgressDialog()
            }
            // The request runs on the IO scheduler and both callbacks run on the main thread,
            // where the list and views are changed.
            ApiProvider.notification(Constant.sendFeedBack, activity!!).notificationList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    // The placeholder is removed before the try block. If the view is already
                    // gone, requireView throws here, outside the try, and RxJava passes that
                    // exception to the error consumer.
                    requireView().findViewById<LinearLayout>(R.id.buddy_progress).visibility = View.GONE
                    // Stopping only a running shimmer lets a later refresh, where the shimmer has
                    // already stopped, pass through here unchanged.
                    if (requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).isAnimationStarted) {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                            .stopShimmerAnimation()
                    }
                    // An exception while building rows or touching views is caught and reported, and
                    // the rest of this callback is skipped.
                    try {
                        // Checked again because the activity may have detached while the request
                        // was in flight.
                        if (activity != null) {
                            if(_showProgress) {
                                (activity!! as BaseActivity).hideProgressDialog()
                            }
                            list.clear()
                            // Flatten the grouped response: one header row per date, followed by its notifications
                            for (i in 0 until (it?.data?.size ?: 0)) {
                                // For data [date A with 2 notifications, date B with 0], this loop
                                // builds header A, row, row, header B: four rows. A null data
                                // field gives an empty list.
                                var notification = TempNotification()
                                notification.header = true
                                notification.date = it?.data?.get(i)?.date
                                list.add(notification)
                                for (j in 0 until (it?.data?.get(i)?.notification?.size ?: 0)) {
                                    notification = TempNotification()
                                    notification.header = false
                                    // Each body row keeps the server notification object itself,
                                    // so like flags set later on it change what the adapter shows.
                                    notification.notification =
                                        it?.data?.get(i)?.notification?.get(j)
                                    list.add(notification)
                                }
                            }

                            // A new adapter is built on every load. The callbacks below reach
                            // friendRequest, eventRequest and the profile screens; the last
                            // argument, click, handles like taps.
                            adapter =
                                NotificationRecyclerAdapter(activity, object : NotificationRecyclerAdapter.UserOnClickEvent {
                                    // Accepting a friend request first asks for confirmation, then
                                    // sends the ACCEPT status through friendRequest.
                                    override fun onFriendRequestAccept(tempNotification: TempNotification) {
                                        Dialogs_Custom.twoButtonDialog(
                                            hostActivity,
                                            hostActivity.resources.getString(R.string.app_name_alert),
                                            hostActivity.resources.getString(R.string.txt_friend_req_accept),
                                            hostActivity.resources.getString(R.string.cancel),
                                            hostActivity.resources.getString(R.string.ok),
                                            object : Click {
                                                override fun onclick(
                                                    position: Int,
                                                    `object`: Any,
                                                    text: String
                                                ) {
                                                    if (text.equals(
                                                            hostActivity.resources.getString(R.string.ok),
                                                            true
                                                        )
                                                    ) {
                                                        friendRequest(
                                                            tempNotification,
                                                            FriendStatus.ACCEPT.status
                                                        )
                                                    }

                                                }
                                            })
                                    }

                                    // Same confirmation flow as accepting, but with the rejection
                                    // prompt and the REJECT status.
                                    override fun onFriendRequestRejected(
                                        tempNotification: TempNotification
                                    ) {
                                        Dialogs_Custom.twoButtonDialog(
                                            hostActivity,
                                            hostActivity.resources.getString(R.string.app_name_alert),
                                            hostActivity.resources.getString(R.string.txt_friend_req_rej),
                                            hostActivity.resources.getString(R.string.cancel),
                                            hostActivity.resources.getString(R.string.ok),
                                            object : Click {
                                                override fun onclick(
                                                    position: Int,
                                                    `object`: Any,
                                                    text: String
                                                ) {
                                                    if (text.equals(
                                                            hostActivity.resources.getString(R.string.ok),
                                                            true
                                                        )
                                                    ) {
                                                        friendRequest(tempNotification,
                                                            FriendStatus.REJECT.status
                                                        )
                                                    }

                                                }
                                            })
                                    }

                                    // Event invitations use the same confirm-then-send pattern,
                                    // sent through eventRequest with ACCEPT.
                                    override fun onEventAccept(tempNotification: TempNotification) {
                                        Dialogs_Custom.twoButtonDialog(
                                            hostActivity,
                                            hostActivity.resources.getString(R.string.app_name_alert),
                                            hostActivity.resources.getString(R.string.txt_event_req_accept),
                                            hostActivity.resources.getString(R.string.cancel),
                                            hostActivity.resources.getString(R.string.ok),
                                            object : Click {
                                                override fun onclick(
                                                    position: Int,
                                                    `object`: Any,
                                                    text: String
                                                ) {
                                                    if (text.equals(
                                                            hostActivity.resources.getString(R.string.ok),
                                                            true
                                                        )
                                                    ) {
                                                        eventRequest(
                                                            tempNotification,
                                                            FriendStatus.ACCEPT.status
                                                        )
                                                    }

                                                }
                                            })
                                    }

                                    // Rejecting an event invitation sends REJECT through
                                    // eventRequest after confirmation.
                                    override fun onEventRejected(tempNotification: TempNotification) {
                                        Dialogs_Custom.twoButtonDialog(
                                            hostActivity,
                                            hostActivity.resources.getString(R.string.app_name_alert),
                                            hostActivity.resources.getString(R.string.txt_event_req_rej),
                                            hostActivity.resources.getString(R.string.cancel),
                                            hostActivity.resources.getString(R.string.ok),
                                            object : Click {
                                                override fun onclick(
                                                    position: Int,
                                                    `object`: Any,
                                                    text: String
                                                ) {
                                                    if (text.equals(
                                                            hostActivity.resources.getString(R.string.ok),
                                                            true
                                                        )
                                                    ) {
                                                        eventRequest(tempNotification,
                                                            FriendStatus.REJECT.status
                                                        )
                                                    }

                                                }
                                            })
                                    }

                                    // Opens either the user's own profile or another user's
                                    // profile, chosen by comparing the session user id with the
                                    // notification's sender.
                                    override fun otherUser(tempNotification: TempNotification) {
                                        // Notifications from user id 1 open no profile
                                        if(!tempNotification.notification?.user_id.toString().trim().equals("1", true))
                                        {
                                        // Compares as strings, so a session userId of "42" matches
                                        // a notification user_id of 42. A missing session or
                                        // userId makes the !! throw.
                                        if (Session.getInstance(activity)?.userId?.equals(tempNotification.notification?.user_id.toString())!!) {
                                            startActivity(
                                                Intent(
                                                    activity,
                                                    ProfileActivity::class.java
                                                )
                                            )
                                        } else {
                                            (activity!! as BaseActivity).showProgressDialog()
                                            // The request is sent only when the notification has a
                                            // user_id.
                                            tempNotification.notification?.user_id?.let { userId ->
                                            ApiProvider.otherUserProfile(
                                                Constant.socialMobile,
                                                hostActivity
                                            ).getOtherUserProfile(userId)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object :
                                                    Consumer<OtherUserProfile> {
                                                    override fun accept(otherUserProfile: OtherUserProfile?) {
                                                        (hostActivity as BaseActivity).hideProgressDialog()
                                                        // Opens the profile only on the success code. The
                                                        // profile goes under the "data" extra as a
                                                        // Parcelable.
                                                        if (otherUserProfile?.status != null && otherUserProfile.status == ApiResponseCode.success.code) {
                                                            startActivity(
                                                                Intent(
                                                                    hostActivity,
                                                                    OtherUserProfileActivity::class.java
                                                                ).putExtra(
                                                                    "data",
                                                                    otherUserProfile
                                                                )
                                                            )
                                                        } else {
                                                            (hostActivity as BaseActivity).hideProgressDialog()
                                                            // A failed lookup shows a dialog only when the
                                                            // server sent a message; with no message, nothing is
                                                            // shown beyond hiding the progress dialog.
                                                            if (otherUserProfile?.message != null) {
                                                                val message = otherUserProfile.message ?: ""
                                                                Dialogs_Custom.singleButtonDialog(
                                                                    hostActivity,
                                                                    hostActivity.resources.getString(
                                                                        R.string.app_name_alert
                                                                    ),
                                                                    message,
                                                                    hostActivity.resources.getString(
                                                                        R.string.txt_Ok
                                                                    ),
                                                                    object : Click {
                                                                        override fun onclick(
                                                                            position: Int,
                                                                            `object`: Any,
                                                                            text: String
                                                                        ) {
                                                                            // The dialog callback does nothing for any button,
                                                                            // so the dialog only reports the message.
                                                                            if (text.equals(
                                                                                    getResources()
                                                                                        .getString(R.string.ok),
                                                                                    true
                                                                                )
                                                                            ) {

                                                                            }
                                                                        }
                                                                    })
                                                            }
                                                        }
                                                    }
                                                }, object : Consumer<Throwable> {
                                                    // Network or parsing failures hide the progress
                                                    // dialog and go to BaseActivity's error handler; t!!
                                                    // assumes RxJava always passes a non-null error.
                                                    override fun accept(t: Throwable?) {
                                                        (activity!! as BaseActivity).hideProgressDialog()
                                                        (activity!! as BaseActivity).errorHandler(
                                                            t!!,
                                                            activity!!
                                                        )
                                                    }
                                                })
                                            }
                                        }
                                    }
                                    }
                                }, click)
                            // The adapter gets the fragment's own list, so the later like and
                            // unlike updates on list entries are what the adapter shows once
                            // notified.
                            adapter.submitList(list)
                            // The sticky-header decoration requires the adapter to be a
                            // KmStickyListener; the cast throws otherwise.
                            val headerItemDecoration =
                                KmHeaderItemDecoration(adapter as KmStickyListener)
                            requireView().findViewById<KmRecyclerView>(R.id.list_notification).adapter =
                                adapter
                            // Keeps as many offscreen views as there are rows; with four rows, up
                            // to four detached views stay cached instead of being rebound.
                            requireView().findViewById<KmRecyclerView>(R.id.list_notification)
                                .setItemViewCacheSize(list.size)
                            // One divider for the list, however often it is loaded.
                            requireView().findViewById<KmRecyclerView>(R.id.list_notification).takeIf { rv ->
                                (0 until rv.itemDecorationCount).none { rv.getItemDecorationAt(it) is NotificationDecorator }
                            }?.addItemDecoration(
                                NotificationDecorator(activity)
                            )
                            // Header rows count toward the size, so the empty-state text appears
                            // only when the server returned no date groups at all.
                            if (list.size <= 0) {
                                requireView().findViewById<TextView>(R.id.no_notification).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.no_notification).visibility =
                                    View.GONE
                            }
                        }
                    } catch (e: Exception) {
                        (activity as? BaseActivity)?.errorHandler(e, activity)
                    }
                }, Consumer {
                    // Every step of the error path is wrapped in a try that swallows exceptions,
                    // so a view or activity that is already gone ends the callback silently.
                    try {
                        requireView().findViewById<LinearLayout>(R.id.buddy_progress).visibility = View.GONE
                        if (requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).isAnimationStarted) {
                            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                                .stopShimmerAnimation()
                        }
                        // The error handler is called only while an activity is attached.
                        if (activity != null) {
                            if(_showProgress) {
                                (activity!! as BaseActivity).hideProgressDialog()
                            }
                            (activity!! as BaseActivity).errorHandler(it, activity!!)
                        }
                    } catch (e: Exception) {
                    }
                })
        }
    }

    /**
     * Handed to the adapter for row taps. The object argument must be a TempNotification or the
     * cast throws, and only the exact, case-sensitive text "like" triggers a request.
     */
    private val click = object : Click {
        override fun onclick(position: Int, `object`: Any, text: String) {
            // Recorded before the request so the response handlers know which notification and
            // which position to update.
            this@NotificationFragment.tempNotification = `object` as TempNotification
            checkInPosition = position
            if (text.equals("like", false)) {
                // A row whose like flag is false gets a like request, and one whose flag is true
                // gets an unlike. A null notification or like flag makes the !! throw.
                if (!this@NotificationFragment.tempNotification.notification?.like!!) {
                    // The id is converted to Int for the request body; each !! throws when that
                    // field is null.
                    likeCheckInAPI(
                        this@NotificationFragment.tempNotification.notification?.id!!.toInt(),
                        this@NotificationFragment.tempNotification.notification?.notification_id!!,
                        this@NotificationFragment.tempNotification.notification?.user_id!!
                    )
                } else {
                    unLikeCheckInAPI(this@NotificationFragment.tempNotification.notification!!.notification_id!!)
                }
            }
        }
    }

    /**
     * Sends {"id": id, "notification_id": notification_id, "user_id": user_id, "like": true}.
     * Success here means the success status code. A response without "status" only hides
     * the progress dialog.
     */
    private fun likeCheckInAPI(id: Int, notification_id: Int, user_id: Int) {
        // Built with Gson's JsonObject, which the like endpoint accepts directly.
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", id)
        jsonObject.addProperty("notification_id", notification_id)
        jsonObject.addProperty("user_id", user_id)
        jsonObject.addProperty("like", true)
        // Captured before the request, but the progress-dialog call below already requires a
        // non-null activity.
        val context: Context? = activity
        (activity!! as BaseActivity).showProgressDialog()
        context?.let {
            ApiProvider.likeCheckIn(Constant.like_check_in, it)
                .likeCheckIn(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<JsonElement?> {
                    override fun accept(t: JsonElement?) {
                        (activity!! as BaseActivity).hideProgressDialog()
                        // The JsonElement is turned back into a string and parsed with org.json; a
                        // null element becomes the text "null" and fails to parse.
                        val response = JSONObject(t.toString())
                        if (response.has("status")) {
                            if (response.getInt("status") == ApiResponseCode.success.code) {
                                // Header rows have no notification and are skipped. The loop stops
                                // at the first row whose notification_id matches the tapped one,
                                // so only one row is updated even if ids repeat.
                                for (i in 0 until list.size) {
                                    if (list[i].notification != null) {
                                        if (list[i].notification?.notification_id == this@NotificationFragment.tempNotification.notification?.notification_id) {
                                            list[i].notification?.like = true
                                            break
                                        }
                                    }
                                }
                                // Redraws the position reported by the click, not the index found
                                // in the loop.
                                adapter.notifyItemChanged(checkInPosition)

                            } else {
                                // The server's "message" is shown as is; getString throws when
                                // that key is missing.
                                Dialogs_Custom.singleButtonDialog(
                                    hostActivity,
                                    hostActivity.resources.getString(R.string.app_name_alert),
                                    response.getString("message"),
                                    hostActivity.resources.getString(R.string.txt_Ok),
                                    object : Click {
                                        override fun onclick(
                                            position: Int,
                                            `object`: Any,
                                            text: String
                                        ) {
                                            if (text.equals(
                                                    resources.getString(R.string.ok),
                                                    true
                                                )
                                            ) {

                                            }
                                        }
                                    })
                            }
                        }
                    }
                }, Consumer<Throwable> {
                    // Errors go to BaseActivity's handler while attached; an exception inside this
                    // handling is only printed.
                    try {
                        if (activity != null) {
                            (activity!! as BaseActivity).hideProgressDialog()
                            (activity!! as BaseActivity).errorHandler(it, activity!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
        }
    }

    /**
     * Sends {"notification_id": notification_id, "like": false} and follows the same response
     * handling as likeCheckInAPI, but clears the like flag instead of setting it.
     */
    private fun unLikeCheckInAPI(notification_id: Int) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("notification_id", notification_id)
        jsonObject.addProperty("like", false)
        val context: Context? = activity
        (activity!! as BaseActivity).showProgressDialog()
        context?.let {
            ApiProvider.unlikeCheckIn(Constant.like_check_in, it)
                .unlikeCheckIn(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<JsonElement?> {
                    override fun accept(t: JsonElement?) {
                        (activity!! as BaseActivity).hideProgressDialog()
                        // Same parsing as in likeCheckInAPI; a response without "status" changes
                        // nothing except hiding the progress dialog.
                        val response = JSONObject(t.toString())
                        if (response.has("status")) {
                            if (response.getInt("status") == ApiResponseCode.success.code) {
                                // Finds the first body row with the tapped notification_id and
                                // clears its like flag; header rows are skipped because their
                                // notification is null.
                                for (i in 0 until list.size) {
                                    if (list[i].notification != null) {
                                        if (list[i].notification?.notification_id == this@NotificationFragment.tempNotification.notification?.notification_id) {
                                            list[i].notification?.like = false
                                            break
                                        }
                                    }
                                }
                                // Redraws the position recorded by click, so the row shows the
                                // cleared like state.
                                adapter.notifyItemChanged(checkInPosition)

                            } else {
                                // A non-success status shows the server's message in a
                                // single-button dialog whose callback does nothing.
                                Dialogs_Custom.singleButtonDialog(
                                    hostActivity,
                                    hostActivity.resources.getString(R.string.app_name_alert),
                                    response.getString("message"),
                                    hostActivity.resources.getString(R.string.txt_Ok),
                                    object : Click {
                                        override fun onclick(
                                            position: Int,
                                            `object`: Any,
                                            text: String
                                        ) {
                                            if (text.equals(
                                                    resources.getString(R.string.ok),
                                                    true
                                                )
                                            ) {

                                            }
                                        }
                                    })
                            }
                        }
                    }
                }, Consumer<Throwable> {
                    // Same error path as likeCheckInAPI: handled while attached, otherwise only
                    // printed.
                    try {
                        if (activity != null) {
                            (activity!! as BaseActivity).hideProgressDialog()
                            (activity!! as BaseActivity).errorHandler(it, activity!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
        }
    }

    /**
     * Sends the friend-request reply. On success it switches MainActivity's bottom navigation to
     * the friends tab, so the host must be a MainActivity, or the cast throws.
     */
    private fun friendRequest(tempNotification: TempNotification, status: String) {
        if (activity != null) {
            (activity!!as BaseActivity).showProgressDialog()
            val model =
                FriendRequestSendModel()
            // The friend field takes the notification's id, not its user_id.
            model.friend = tempNotification.notification?.id
            model.status = status
            model.location = "rejected"
            // The response body is not inspected; any successful emission counts as success and
            // switches the tab.
            ApiProvider.sendFriendReq(Constant.sendFriendReq, activity!!).putFriendRequest(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    (activity!!as BaseActivity).hideProgressDialog()
                    (activity!! as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_friends
                }, Consumer {
                    (activity!!as BaseActivity).hideProgressDialog()
                    (activity!!as BaseActivity).errorHandler(
                        it,activity!!
                    )
                })
        }
    }

    /**
     * Sends the event reply. On success it switches the bottom navigation to the invite tab, which
     * again requires the host to be a MainActivity.
     */
    private fun eventRequest(tempNotification: TempNotification, status: String) {
        val event = EventDecline()
        // A missing notification or id becomes event_id 0 instead of throwing.
        event.event_id = tempNotification.notification?.id?.toInt() ?: 0
        event.status = status
        if (activity != null) {
            (activity!!as BaseActivity).showProgressDialog()
            // As with friend requests, any emitted response counts as success; failures hide the
            // progress dialog and go to the error handler.
            ApiProvider.declineEvent(Constant.declineEvent, activity!!).event(event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    (activity!!as BaseActivity).hideProgressDialog()
                    (activity!! as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_invite
                }, Consumer {
                    (activity!!as BaseActivity).hideProgressDialog()
                    (activity!!as BaseActivity).errorHandler(
                        it,activity!!
                    )
                })
        }
    }
}
