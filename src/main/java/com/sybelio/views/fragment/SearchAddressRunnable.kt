/*
 * Sets the fragment's search text to the formatted address of the first place result. results must
 * hold at least one element, since elementAt(0) throws on an empty list. A null list or address
 * yields the text "null".
 */
package com.sybelio.views.fragment

import android.content.Intent
import android.widget.TextView
import com.sybelio.R
import com.sybelio.views.model.GooglePlaceApi

internal class SearchAddressRunnable(
    private var googlePlaceApi: GooglePlaceApi,
    private val fragment: HomeFragment,
    data: Intent?
) : Runnable {
    override fun run() {
        val txtPlaceName = fragment.requireView().findViewById<TextView>(R.id.txt_search_name)
        txtPlaceName.text =
            "" + googlePlaceApi.results?.elementAt(0)?.formatted_address
    }
}
