/* Stand-in for the Google Maps client (see com.google.android.gms.maps.SupportMapFragment): a marker's icon. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
