/*
 * Checks the main menu with Robolectric. The menu shows the signed-in address, and its banner
 * leads to a site chosen by screen size. It also passes the device position on, and each button
 * opens its own screen. menu() starts the activity with the tar extra and lets pending work finish
 * through TestSupport.settle before any assertion.
 */
package com.evledor.user03.rce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuInicioTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    private static MenuInicio menu() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuInicio.class).putExtra("tar", "eva@prueba.example");
        MenuInicio menu = Robolectric.buildActivity(MenuInicio.class, intent).setup().get();
        TestSupport.settle();
        return menu;
    }

    @Test
    public void theMenuShowsTheUserAndTheBannerOpensItsSiteAndHandsOnThePosition() throws Exception {
        MenuInicio menu = menu();
        assertEquals("eva@prueba.example", ((TextView) menu.findViewById(R.id.textViewNombre)).getText().toString());
        ImageView banner = (ImageView) menu.findViewById(R.id.img);
        // logo.png (32 px wide), the banner that ConsultaImagen names, not img_menu1.png (64 px)
        assertEquals(32, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        banner.performClick();
        Intent site = TestSupport.next(menu);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://sitio.example/banner", site.getDataString());

        // A simulated GPS fix is delivered by idling the main looper, so the menu's location
        // listener has run before the button is pressed.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(-80.25);
        shadowOf((LocationManager) menu.getSystemService(MenuInicio.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.btnbuses).performClick();
        Intent buses = TestSupport.next(menu);
        // The buses screen gets the latitude in tar and the longitude in pas, as text produced
        // from the doubles.
        assertEquals("10.5", buses.getStringExtra("tar"));
        assertEquals("-80.25", buses.getStringExtra("pas"));
    }

    /**
     * The sw600dp qualifier makes Robolectric report a tablet-sized screen, which changes the
     * banner the menu asks for and so the site it opens.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletAsksForTheTabletBanner() throws Exception {
        MenuInicio menu = menu();
        menu.findViewById(R.id.img).performClick();
        assertEquals("http://sitio.example/tableta", TestSupport.next(menu).getDataString());
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        MenuInicio menu = menu();
        // The two arrays are parallel: button i must open screen i, so they must keep the same
        // length and order.
        int[] buttons = {R.id.btnbuses, R.id.imageButton16, R.id.btnpuntos, R.id.imageButton14, R.id.btntarjetas, R.id.imageButton};
        Class<?>[] screens = {monitoreo_bus.class, Puntos.class, LoginRegistrados.class, Noticias.class, mapsPuntos.class, Email_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // TestSupport.next is taken once per click, so each assertion checks the screen that
            // click started.
            assertEquals(screens[i].getName(), TestSupport.next(menu).getComponent().getClassName());
        }
    }
}
