/* Stand-in for the Google Maps client (see com.google.android.gms.maps.SupportMapFragment): a circle. */
package com.google.android.gms.maps.model;

public class CircleOptions {

    public LatLng center;
    public double radius;
    /**
     * Starts transparent here; the library's stroke default is black.
     */
    public int strokeColor;
    public int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
