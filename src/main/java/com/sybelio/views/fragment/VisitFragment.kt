/*
 * Shows the user's events, fetched from the server, in a vertical RecyclerView, with a shimmer
 * placeholder until the reply arrives. onCreateView builds the list with an empty adapter and
 * onActivityCreated turns on the placeholder. Each onStart calls getEventList, whose reply flows
 * through setVisitResponse into setRecyclerViewValue, which replaces both the list field and the
 * adapter. Row callbacks from the adapter lead to remove, delete, check-in (through the invited
 * list and BarDetailActivity), feedback or map navigation, and a successful remove or delete
 * refetches the whole list. The progress dialog calls cast the host to BaseActivity, so the
 * fragment must be hosted by one.
 */
package com.sybelio.views.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.activity.BarDetailActivity
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.activity.FeedBackActivity
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.adapter.VisitFragmentOuterAdaptor
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.EventDataResponse
import com.sybelio.views.model.EventListModel
import com.sybelio.views.model.EventMainResponse
import com.sybelio.views.model.EventRemoveRequest
import com.sybelio.views.model.Result
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import listners.Click

class VisitFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: VisitFragmentOuterAdaptor
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Rows currently handed to the adapter; setRecyclerViewValue swaps in the list it receives,
     * and the starting empty list is what setRecyclerView shows before the first reply.
     */
    var list: List<EventDataResponse> = ArrayList()
    /**
     * Set in onAttach and used for dialogs, string lookups and the Maps package check; being
     * lateinit, any of those used before onAttach would throw.
     */
    private lateinit var hostActivity: Activity

    /**
     * The event list requests; cleared in onDestroy so no reply reaches a destroyed screen.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance(): VisitFragment {
            return VisitFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the context is not an Activity; other methods cast
        // further to BaseActivity or MainActivity.
        hostActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated view goes to setRecyclerView so the RecyclerView has its layout manager and
        // an empty adapter before any data arrives.
        val view = inflater.inflate(R.layout.fragment_visit, container, false)
        // Setting RecyclerView
        setRecyclerView(view)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView would throw without a view, hence the check; the ?. on txt_clear tolerates a
        // layout that lacks that view.
        if (view != null) {
            requireView().findViewById<LinearLayout>(R.id.buddy_progress).visibility = View.VISIBLE
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                .startShimmerAnimation()
            requireView().findViewById<TextView>(R.id.module_heading).text =
                getString(R.string.navigation_meet)
            requireView().findViewById<TextView>(R.id.txt_clear)?.visibility = View.GONE

        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the fragment becomes visible, so the list is fetched again on
        // each return, for example after BarDetailActivity or FeedBackActivity closes.
        activity?.let { getEventList(it) }
    }

    private fun getEventList(activity: Activity) {
        val tz: TimeZone = TimeZone.getDefault()
        val cal: java.util.Calendar = java.util.GregorianCalendar.getInstance(tz)
        // getOffset for the current instant includes any daylight saving then in effect, e.g.
        // 19800000 ms for UTC+05:30.
        val offsetInMillis: Int = tz.getOffset(cal.timeInMillis)
        val offset = java.lang.String.format(
            "%02d:%02d",
            abs(offsetInMillis / 3600000),
            abs(offsetInMillis / 60000 % 60)
        )
        // Keeps the sign and is the value sent to the server: UTC+05:30 gives 330 and UTC-03:00
        // gives -180.
        val offsetInMins = (TimeUnit.MILLISECONDS.toMinutes(offsetInMillis.toLong()))
        val offsetInSec = (TimeUnit.MILLISECONDS.toSeconds(offsetInMillis.toLong()))
        (activity as BaseActivity).showProgressDialog()

        // Added to disposables so onDestroy disposes it; the request runs on the io scheduler
        // while both callbacks run on the main thread because they touch views.
        disposables.add(ApiProvider.getInviteList(Constant.getEventList, activity).getEventList(
            offsetInMins)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success path: hides the dialog and placeholder, stops the shimmer only if it is
                // running, then hands the response to setVisitResponse.
                activity.hideProgressDialog()
                requireView().findViewById<LinearLayout>(R.id.buddy_progress).visibility =
                    View.GONE
                if (requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).isAnimationStarted) {
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                        .stopShimmerAnimation()
                }
                setVisitResponse(it)

            }, {
                // The view lookups sit inside try so that a missing view, where requireView
                // throws, still lets the dialog be hidden and errorHandler report the error.
                if (activity != null) {
                    try {
                        requireView().findViewById<LinearLayout>(R.id.buddy_progress).visibility =
                            View.GONE
                        if (requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).isAnimationStarted) {
                            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                                .stopShimmerAnimation()
                        }
                    } catch (ex: Exception) {

                    }
                    activity.hideProgressDialog()
                    activity.errorHandler(it, activity)
                }
            }))
        // This runs straight after subscribing, before any response arrives on the main thread, so
        // the placeholder shows until the reply hides it.
        requireView().findViewById<LinearLayout>(R.id.buddy_progress).visibility = View.VISIBLE
    }

    private fun setVisitResponse(mEventMainResponse: EventMainResponse?) {
        // A null response or any status other than the success code shows the no_event text and an
        // alert, and leaves the current rows unchanged.
        if (mEventMainResponse == null || mEventMainResponse.status != ApiResponseCode.success.code) {
            requireView().findViewById<TextView>(R.id.no_event)?.visibility = View.VISIBLE
            Dialogs_Custom.singleButtonDialog(hostActivity,
                hostActivity.resources.getString(R.string.app_name_alert),
                hostActivity.resources.getString(R.string.no_event_found),
                hostActivity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {

                        if (text.equals(resources.getString(R.string.ok), ignoreCase = true)) {

                        }
                    }
                })


        } else {
            // A non-empty data list replaces the rows. An empty list empties them and shows the
            // no-event message.
            if ((mEventMainResponse.data != null) && ((mEventMainResponse.data?.size!!) > 0)) {
                requireView().findViewById<TextView>(R.id.no_event)?.visibility = View.GONE
                if (viewAdapter != null && list != null) {
                    setRecyclerViewValue(mEventMainResponse.data!!)
                }

            } else {
                requireView().findViewById<TextView>(R.id.no_event)?.visibility = View.VISIBLE
                // Passing an empty list clears earlier rows, e.g. when the refetch after deleting
                // the last event returns no data.
                setRecyclerViewValue(emptyList())
                Dialogs_Custom.singleButtonDialog(hostActivity,
                    hostActivity.resources.getString(R.string.app_name_alert),
                    hostActivity.resources.getString(R.string.no_event_found),
                    hostActivity.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, obj: Any, text: String) {

                            if (text.equals(resources.getString(R.string.ok), ignoreCase = true)) {

                            }
                        }
                    })
            }
        }

    }

    private fun setRecyclerView(view: View) {
        // Vertical and not reversed, so the first event in the response is at the top.
        viewManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.mVisitRecyclerView).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            // use a linear layout manager
            layoutManager = viewManager
            isNestedScrollingEnabled = false

        }
        // Attaches an adapter over the still empty list, so the RecyclerView has an adapter from
        // the start.
        setRecyclerViewValue(list)

    }

    /**
     * Each call builds a fresh adapter over mlist and attaches it, rather than updating the old
     * one; the callback object routes every row action back into this fragment.
     */
    private fun setRecyclerViewValue(mlist: List<EventDataResponse>) {
        list = ArrayList()
        list = mlist
        viewAdapter =
            VisitFragmentOuterAdaptor(activity, list, object : VisitFragmentOuterAdaptor.OuterEventInterface {
                override fun outerEventRemoveMethod(pos: Int?, event_id: Int?) {
                    // Remove runs straight away without a confirmation, unlike delete below.
                    if (event_id != null && pos != null) {
                        removeEvent(event_id, pos)

                    }
                }

                override fun outerEventDeleteMethod(pos: Int?, event_id: Int?) {
                    // Delete asks first; deleteEvent runs only when the pressed button's text
                    // equals the OK string ignoring case, and only with a non-null id and
                    // position.
                    Dialogs_Custom.twoButtonDialog(hostActivity,
                        hostActivity.resources.getString(R.string.app_name_alert),
                        hostActivity.resources.getString(R.string.delete_event),
                        hostActivity.resources.getString(R.string.cancel),
                        hostActivity.resources.getString(R.string.ok),
                        object : Click {
                            override fun onclick(position: Int, obj: Any, text: String) {
                                if (text.equals(hostActivity.resources.getString(R.string.ok),
                                        ignoreCase = true)
                                ) {
                                    if (event_id != null && pos != null) {
                                        deleteEvent(event_id, pos)

                                    }
                                }
                            }
                        })
                }

                override fun outerEventCheckInOrCheckOutMethod(pos: Int?, event: EventListModel?) {
                    getInvitedBuddyList(pos, event)
                }

                override fun outerEventRatingMethod(pos: Int?, id: Int?, name: String?) {
                    val bundle = Bundle()
                    // FeedBackActivity gets the name under "name" and the id as a string under
                    // "data"; a null id stores a null string.
                    val intent = Intent(activity, FeedBackActivity::class.java)
                    bundle.putString("name", name)
                    bundle.putString("data", id?.toString())
                    activity?.startActivity(intent.putExtras(bundle))
                }


                override fun outerMovetoMapMethod(lat: String?, longs: String?) {
                    mapApplication(lat, longs)
                }

            }
            )
        recyclerView.adapter = viewAdapter
    }

    /**
     * Fetches the buddies invited to the event, then builds a place Result and a Beershopdetail
     * from the event's beer shop and opens BarDetailActivity with request code EVENT_DATA; nothing
     * is fetched when the event or its id is null.
     */
    internal fun getInvitedBuddyList(pos: Int?, eventListTemp: EventListModel?) {
        (activity as BaseActivity).showProgressDialog()
        if (activity != null && eventListTemp != null) {
            if (eventListTemp.event_id != null) {
                ApiProvider.getInvitedBuddyList(Constant.getInviteBuddy, activity!!)
                    .getInvitedBuddyList(eventListTemp.event_id!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        (activity as BaseActivity).hideProgressDialog()
                        val result = Result()
                        result.name = eventListTemp.beer_shop?.name
                        result.geometry = eventListTemp.beer_shop?.geometry
                        result.icon = eventListTemp.beer_shop?.icon
                        result.photos = eventListTemp.beer_shop?.photos
                        // TextUtils.isEmpty is true for null and "", so either case falls back to
                        // formatted_address.
                        result.vicinity = if (!TextUtils.isEmpty(eventListTemp.beer_shop?.vicinity)) {
                            eventListTemp.beer_shop?.vicinity
                        } else {
                            eventListTemp.beer_shop?.formatted_address
                        }
                        result.place_id = eventListTemp.beer_shop?.place_id

                        val beershopdetail = Beershopdetail()
                        beershopdetail.beer_shop_name = eventListTemp.beer_shop?.name
                        beershopdetail.beer_shop_google_id = eventListTemp.beer_shop?.google_id
                        beershopdetail.beer_shop_id = eventListTemp.beer_shop?.id
                        beershopdetail.favorite = eventListTemp.is_favourite
                        // users_checkin of 0 maps to user_check_in true; any other value, e.g. 1,
                        // maps to false.
                        if (eventListTemp.users_checkin == 0) {
                            beershopdetail.user_check_in = true
                        } else {
                            beershopdetail.user_check_in = false
                        }
                        // Copies the images into a new ArrayList, and stays null when the event
                        // has none.
                        beershopdetail.checkout_images = eventListTemp.checkout_images?.let { ArrayList(it) }
                        // An absent rating becomes 0f.
                        beershopdetail.rating = eventListTemp.rating ?: 0f
                        val bundle = Bundle()
                        bundle.putBoolean("isMap", false)
                        bundle.putInt("event_id", eventListTemp?.event_id ?: 0)
                        bundle.putParcelable("contact", beershopdetail)
                        bundle.putParcelable("data", result)
                        // isIndividual is false when the invited reply has at least one data
                        // entry, and true when the reply or its data is null or empty.
                        if (it != null && (it.data?.size ?: 0) > 0) {
                            bundle.putBoolean("isIndividual", false)
                        } else {
                            bundle.putBoolean("isIndividual", true)

                        }
                        bundle.putParcelable("invited", it)
                        bundle.putString("message", eventListTemp.message)
                        // Started from the activity rather than the fragment, so the EVENT_DATA
                        // result is delivered to the activity's onActivityResult.
                        activity!!.startActivityForResult(
                            Intent(activity, BarDetailActivity::class.java).putExtras(bundle),
                            Constant.EVENT_DATA
                        )
                    }, {
                        (activity as BaseActivity).hideProgressDialog()
                        (activity as BaseActivity).errorHandler(it, activity)
                    })
            }
        }

    }


    /**
     * Sends an EventRemoveRequest whose list holds just this id as text, e.g. 42 becomes ["42"],
     * through the removeEvent call, and refetches the list on success.
     */
    internal fun removeEvent(eventId: Int, pos: Int) {
        (activity as BaseActivity).showProgressDialog()
        if (activity != null) {
            val list = ArrayList<String>()
            list.add(eventId.toString())
            val request = EventRemoveRequest()
            request.event_id_list = list
            ApiProvider.deleteEvent(Constant.deleteEvent, activity!!)
                .removeEvent(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    (activity as BaseActivity).hideProgressDialog()
                    getEventList(activity as Activity)

                }, {
                    (activity as BaseActivity).hideProgressDialog()
                    (activity as BaseActivity).errorHandler(it, activity)
                })
        }


    }

    /**
     * Sends the raw id to the deleteEvent call; on success the list is refetched rather than row
     * pos being removed locally.
     */
    internal fun deleteEvent(eventId: Int, pos: Int) {
        (activity as BaseActivity).showProgressDialog()
        if (activity != null) {
            ApiProvider.deleteEvent(Constant.deleteEvent, activity!!)
                .deleteEvent(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    (activity as BaseActivity).hideProgressDialog()
                    getEventList(activity as Activity)
                }, {
                    (activity as BaseActivity).hideProgressDialog()
                    (activity as BaseActivity).errorHandler(it, activity)
                })

        }
    }

    override fun onDestroy() {
        // clear disposes the pending event list request but leaves the container usable, and runs
        // before super.onDestroy.
        disposables.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result for EVENT_DATA switches the bottom navigation to the home item; this
        // requires the host to be MainActivity with a navigation view.
        if (requestCode == Constant.EVENT_DATA && resultCode == Activity.RESULT_OK) {
            (activity as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                R.id.navigation_home
        }
    }

    /**
     * With Maps available, starts turn-by-turn navigation, e.g. lat "48.85" and longs "2.35" give
     * google.navigation:q=48.85,2.35; otherwise a dialog offers the Maps store page when OK is
     * pressed.
     */
    internal fun mapApplication(lat: String?, longs: String?) {
        if (isGoogleMapsInstalled()) {
            val gmmIntentUri = Uri.parse("google.navigation:q=$lat,$longs")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Setting the package makes only the Maps app handle the intent, which is why
            // isGoogleMapsInstalled is checked first.
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        } else {
            Dialogs_Custom.twoButtonDialog(hostActivity,
                hostActivity.resources.getString(R.string.alert_google_maps),
                hostActivity.resources.getString(R.string.alert_google_map_msg),
                hostActivity.resources.getString(R.string.cancel),
                hostActivity.resources.getString(R.string.ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {

                        if (text.equals(hostActivity.resources.getString(R.string.ok),
                                ignoreCase = true)
                        ) {
                            val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.apps.maps"))
                            startActivity(intent)
                        }
                    }
                })
        }
    }

    /**
     * True only when the Maps package exists and is enabled; a missing package throws
     * NameNotFoundException, which becomes false.
     */
    fun isGoogleMapsInstalled(): Boolean {
        return try {
            val info =
                hostActivity.packageManager.getApplicationInfo("com.google.android.apps.maps", 0)
            info.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

}
