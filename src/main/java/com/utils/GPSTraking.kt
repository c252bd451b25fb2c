/*
 * Fetches the device's last known location through the fused location provider and delivers it to
 * a GetLocation callback, and checks whether a set of runtime permissions is granted.
 * getLastLocation stores the listener and the client in fields, then answers asynchronously once
 * the location task completes.
 */
package com.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

class GPSTraking {
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var getLocationListener: GetLocation

    fun getLastLocation(activity: AppCompatActivity?, listener: GetLocation) {
        // With no activity, nothing is requested and the listener is never called.
        if (activity == null) {
            return;
        }
        getLocationListener = listener;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        fusedLocationClient.lastLocation
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful && task.result != null) {
                    getLocationListener.getLocation(
                        task.result!!.latitude,
                        task.result!!.longitude
                    );
                } else {
                    // A failed task or a missing cached location is reported as (0.0, 0.0) instead
                    // of skipping the callback.
                    getLocationListener.getLocation(0.0, 0.0);
                }
            }
    }

    fun checkAllPermissionGranted(act: Activity, permissionList: Array<String>): Boolean {
        // Returns false at the first permission that is not granted. An empty array returns true.
        for (i in permissionList) {
            if (ContextCompat.checkSelfPermission(
                    act,
                    i
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
        }
        return true
    }


    interface GetLocation {
        fun getLocation(latitude : Double, longitude : Double);
    }
}
