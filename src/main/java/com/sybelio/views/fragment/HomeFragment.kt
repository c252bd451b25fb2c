package com.sybelio.views.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Gallery
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.activity.CheckInBuddiesInResturent
import com.sybelio.views.activity.MorePageActivity
import com.sybelio.views.activity.TextStringSearchListActivity
import com.sybelio.views.adapter.CheckedInCatAdapter
import com.sybelio.views.adapter.DashboardImageAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.Checkin_Data
import com.sybelio.views.model.FindBearShopsPost
import com.sybelio.views.model.GooglePlaceApi
import com.sybelio.views.model.Result
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.utils.DialogBox
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The home tab: a map whose centre decides where bars are looked up (the server's saved bars
 * first, else a places search), the address of that centre, a search box, the category strip,
 * the strip of bars the user's buddies go to and the strip of places where buddies are checked in.
 */
class HomeFragment : HomeBaseFragment(), OnMapReadyCallback {

    var mMap: GoogleMap? = null

    /**
     * When true, the next camera-idle event is swallowed and the flag reset.
     */
    var singleCallMethod = false

    /**
     * Set when the camera moves to the device location, so that move skips the address lookup.
     */
    var isCurrent = false

    /**
     * Set when the camera moves to a searched place, so that move keeps the searched label.
     */
    var search = false

    /**
     * The first camera-idle event only sets this; later ones look up the bars around the centre.
     */
    var first_time_call_api_not_call: Boolean? = false
    var mLocationMain: LatLng? = null

    /**
     * The places last drawn on the map.
     */
    var mainGooglePlaceList: GooglePlaceApi? = null

    /**
     * The chosen category; it is sent with every lookup and is the places search keyword.
     */
    var textString: String = ""

    companion object {
        private const val SEARCH_PLACE = 3002
        private const val MORE_CATEGORY = 3003

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.current_location_icon).setOnClickListener(CurrentLocationClickListener(this))
        requireView().findViewById<ImageView>(R.id.img_search).setOnClickListener(LocationPermissionClickListener(this))
        requireView().findViewById<Gallery>(R.id.gallery).onItemClickListener = GalleryItemClickListener(this)
        requireView().findViewById<Gallery>(R.id.gallery_check_in).setOnItemClickListener { parent, _, position, _ ->
            startActivity(
                Intent(activity, CheckInBuddiesInResturent::class.java)
                    .putExtra("buddies_obj", parent.adapter.getItem(position) as Checkin_Data)
            )
        }

        // In HomeBaseFragment.setColor order; the label is the category sent with the lookups.
        val categories = listOf(
            R.id.mIvBeveryPartner to R.id.mTvBeveryPartner,
            R.id.im_bevery to R.id.txt_bevery,
            R.id.im_pub to R.id.txt_pub,
            R.id.im_gast to R.id.txt_gast,
            R.id.im_sports_bar to R.id.txt_sports_bar,
            R.id.im_bar to R.id.txt_bar,
            R.id.im_bar_grill to R.id.txt_grill,
            R.id.im_resturent to R.id.txt_resturent
        )
        categories.forEachIndexed { index, (image, label) ->
            requireView().findViewById<ImageView>(image).setOnClickListener {
                clickCategory(index, requireView().findViewById<TextView>(label).text.toString())
            }
        }
        requireView().findViewById<ImageView>(R.id.im_more).setOnClickListener {
            startActivityForResult(Intent(activity, MorePageActivity::class.java), MORE_CATEGORY)
        }

        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        checkInBuddies()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.setOnCameraIdleListener(CameraIdleListener(this))
        // The map opens on the device location: the current-location button is tapped once the
        // screen is shown. Without the location permission it stays where it is and says why.
        if (checkPermission()) {
            val root = requireView()
            root.post {
                if (isAdded) root.findViewById<ImageView>(R.id.current_location_icon).performClick()
            }
        } else {
            DialogBox(hostActivity).showMessage(getString(R.string.alert_location_permission), MapDialogClickListener())
        }
    }

    private fun clickCategory(index: Int, category: String) {
        setColor(index)
        textString = category
        requireView().post(ClickCategoryRunnable)
        lookUpCentre()
    }

    /**
     * Looks up the bars around the map centre again, for a new category.
     */
    private fun lookUpCentre() {
        clearMap()
        val target = mMap?.cameraPosition?.target
        if (target != null && target.latitude != 0.0 && target.longitude != 0.0) {
            setLocation(target)
        }
    }

    /**
     * Called off the UI thread with the address of the map centre.
     */
    fun setAddress(address: String?) {
        activity?.runOnUiThread {
            view?.let {
                it.findViewById<TextView>(R.id.txt_search_name).text =
                    address ?: it.context.getString(R.string.hint_search_location)
            }
        }
    }

    /**
     * Asks the server for the bars it saved around current in the chosen category.
     * HomeFragmentSetLocationConsumer marks them, or searches the places there when there are none.
     */
    fun setLocation(current: LatLng) {
        val activity = activity ?: return
        (activity as BaseActivity).showProgressDialog()
        val consumer = HomeFragmentSetLocationConsumer(this, current)
        ApiProvider.findBearShopesBuddies(Constant.saveBearBuddies, activity)
            .findBearShopsBuddies(FindBearShopsPost(current.latitude, current.longitude, textString))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, SetLocationErrorConsumer(consumer))
    }

    /**
     * Marks the places on the map and asks the server which of the user's buddies go to them.
     */
    fun setMarker(data: GooglePlaceApi?) {
        mainGooglePlaceList = data
        mMap?.clear()
        val results = data?.results?.filterNotNull()?.toSet() ?: emptySet()
        for (result in results) {
            val lat = result.geometry?.location?.lat
            val lng = result.geometry?.location?.lng
            if (lat != null && lng != null) {
                mMap?.addMarker(MarkerOptions().position(LatLng(lat, lng)).title(result.name))
            }
        }
        dashboard(results)
    }

    private fun dashboard(results: Set<Result>) {
        val activity = activity ?: return
        ApiProvider.dashboard(Constant.saveBearBuddies, activity).dashboard(results)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val root = view ?: return@subscribe
                val beershopdetails = it.data?.beershopdetails?.filterNotNull()
                val gallery = root.findViewById<Gallery>(R.id.gallery)
                if (it.status == ApiResponseCode.success.code && !beershopdetails.isNullOrEmpty()) {
                    gallery.adapter = DashboardImageAdapter(activity, beershopdetails, results)
                    gallery.visibility = View.VISIBLE
                    // The centre mug comes back when the strip is closed (GalleryItemClickListener).
                    root.findViewById<RelativeLayout>(R.id.mug_icon).visibility = View.GONE
                } else {
                    gallery.visibility = View.GONE
                }
            }, {
                (activity as BaseActivity).errorHandler(it, activity)
            })
    }

    /**
     * The places where the user's buddies are checked in; a tap lists the buddies at one of them.
     */
    private fun checkInBuddies() {
        val activity = activity ?: return
        ApiProvider.checkInBuddies(Constant.checkIn, activity).checkInBuddies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val gallery = view?.findViewById<Gallery>(R.id.gallery_check_in) ?: return@subscribe
                val checkinData = it.data?.checkin_data
                if (it.status == ApiResponseCode.success.code && !checkinData.isNullOrEmpty()) {
                    gallery.adapter = CheckedInCatAdapter(activity, checkinData)
                    gallery.visibility = View.VISIBLE
                } else {
                    gallery.visibility = View.GONE
                }
            }, {
                (activity as BaseActivity).errorHandler(it, activity)
            })
    }

    /**
     * Removes the markers and the strip of bars; the places list is left empty, not null.
     */
    fun clearMap() {
        mMap?.clear()
        mainGooglePlaceList = GooglePlaceApi()
        view?.findViewById<Gallery>(R.id.gallery)?.visibility = View.GONE
    }

    /**
     * Opens the place search for the text in the search box.
     */
    fun openAutocompleteActivity() {
        startActivityForResult(
            Intent(activity, TextStringSearchListActivity::class.java)
                .putExtra("address", requireView().findViewById<TextView>(R.id.txt_search_name).text.toString()),
            SEARCH_PLACE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both screens say with "is" whether something was picked.
        if (resultCode != Activity.RESULT_OK || data == null || !data.getBooleanExtra("is", false)) {
            return
        }
        when (requestCode) {
            SEARCH_PLACE -> data.getParcelableExtra<GooglePlaceApi>("GooglePlaceApi")?.let { searchPlace(it, data) }
            MORE_CATEGORY -> clickCategory(8, data.getStringExtra("data") ?: "")
        }
    }

    /**
     * Shows the picked place's address and moves the map there; the bars around it are then looked
     * up by the camera-idle event.
     */
    private fun searchPlace(googlePlaceApi: GooglePlaceApi, data: Intent) {
        activity?.runOnUiThread(SearchAddressRunnable(googlePlaceApi, this, data))
        val location = googlePlaceApi.results?.firstOrNull()?.geometry?.location
        val lat = location?.lat
        val lng = location?.lng
        if (lat != null && lng != null) {
            search = true
            clearMap()
            mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
        }
    }
}
