/*
 * Checks the points-of-sale screens against the same service results. Puntos lists three points
 * around the given position and passes the tapped one to Recarga, which maps it. mapsPuntos maps
 * all three around the device. TestSupport.settle and afterTimers let background work finish
 * before the views are read.
 */
package com.evledor.user03.rce;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuntosTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @Test
    public void aPointChosenInTheListIsShownOnTheMap() throws Exception {
        // The position travels in tar and pas as latitude and longitude strings, the same keys
        // Puntos forwards unchanged.
        Intent position = new Intent(RuntimeEnvironment.getApplication(), Puntos.class).putExtra("tar", "10.0").putExtra("pas", "-80.0");
        Puntos puntos = Robolectric.buildActivity(Puntos.class, position).setup().get();
        TestSupport.settle();
        ListView list = (ListView) puntos.findViewById(R.id.lvpuntos);
        // Rows keep the order the service returned, so row 0 is Kiosco Sur with its address Av.
        // Sur 2.
        assertEquals(3, list.getAdapter().getCount());
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("Kiosco Sur", ((TextView) nearest.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Av. Sur 2", ((TextView) nearest.findViewById(android.R.id.text2)).getText().toString());

        // Tapping position 1 must send the second row's name and address as val4 and val5.
        list.performItemClick(null, 1, 1);
        Intent chosen = TestSupport.next(puntos);
        assertEquals(Recarga.class.getName(), chosen.getComponent().getClassName());
        assertEquals("Kiosco Norte", chosen.getStringExtra("val4"));
        assertEquals("Av. Norte 1", chosen.getStringExtra("val5"));
        assertEquals("10.0", chosen.getStringExtra("tar"));
        assertEquals("-80.0", chosen.getStringExtra("pas"));

        Recarga recarga = Robolectric.buildActivity(Recarga.class, chosen).setup().get();
        TestSupport.afterTimers();
        GoogleMap map = TestSupport.map(recarga);
        // Recarga shows only the chosen point, at latitude 10.01, with the camera on it and its
        // own toast.
        assertEquals(1, map.markers.size());
        assertEquals("Kiosco Norte", map.markers.get(0).title);
        assertEquals(10.01, map.markers.get(0).position.latitude, 0);
        assertEquals(R.drawable.point, map.markers.get(0).icon.resourceId);
        assertEquals(10.01, map.camera.target.latitude, 0);
        assertEquals("Puntos de venta mas cercanos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMapOfPointsShowsEveryPointAroundTheDevice() throws Exception {
        TestSupport.lastKnownLocation(10.0, -80.0);
        mapsPuntos screen = Robolectric.buildActivity(mapsPuntos.class).setup().get();
        TestSupport.settle();
        GoogleMap map = TestSupport.map(screen);
        assertEquals(3, map.markers.size());
        assertEquals("Kiosco Sur", map.markers.get(0).title);
        // The third marker sits at latitude 11.0 while the camera stays on the device at 10.0, not
        // on any point.
        assertEquals(11.0, map.markers.get(2).position.latitude, 0);
        assertEquals(R.drawable.point, map.markers.get(2).icon.resourceId);
        assertEquals(10.0, map.camera.target.latitude, 0);
    }
}
