/* Stand-in for the Google Maps client (see SupportMapFragment): the map's controls. */
package com.google.android.gms.maps;

public class UiSettings {

    public boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
