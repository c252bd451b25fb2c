/*
 * Opens the bar detail screen for a tapped gallery card. It takes the adapter item at the tapped
 * position and looks for the Google place result whose id matches the item's beer_shop_google_id.
 * It passes both to BarDetailActivity, started for a result with request code Constant.BAR_DETAIL.
 * The gallery then plays right_animation and is hidden, and the mug icon returns one second later.
 */
package com.sybelio.views.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.Gallery
import android.widget.RelativeLayout
import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.views.activity.BarDetailActivity
import com.sybelio.views.adapter.DashboardImageAdapter
import com.sybelio.views.model.Result

internal class GalleryItemClickListener(private val fragment: HomeFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val bundle = Bundle()
        val gallery = fragment.requireView()!!.findViewById<Gallery>(R.id.gallery)
        val item = (gallery.adapter as DashboardImageAdapter).getItem(position)
        var model: Result? = null

        // This is a linear scan where the first match wins; model stays null when the list, its
        // results or a match is missing, so "data" may be null.
        fragment.mainGooglePlaceList?.results?.let { results ->
            for (element in results) {
                val rslt = element as Result
                // Only the item's id is trimmed; the result id is compared as it stands.
                if (rslt.id != null && rslt.id == item?.beer_shop_google_id?.trim()) {
                    model = rslt
                    System.out.print("" + rslt.name.toString() + " ")
                    break
                }
            }
        }

        bundle.putParcelable(
            "contact",
            item
        )
        bundle.putBoolean("isMap", true)
        bundle.putParcelable(
            "data",
            model
        )
        fragment.activity!!.startActivityForResult(
            Intent(
                fragment.activity,
                BarDetailActivity::class.java
            )
                .putExtras(bundle),
            Constant.BAR_DETAIL
        )
        val animation =
            AnimationUtils.loadAnimation(fragment.activity, R.anim.right_animation)
        fragment.requireView()!!.findViewById<Gallery>(R.id.gallery).startAnimation(animation)
        fragment.requireView()!!.findViewById<Gallery>(R.id.gallery).visibility=View.GONE
        // requireView runs when the 1000 ms delay ends, so it throws if the fragment's view is
        // gone by then.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                fragment.requireView()!!.findViewById<RelativeLayout>(R.id.mug_icon).visibility = View.VISIBLE
            }, 1000)
    }
}
