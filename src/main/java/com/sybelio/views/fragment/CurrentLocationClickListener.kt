/*
 * On click, asks GPSTraking for the last known location and, when it arrives, hides the
 * categories, clears the map and stores the point in mLocationMain. It then animates the camera
 * there at zoom 10, resets the search text to its hint and switches the location icon to its
 * active drawable. The isCurrent flag set here is read by CameraIdleListener when that animation
 * settles.
 */
package com.sybelio.views.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.sybelio.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.utils.GPSTraking

internal class CurrentLocationClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        GPSTraking().getLastLocation(
            fragment.activity as AppCompatActivity,
            object : GPSTraking.GetLocation {

                override fun getLocation(
                    latitude: Double,
                    longitude: Double
                ) {
                    fragment.hideCategory()
                    fragment.clearMap()
                    // This is set before animateCamera so that the idle event the animation causes
                    // already sees it.
                    fragment.isCurrent = true
                    val current = LatLng(latitude, longitude)
                    fragment.mLocationMain =
                        current
                    // Showing the current location in Google Map
                    val cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(current, 10f)
                    fragment.mMap?.animateCamera(cameraUpdate)
                    // Only the text change is posted to the UI thread; the camera and icon updates
                    // run directly on the thread that delivers the callback.
                    fragment.activity?.runOnUiThread {
                        val txtPlaceName =
                            fragment.requireView()!!.findViewById<TextView>(R.id.txt_search_name)
                        txtPlaceName.text =
                            fragment.getString(R.string.hint_search_location)
                    }

                    fragment.requireView()!!.findViewById<ImageView>(R.id.current_location_icon).setImageDrawable(
                        fragment!!.activity?.let { ContextCompat.getDrawable(it, R.drawable.gps_location_active_icon) }
                    )
                }
            })
    }
}
