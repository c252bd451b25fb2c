// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK, which needs Google
// Play services on the device and cannot show a map here. It draws nothing: it keeps the camera
// position and the markers, and calls the camera-idle listener on the main thread once the camera
// has stopped moving.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 0f);
    private OnCameraIdleListener onCameraIdleListener;

    // Several moves in a row end in one idle call, as on the real map.
    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply();
        cameraStopped();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    void cameraStopped() {
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    // Once the map's view is gone the map reports nothing more.
    void release() {
        handler.removeCallbacks(cameraIdle);
        onCameraIdleListener = null;
    }
}
