/*
 * Handles a place search response for SetLocationCallback, which supplies the fragment, the search
 * text and the centre point. A null response is ignored, and the progress dialog then stays open.
 * A response with results hides the dialog, saves the search and draws markers. A response with no
 * results hides the dialog and may clear the map.
 */
package com.sybelio.views.fragment

import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.model.GooglePlaceApi
import com.sybelio.views.model.Location_SaveBeer
import com.sybelio.views.model.SaveBeerBuddiesInDB
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class SearchResultConsumer(private val callback: SetLocationCallback) : Consumer<GooglePlaceApi> {
    override fun accept(t: GooglePlaceApi?) {

        t?.let {
            (callback.fragment.activity as BaseActivity).hideProgressDialog()
            // Non-empty results are saved with the search text and map centre on the io scheduler
            // without being awaited (a failed save is reported), then drawn as markers.
            if (t.results!!.size > 0) {
                ApiProvider.saveBearShopesBuddies(Constant.saveBearBuddies,callback.fragment.activity!!)
                    .saveBearShopsBuddies(SaveBeerBuddiesInDB(callback.fragment.textString, Location_SaveBeer(callback.current.latitude,callback.current.longitude),t))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SaveSuccessConsumer, Consumer { (callback.fragment.activity as? BaseActivity)?.errorHandler(it, callback.fragment.activity) })

                callback.fragment.setMarker(t)
            } else if (callback.fragment.mainGooglePlaceList?.results == null || callback.fragment.mainGooglePlaceList?.results!!.size > 0) {
                callback.fragment.clearMap()

            }
        }
    }
}
