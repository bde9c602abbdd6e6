/*
 * Checks the bus map. With a network it shows the device position, a circle and the nearest buses;
 * without one it closes. Failed calls are reported rather than read as no buses in reach. map()
 * runs pending timers through TestSupport.afterTimers before fetching the map, so work scheduled
 * on timers has run first. The last test checks that destroying the screens removes their location
 * listeners.
 */
package com.evledor.user03.rce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitoreoBusTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    private static GoogleMap map(monitoreo_bus screen) throws Exception {
        TestSupport.afterTimers();
        return TestSupport.map(screen);
    }

    @Test
    public void theMapShowsTheFourNearestBusesWithinReach() throws Exception {
        TestSupport.lastKnownLocation(10.0, -80.0);
        GoogleMap map = map(Robolectric.buildActivity(monitoreo_bus.class).setup().get());
        // Expects exactly four markers. Marker i is titled R(i+1) U(i+1) and sits at latitude
        // 10.001 + 0.001·i, so the third is at 10.003.
        assertEquals(4, map.markers.size());
        for (int i = 0; i < 4; i++) {
            MarkerOptions bus = map.markers.get(i);
            assertEquals("R" + (i + 1) + " U" + (i + 1), bus.title);
            assertEquals(10.001 + 0.001 * i, bus.position.latitude, 1e-9);
            assertEquals(R.drawable.bus, bus.icon.resourceId);
        }
        // The circle is centred on the device fix with radius 1800, and the camera also targets
        // the fix.
        assertEquals(1800, map.circles.get(0).radius, 0);
        assertEquals(10.0, map.circles.get(0).center.latitude, 0);
        assertEquals(-80.0, map.camera.target.longitude, 0);
        assertTrue(map.getUiSettings().zoomControlsEnabled);
        assertEquals("Máximo 4 Unidades más cercanas en Radio de 1.5 Km.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoKnownPositionTheDefaultOneHasNoBusInReach() throws Exception {
        // No lastKnownLocation is set, so the screen falls back to its built-in position and warns
        // through a toast.
        GoogleMap map = map(Robolectric.buildActivity(monitoreo_bus.class).setup().get());
        // showedToast searches every toast shown, which is needed because a later toast replaces
        // this one as the latest.
        assertTrue(ShadowToast.showedToast("Servicio GPS no puede localizar ubicación.... Regrese a pantalla anterior para actualizar posición"));
        // Only the user's own marker is present, because no bus lies within reach of the fallback
        // position.
        assertEquals(1, map.markers.size());
        assertEquals("Mi posición", map.markers.get(0).title);
        assertEquals(13.701569510606461, map.markers.get(0).position.latitude, 0);
        assertEquals("Nínguna unidad en Radio de 1.5 Km.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkTheScreenCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the screen finish during setup and show the data-plan
        // message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        monitoreo_bus screen = Robolectric.buildActivity(monitoreo_bus.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("Requiere tener activo plan de datos o acceso a Wifi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theImageOpensTheStore() {
        monitoreo_bus screen = Robolectric.buildActivity(monitoreo_bus.class).setup().get();
        screen.findViewById(R.id.imageView11).performClick();
        Intent store = TestSupport.next(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://store.example/", store.getDataString());
    }

    @Test
    public void aFailedCallIsShownNotTakenForNoBusInReach() throws Exception {
        TestSupport.lastKnownLocation(10.0, -80.0);
        TestSupport.stopServer();
        GoogleMap map = map(Robolectric.buildActivity(monitoreo_bus.class).setup().get());
        assertEquals("Mi posición", map.markers.get(0).title);
        // The latest toast carries the exception text, so a failed call is not mistaken for the
        // no-units message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }

    @Test
    public void closingTheBusMapOrTheMenuStopsItsLocationUpdates() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<monitoreo_bus> buses = Robolectric.buildActivity(monitoreo_bus.class).setup();
        Intent user = new Intent(RuntimeEnvironment.getApplication(), MenuInicio.class).putExtra("tar", "eva@prueba.example");
        ActivityController<MenuInicio> menu = Robolectric.buildActivity(MenuInicio.class, user).setup();
        // One listener comes from each of the two screens; after both are destroyed, none may
        // remain.
        assertEquals(2, shadowOf(manager).getLocationUpdateListeners().size());
        buses.destroy();
        menu.destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
