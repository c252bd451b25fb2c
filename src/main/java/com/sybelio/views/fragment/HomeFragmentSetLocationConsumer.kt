/*
 * Handles the response of a nearby-results lookup for the home screen and picks between two
 * outcomes. The progress dialog is hidden first. A successful response with at least one result is
 * passed to the fragment as map markers. Any other response shows the dialog again and starts a
 * category query around `current` using the fragment's search text. That query's results go to
 * SearchResultConsumer and its errors to SetLocationErrorConsumer, and both receive this object as
 * their SetLocationCallback.
 */
package com.sybelio.views.fragment

import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.FindBeerBuddiesInDB
import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HomeFragmentSetLocationConsumer(
    private val homeFragment: HomeFragment,
    override val current: LatLng
) : Consumer<FindBeerBuddiesInDB>, SetLocationCallback {
    /**
     * Lets the follow-up consumers reach the same fragment that started the lookup.
     */
    override val fragment: HomeFragment
        get() = homeFragment

    override fun accept(
        findBeerBuddiesInDB: FindBeerBuddiesInDB?
    ) {

        (homeFragment.activity!! as BaseActivity).hideProgressDialog()

        // All four checks must pass to use the data. A null `data` or `results` counts as size 0,
        // so a success status with an empty list still takes the fallback query.
        if (findBeerBuddiesInDB != null && findBeerBuddiesInDB.status != null
            && ApiResponseCode.success.code == findBeerBuddiesInDB!!.status
            && (findBeerBuddiesInDB.data?.results?.size ?: 0) > 0) {


            // Reached only when at least one result exists, so the fragment always receives a
            // non-empty set.
            homeFragment.setMarker(findBeerBuddiesInDB.data)

        } else {
            (homeFragment.activity!! as BaseActivity).showProgressDialog()
            /*
                * For find particular places
                * */
            ApiProvider.provideService(
                Constant.googleAPi,
                homeFragment.activity!!
            )
                .category(current.latitude.toString(), current.longitude.toString(), homeFragment.textString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SearchResultConsumer(this), SetLocationErrorConsumer(this))

        }
    }
}
