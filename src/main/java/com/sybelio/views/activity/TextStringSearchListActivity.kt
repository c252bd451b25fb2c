/*
 * Searches for places near the device by a text string and returns the one the user picks to the
 * calling activity. initialize reads the "address" extra and asks GPSTraking for the last
 * location. Its callback passes the coordinates and text to setLocation, which calls the
 * n_category service on an IO thread and fills the sticky-header list on the main thread. The
 * response is kept in mGooglePlaceApi so that textSearch, called by the adapter when a row is
 * chosen, can copy its token and status into the result. Picking a row, Cancel and Back all finish
 * with RESULT_OK, and the "is" extra tells the caller whether a place came back.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.adapter.TextSearchListAdapter
import com.sybelio.views.model.GooglePlaceApi
import com.sybelio.views.model.Result
import com.google.android.gms.maps.model.LatLng
import com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.GPSTraking
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class TextStringSearchListActivity : BaseActivity(), TextSearchListAdapter.TextSearch {
    /**
     * Set to this activity in initialize and cast to BaseActivity for the progress dialog and
     * error handling, so initialize must run before setLocation.
     */
    private var context: Context? = null
    /**
     * Holds the last non-empty search response; textSearch reads its next_page_token and status
     * from here.
     */
    private var mGooglePlaceApi: GooglePlaceApi? = GooglePlaceApi()
    internal val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aa_text_search_layout)
        initialize()
    }

    /**
     * Initializing Xml component
     */
    private fun initialize() {
        context = this
        findViewById<TextView>(R.id.module_heading).text =
            getString(R.string.text_search_list)
        findViewById<TextView>(R.id.txt_clear).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_clear).text = getString(R.string.txt_cancel)
        findViewById<TextView>(R.id.txt_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                backpress()
            }
        })

        if (intent!=null) {
            // The !! makes a launch without extras throw here, so the caller must pass extras
            // carrying the address.
            val extras = intent.extras!!
            if(extras!=null){
                val address = extras.getString("address")
                val traking =
                    GPSTraking()
                // The lookup is asynchronous, so setLocation runs only once the callback delivers
                // coordinates; address!! then requires the "address" extra to be present.
                traking.getLastLocation(
                    context as AppCompatActivity,
                    object :
                        GPSTraking.GetLocation {
                        override fun getLocation(latitude: Double, longitude: Double) {
                            val current =
                                LatLng(
                                    latitude,
                                    longitude
                                )
                            setLocation(
                                current,
                                address!!
                            )
                        }
                    }
                )
            }
        }

    }

    private fun setLocation(current: LatLng, textString: String) {
        // Exceptions thrown while building the request are caught below, which hides the progress
        // dialog; errors from the request itself go to the second Consumer instead.
        try {
            (context as BaseActivity?)!!.showProgressDialog()
            // Either coordinate at exactly 0.0 counts as no location: for example latitude 0.0
            // with longitude 12.5 skips the request and shows the location_not_got dialog.
            if (current.longitude != 0.0 && current.latitude != 0.0) {
                ApiProvider.provideService(Constant.googleAPi, context!!)
                    .n_category(
                        current.latitude.toString(),
                        current.longitude.toString(),
                        textString
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<GooglePlaceApi> {
                        override fun accept(mGoogleMapApi: GooglePlaceApi?) {
                            if (mGoogleMapApi != null) {
                                // Only a non-empty result list replaces mGooglePlaceApi and builds
                                // the adapter; zero results keep any earlier response and show the
                                // not_bar_found_txt dialog instead.
                                if (mGoogleMapApi.results?.size!! > 0) {
                                    mGooglePlaceApi = mGoogleMapApi
                                    (context as BaseActivity?)!!.hideProgressDialog()
                                    // The adapter gets this activity both as context and as the
                                    // TextSearch listener, which is how row taps reach textSearch.
                                    findViewById<KmRecyclerView>(R.id.list_text_search).layoutManager =
                                        LinearLayoutManager(this@TextStringSearchListActivity)
                                    findViewById<KmRecyclerView>(R.id.list_text_search).adapter = TextSearchListAdapter(
                                        this@TextStringSearchListActivity,
                                        this@TextStringSearchListActivity,
                                        mGoogleMapApi.results
                                    )
                                } else {
                                    (context as BaseActivity?)!!.hideProgressDialog()
                                    Dialogs_Custom.singleButtonDialog(
                                        activity, activity.resources.getString(R.string.app_name_alert),
                                        activity.resources.getString(R.string.not_bar_found_txt),
                                        activity.resources.getString(R.string.txt_Ok)
                                    ) { position, `object`, resp ->
                                        if (resp.equals(
                                                resources.getString(R.string.ok),
                                                ignoreCase = true
                                            )
                                        ) {

                                        }
                                    }
                                }
                            }
                        }
                    }, object : Consumer<Throwable> {
                        @Throws(Exception::class)
                        override fun accept(throwable: Throwable) {
                            (context as BaseActivity?)!!.hideProgressDialog()
                            // Errors from the network call hide the dialog and are handed to
                            // BaseActivity.errorHandler with this activity.
                            if (context != null) (context as BaseActivity?)!!.errorHandler(
                                throwable,
                                context as BaseActivity
                            )
                        }
                    })
            } else {
                (context as BaseActivity?)!!.hideProgressDialog()
                Dialogs_Custom.singleButtonDialog(
                    activity,
                    activity.resources.getString(R.string.app_name_alert),
                    activity.resources.getString(R.string.location_not_got),
                    activity.resources.getString(R.string.txt_Ok)
                ) { position, `object`, resp ->
                    if (resp.equals(resources.getString(R.string.ok), ignoreCase = true)) {

                    }
                }
            }
        } catch (e: Exception) {
            (context as BaseActivity?)!!.hideProgressDialog()
            e.printStackTrace()
        }
    }

    override fun textSearch(mResult: Result?) {
        // A fresh object is built rather than passing the whole response, so the caller sees only
        // the chosen result plus the stored token and status; the result is added only if the new
        // object's results list is non-null.
        val mGooglePlaceApi = GooglePlaceApi()
        mGooglePlaceApi.next_page_token = this.mGooglePlaceApi?.next_page_token
        mGooglePlaceApi.status = this.mGooglePlaceApi?.status
        mGooglePlaceApi.results?.add(mResult)
        val intent = Intent()
        intent.putExtra("GooglePlaceApi", mGooglePlaceApi)
        // "is" true marks a chosen place; backpress sends false with the same RESULT_OK code.
        intent.putExtra("is", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        backpress()
    }

    /**
     * Used by both the Cancel text and the system Back button, so leaving without a choice still
     * returns RESULT_OK and the caller must check "is" rather than the result code.
     */
    private fun backpress() {
        val intent = Intent()
        intent.putExtra("is", false)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
