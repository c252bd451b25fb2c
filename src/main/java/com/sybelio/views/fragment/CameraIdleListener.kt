/*
 * Reacts to the map coming to rest after a camera move. Unless a one-shot skip flag is set, it
 * hides the progress dialog, shows the mug icon, looks up the map centre's address on a background
 * thread and passes the centre to the fragment's setLocation. It reads and resets several
 * HomeFragment flags (singleCallMethod, isCurrent, search, first_time_call_api_not_call), so the
 * order in which other code sets them decides which branches run. The centre comes from
 * fragment.mMap, which must be set before the first idle event.
 */
package com.sybelio.views.fragment

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.sybelio.R
import com.sybelio.views.activity.BaseActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.utils.Utility

internal class CameraIdleListener(private val fragment: HomeFragment) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        // A true singleCallMethod skips this whole idle event and clears the flag, so each time it
        // is set, one event is skipped.
        if (fragment.singleCallMethod==false) {
            (fragment.activity as BaseActivity).hideProgressDialog()
            fragment.requireView()!!.findViewById<RelativeLayout>(R.id.mug_icon).visibility = View.VISIBLE
            Log.e("Home", "CameraIdle")
            val midLatLng: LatLng? = fragment.mMap!!.cameraPosition.target
            // isCurrent is set by the current-location button before it animates the camera, so
            // that move gets no address lookup; the else branch clears the flag for the next move.
            if (midLatLng != null && !fragment.isCurrent) {
                // Address lookup runs on a background thread
                Thread {
                    // A true search flag suppresses a single reverse lookup and is cleared from
                    // the background thread.
                    if (fragment.search) {
                        fragment.search = false
                    } else {
                        val address = Utility.getAddress(
                            fragment.activity,
                            midLatLng.latitude,
                            midLatLng.longitude
                        )

                        fragment.setAddress(
                            address
                        )
                    }
                }.start()

                fragment.requireView()!!.findViewById<ImageView>(R.id.current_location_icon).setImageDrawable(
                    fragment.activity?.let { ContextCompat.getDrawable(it, R.drawable.gps_location_icon) }
                )
            } else {
                fragment.isCurrent = false
            }
            // A zero in either coordinate, such as (0.0, 5.0), blocks setLocation. While
            // first_time_call_api_not_call is false, the idle event only sets it to true, so
            // setLocation first runs on the next qualifying event.
            if (midLatLng != null && midLatLng.latitude != 0.0
                && midLatLng.longitude != 0.0 && fragment.first_time_call_api_not_call == true
            ) {
                fragment.setLocation(midLatLng)
            } else {
                fragment.first_time_call_api_not_call = true
            }
        }else{
            fragment.singleCallMethod=false;
        }

    }
}
