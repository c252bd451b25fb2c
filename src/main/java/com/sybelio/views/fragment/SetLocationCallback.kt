package com.sybelio.views.fragment

import com.google.android.gms.maps.model.LatLng

/**
 * The fragment and map centre a places search was made for. SearchResultConsumer and
 * SetLocationErrorConsumer read them when the search answers.
 */
interface SetLocationCallback {
    val fragment: HomeFragment
    val current: LatLng
}
