/*
 * Shows the points of sale around the device as markers on a map. onCreate takes the last known
 * position from the best enabled fine-accuracy provider and keeps the built-in coordinates when
 * there is none. SimpleTask then calls Puntos.ubicacion with that position in the background. On
 * the main thread it adds one marker per row and zooms to the position used.
 */
package com.evledor.user03.rce;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class mapsPuntos extends ActionBarActivity {

    private GoogleMap mMap;
    /**
     * Fallback latitude and longitude as strings, used for both the service call and the camera
     * when no location is known.
     */
    private String n1 = "13.701569510606461";
    private String n2 = "-89.22433733940125";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_recarga layout, which must hold the SupportMapFragment with id map
        // that onPostExecute looks up.
        setContentView(R.layout.activity_recarga);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar));
        actionBar.setDisplayShowTitleEnabled(false);

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // The true flag limits the choice to enabled providers; when none is enabled the result is
        // null and getLastKnownLocation is skipped.
        String provider = locationManager.getBestProvider(criteria, true);
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (location != null) {
            n1 = String.valueOf(location.getLatitude());
            n2 = String.valueOf(location.getLongitude());
        }
        new SimpleTask().execute();
    }

    private class SimpleTask extends AsyncTask<Void, Void, List<SoapObject>> {

        @Override
        protected List<SoapObject> doInBackground(Void... params) {
            try {
                return Puntos.ubicacion(n1, n2);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning an empty list lets onPostExecute still move the camera, with no
                // markers added.
                return new ArrayList<SoapObject>();
            }
        }

        @Override
        protected void onPostExecute(List<SoapObject> rows) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            for (SoapObject row : rows) {
                // Columns 3 and 4 give the latitude and longitude and column 1 the title; both
                // coordinates must parse as doubles.
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(row.getProperty(3).toString()), Double.parseDouble(row.getProperty(4).toString())))
                        .title(row.getProperty(1).toString())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.point)));
            }
            // Zooms to level 14 around the same position the service was queried with, whether
            // from the device or the fallback.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(n1), Double.parseDouble(n2)), 14.0f));
        }
    }
}
