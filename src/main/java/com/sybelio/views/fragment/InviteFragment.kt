/*
 * Shows the user's accepted connections ("buddies") and incoming pending requests, each fetched
 * from the server by an RxJava request that runs on an IO thread and delivers its reply on the
 * main thread. onActivityCreated hides the pending section, starts a shimmer placeholder and calls
 * getData, which fires both requests; each reply then switches the visibility of the list, the
 * shimmer and the empty-state text. Tapping a person fetches that user's profile and opens
 * OtherUserProfileActivity, or shows a dialog with the server's message. Adapter callbacks and any
 * result from a launched activity reload one or both lists. Every request goes into one
 * CompositeDisposable, and the failure dialogs use the context saved in onAttach.
 */
package com.sybelio.views.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.RecyclerViewDivider
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.activity.ContactSyncActivity
import com.sybelio.views.activity.OtherUserProfileActivity
import com.sybelio.views.activity.SearchUserActivity
import com.sybelio.views.adapter.BuddyListAdapter
import com.sybelio.views.adapter.BuddyPendingList
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.OtherUserProfile
import com.sybelio.views.model.PendingFriendData
import com.sybelio.views.model.PendingFriendResponse
import com.facebook.shimmer.ShimmerFrameLayout
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import listners.Click

/**
 * Keeps no list data of its own: each reply builds a fresh adapter from the server rows, so each
 * list shows what the last reply for it returned.
 */
class InviteFragment : Fragment() {

    /**
     * Assigned in onAttach and read only by the profile-failure dialogs; because it is lateinit,
     * reading it before onAttach throws.
     */
    private lateinit var hostActivity: Activity;

    /**
     * The list and profile requests; cleared in onDestroy so no reply reaches a destroyed screen.
     */
    private val disposables = CompositeDisposable()

    /**
     * No arguments Bundle is set, so what the fragment shows depends only on the server replies.
     */
    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment InviteFragment.
         */
        fun newInstance() = InviteFragment()
    }

    /**
     * Only inflates the layout; listeners and the first load are set up in onActivityCreated, once
     * the host activity exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }


    /**
     * Order matters here: the pending section is hidden before loading so it only appears once a
     * pending reply has rows, and the shimmer starts before getData so it covers both requests.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a view there is nothing to wire, so setup and loading are both skipped.
        if (view != null) {

            // Stays hidden until getPendingList receives at least one row.
            requireView()?.findViewById<LinearLayout>(R.id.layout_pending)?.visibility = View.GONE

            // Only the accepted-list handlers (with rows, empty, or error) stop this animation;
            // the pending reply never touches it.
            requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.startShimmerAnimation()
            if (activity != null) {
                // Passing false means no blocking progress dialog on first load; the shimmer is
                // the loading indicator.
                getData(false)
            }
            requireView()?.findViewById<TextView>(R.id.module_heading)?.text = getString(R.string.buddies)
            requireView()?.findViewById<TextView>(R.id.txt_search)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (activity != null) {
                        // The result returns to onActivityResult, which reloads both lists
                        // whatever the request or result code.
                        startActivityForResult(Intent(activity!!, SearchUserActivity::class.java), Constant.CONTACT_SYNC)
                    }
                }

            })
            requireView()?.findViewById<TextView>(R.id.txt_clear)?.visibility = View.GONE
            // The sync icon reloads only the accepted list, with a progress dialog; the pending
            // list is left as it is.
            requireView()?.findViewById<ImageView>(R.id.img_sync_contact)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (activity != null) {
                        // Hiding the list while the shimmer runs keeps old rows off screen; a
                        // reply with rows makes it visible again.
                        requireView()?.findViewById<RecyclerView>(R.id.buddy_list)?.visibility = View.GONE
                        requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.startShimmerAnimation()
                        getAcceptedList(true)
                    }
                }

            })
        }
    }




    /**
     * Both requests run concurrently and may answer in either order; they update separate views
     * and share only the progress dialog, which each call shows and each reply hides when isShow
     * is true.
     */
    private fun getData(isShow: Boolean) {
        getAcceptedList(isShow)
        getPendingList(isShow)
    }


    /**
     * Loads "accepted" connections; a successful reply with at least one row fills buddy_list, and
     * any other successful reply shows the on_connected_friend empty text instead.
     */
    fun getAcceptedList(show: Boolean) {
        if (activity != null) {
            if (show) {
                (activity as BaseActivity).showProgressDialog()
            }
            // The same endpoint serves both lists; only the status string differs ("accepted"
            // here, "Pending" in getPendingList).
            disposables.add(ApiProvider.pendingConnection(Constant.pending, activity!!).pendingConnection("accepted")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<PendingFriendResponse> {
                    override fun accept(data: PendingFriendResponse) {
                        // When show is false the dialog is left alone here, although the empty
                        // branch below hides it unconditionally.
                        if (show) {
                            (activity as BaseActivity).hideProgressDialog()
                        }
                        // Example: status success with 3 rows takes this branch; success with 0
                        // rows, or a null data list (size treated as 0), fails the 0 > 0 test and
                        // goes to the empty branch.
                        if (data.status == ApiResponseCode.success.code && (data.data?.size ?: 0) > 0) {
                            requireView()?.findViewById<LinearLayout>(R.id.buddy_progress)?.visibility = View.GONE
                            requireView()?.findViewById<RecyclerView>(R.id.buddy_list)?.visibility = View.VISIBLE
                            requireView()?.findViewById<TextView>(R.id.on_connected_friend)?.visibility = View.GONE

                            // The shimmer is stopped only if it was started, so a reload triggered
                            // without the shimmer running does not call stop needlessly.
                            if (requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container) != null) {
                                if (requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)!!.isAnimationStarted) {
                                    requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.stopShimmerAnimation()
                                }
                            }

                            // A new layout manager is set on every reply, so each reload also
                            // resets the list's scroll state.
                            requireView()?.findViewById<RecyclerView>(R.id.buddy_list)?.layoutManager = LinearLayoutManager(activity)
                            // One divider for the list, however often it is reloaded.
                            requireView()?.findViewById<RecyclerView>(R.id.buddy_list)?.takeIf { it.itemDecorationCount == 0 }?.addItemDecoration(RecyclerViewDivider(activity))
                            // Null entries are dropped before reaching the adapter, so its rows
                            // are all non-null; its callbacks open a profile or reload this list.
                            requireView()?.findViewById<RecyclerView>(R.id.buddy_list)?.adapter = if (activity != null) BuddyListAdapter(activity!!, data.data?.filterNotNull(), object : BuddyListAdapter.AcceptedList {
                                override fun clickOnUserName(item: PendingFriendData?) {
                                    if (activity != null && item != null) {
                                        // A null id skips the request entirely, so no progress
                                        // dialog is shown for that tap.
                                        val id = item?.id?.toInt()
                                        if (id != null) {
                                            (activity as BaseActivity).showProgressDialog()
                                            // The progress dialog shown here is hidden by
                                            // whichever of the two consumers below runs.
                                            disposables.add(ApiProvider.otherUserProfile(Constant.socialMobile, activity!!).getOtherUserProfile(id)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : Consumer<OtherUserProfile> {
                                                    override fun accept(profile: OtherUserProfile) {
                                                        (activity as BaseActivity).hideProgressDialog()
                                                        // The whole profile response goes to the next screen
                                                        // under the key "data", so no second fetch is needed
                                                        // there.
                                                        if (profile.status == ApiResponseCode.success.code) {//success
                                                            val intent = Intent(activity!!, OtherUserProfileActivity::class.java)
                                                            intent.putExtra("data", profile)
                                                            startActivity(intent)
                                                        } else {//failure
                                                            // A failure reply without a message shows nothing;
                                                            // the progress dialog has already been hidden above.
                                                            profile?.message?.let {
                                                                // The dialog takes its context from hostActivity, the
                                                                // context saved in onAttach, not from the activity
                                                                // property.
                                                                Dialogs_Custom.singleButtonDialog(hostActivity, hostActivity.resources.getString(R.string.app_name_alert), it, hostActivity.resources.getString(R.string.txt_Ok), object : Click {
                                                                    override fun onclick(p: Int, obj: Any, action: String) {
                                                                        if (action.equals(resources.getString(R.string.ok), true)) {


                                                                        }
                                                                    }

                                                                })
                                                            }
                                                        }

                                                    }

                                                }, object : Consumer<Throwable> {
                                                    // Network or parsing errors go to the host's shared
                                                    // errorHandler after the dialog is hidden.
                                                    override fun accept(e: Throwable) {
                                                        (activity as BaseActivity).hideProgressDialog()
                                                        (activity as BaseActivity).errorHandler(e, activity!!)
                                                    }

                                                }))
                                        }

                                    }
                                }

                                // A cancelled connection changes only the accepted list, so just
                                // that list is reloaded, with a progress dialog.
                                override fun clickOnCancelList(item: PendingFriendData?, pos: Int) {
                                    (activity as BaseActivity).hideProgressDialog()
                                    getAcceptedList(true)

                                }

                            }) else null
                        } else {
                            // An adapter with no rows and no listener replaces the old one, so
                            // rows from an earlier reply do not stay in the list.
                            requireView()?.findViewById<RecyclerView>(R.id.buddy_list)?.visibility = View.GONE
                            requireView()?.findViewById<RecyclerView>(R.id.buddy_list)?.adapter = if (activity != null) BuddyListAdapter(activity!!, null, null) else null
                            requireView()?.findViewById<LinearLayout>(R.id.buddy_progress)?.visibility = View.GONE
                            if (requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container) != null) {
                                if (requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)!!.isAnimationStarted) {
                                    requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.stopShimmerAnimation()
                                }
                            }
                            // This is the only place the empty-state text is shown; the branch
                            // with rows hides it again.
                            requireView()?.findViewById<TextView>(R.id.on_connected_friend)?.visibility = View.VISIBLE
                            (activity as BaseActivity).hideProgressDialog()
                        }
                    }
                }, object : Consumer<Throwable> {
                    // The whole handler is wrapped because requireView throws if the view is
                    // already gone when the error arrives; any exception here is caught and
                    // dropped.
                    override fun accept(e: Throwable) {
                        try {
                            requireView()?.findViewById<LinearLayout>(R.id.buddy_progress)?.visibility = View.GONE
                            if (requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container) != null) {
                                if (requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)!!.isAnimationStarted) {
                                    requireView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.stopShimmerAnimation()
                                }
                            }
                            // Hides only the dialog this call opened, matching the show check at
                            // the start.
                            if (show) {
                                (activity as BaseActivity).hideProgressDialog()
                            }
                            (activity as BaseActivity).errorHandler(e, activity!!)
                        } catch (e: Exception) {
                        }

                    }

                }))
        }
    }

    /**
     * Loads "Pending" requests; with at least one row the pending section is shown and filled,
     * otherwise the section is hidden and its adapter emptied.
     */
    fun getPendingList(show: Boolean) {
        if (activity != null) {
            if (show) {
                (activity as BaseActivity).showProgressDialog()
            }
            disposables.add(ApiProvider.pendingConnection(Constant.pending, activity!!).pendingConnection("Pending")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<PendingFriendResponse> {
                    override fun accept(data: PendingFriendResponse) {
                        if (show) {
                            (activity as BaseActivity).hideProgressDialog()
                        }
                        // Example: success with 2 rows shows layout_pending; success with an empty
                        // or null list hides it.
                        if (data.status == ApiResponseCode.success.code && (data.data?.size ?: 0) > 0) {
                            requireView()?.findViewById<LinearLayout>(R.id.layout_pending)?.visibility = View.VISIBLE
                            requireView()?.findViewById<RecyclerView>(R.id.pending_list)?.layoutManager = LinearLayoutManager(activity)
                            requireView()?.findViewById<RecyclerView>(R.id.pending_list)?.takeIf { it.itemDecorationCount == 0 }?.addItemDecoration(RecyclerViewDivider(activity))
                            // The adapter receives a mutable copy of the non-null rows, separate
                            // from the response's own list.
                            requireView()?.findViewById<RecyclerView>(R.id.pending_list)?.adapter = if (activity != null) BuddyPendingList(activity!!, data.data?.filterNotNull()?.toMutableList(), object : BuddyPendingList.UserClick {
                                // Cancelling affects only pending requests, so only that list is
                                // reloaded.
                                override fun cancel() {
                                    getPendingList(true)
                                }

                                // Accepting moves a person from pending to accepted, so both lists
                                // reload; only the accepted reload shows a dialog, so the pending
                                // one neither shows nor hides it.
                                override fun accept() {
                                    getAcceptedList(true)
                                    getPendingList(false)

                                }

                                // Same profile lookup as clickOnUserName in the accepted list:
                                // show dialog, fetch by id, open the profile or show the server
                                // message.
                                override fun otherUser(item: PendingFriendData?) {
                                    if (activity != null && item != null) {
                                        val id = item?.id?.toInt()
                                        if (id != null) {
                                            (activity as BaseActivity).showProgressDialog()
                                            disposables.add(ApiProvider.otherUserProfile(Constant.socialMobile, activity!!).getOtherUserProfile(id)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : Consumer<OtherUserProfile> {
                                                    override fun accept(profile: OtherUserProfile) {
                                                        (activity as BaseActivity).hideProgressDialog()
                                                        if (profile.status == ApiResponseCode.success.code) {//success
                                                            val intent = Intent(activity!!, OtherUserProfileActivity::class.java)
                                                            intent.putExtra("data", profile)
                                                            startActivity(intent)
                                                        } else {//failure
                                                            (activity as BaseActivity).hideProgressDialog()
                                                            profile?.message?.let {
                                                                Dialogs_Custom.singleButtonDialog(hostActivity, hostActivity.resources.getString(R.string.app_name_alert), it, hostActivity.resources.getString(R.string.txt_Ok), object : Click {
                                                                    override fun onclick(p: Int, obj: Any, action: String) {
                                                                        if (action.equals(resources.getString(R.string.ok), true)) {

                                                                        }
                                                                    }

                                                                })
                                                            }
                                                        }

                                                    }

                                                }, object : Consumer<Throwable> {
                                                    override fun accept(e: Throwable) {
                                                        (activity as BaseActivity).hideProgressDialog()
                                                        (activity as BaseActivity).errorHandler(e, activity!!)
                                                    }

                                                }))
                                        }

                                    }
                                }

                                // A rejected request leaves the accepted list unchanged, so only
                                // the pending list is reloaded.
                                override fun reject() {
                                    getPendingList(true)
                                }

                            }) else null
                        } else {
                            // Emptying the adapter as well as hiding the section keeps old
                            // requests from showing when the section reappears.
                            requireView()?.findViewById<LinearLayout>(R.id.layout_pending)?.visibility = View.GONE
                            requireView()?.findViewById<RecyclerView>(R.id.pending_list)?.adapter = if (activity != null) BuddyPendingList(activity!!, null, null) else null
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Unlike the accepted-list error handler this one touches no views, so an
                    // activity null check is its only guard.
                    override fun accept(e: Throwable) {
                        if (activity != null) {
                            if (show) {
                                (activity as BaseActivity).hideProgressDialog()
                            }
                            (activity as BaseActivity).errorHandler(e, activity!!)
                        }
                    }

                }))
        }
    }


    fun onPermissionGranted(permission: Int) {
        // The result comes back through onActivityResult, which reloads both lists; activity!!
        // throws if the fragment is detached when this runs.
        startActivityForResult(Intent(activity!!, ContactSyncActivity::class.java), Constant.CONTACT_SYNC)

    }

    /**
     * Runs for every result, including a cancelled one, and reloads both lists with a progress
     * dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getData(true)
    }


    override fun onAttach(context: Context) { // This will gets Context For Fragment
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        hostActivity = context as Activity
    }

    override fun onDestroy() {
        // clear() disposes every pending request but leaves the container reusable, and runs
        // before super.onDestroy.
        disposables.clear()
        super.onDestroy()
    }


}
