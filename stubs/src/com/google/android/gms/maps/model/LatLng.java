// Stand-in for com.google.android.gms.maps.model.LatLng of the Google Maps SDK (Google Play
// services), which this build cannot use: a point given by latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
