/* Stand-in for the Google Maps client (see com.google.android.gms.maps.SupportMapFragment): a marker. */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    /**
     * Public here; the library's are private, read through getters.
     */
    public LatLng position;
    public String title;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
