/* Stand-in for the Google Maps client (see com.google.android.gms.maps.SupportMapFragment). */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
