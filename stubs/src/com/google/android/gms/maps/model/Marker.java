// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK (Google Play
// services): a marker the map keeps. Nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }
}
