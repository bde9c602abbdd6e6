/*
 * Stand-in for the Google Maps client (see SupportMapFragment): keeps the markers, circles and camera that it is
 * given, where a run can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    public CameraUpdate camera;
    public boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
    }

    public void addCircle(CircleOptions circle) {
        circles.add(circle);
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
