/*
 * Drives the card screens under Robolectric against the stub web service: signing in through
 * LoginRegistrados, then opening a typed card's recharges (datosTarjeta) or uses (Usos) from
 * MisTarjetas. setUp gives every test a fresh single background thread. It reuses the running
 * server and starts a new one only once stopServer has dropped it. rows() lets the background
 * calls finish and the main looper run 4 seconds further before it reads the list. The expected
 * texts come from the test data file that TestSupport.start names.
 */
package com.evledor.user03.rce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TarjetasTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    private static LoginRegistrados signIn(String user, String password) {
        return TestSupport.signIn(LoginRegistrados.class, user, password);
    }

    /** The rows that the screen lists once its timer has run, a row's fields split by '|'. */
    private static String rows(Activity screen) throws Exception {
        // Reading any earlier could find an empty adapter, since the rows depend on a background
        // call and the screen's timer.
        TestSupport.afterTimers();
        ListView list = (ListView) screen.findViewById(R.id.lvpersonal);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for each row's view, with no view to recycle, rather than reading
            // the ListView's laid-out children.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.tvTarjeta, R.id.tvFecha, R.id.tvImporte, R.id.tvConcepto}) {
                // Card 555's first recharge becomes 555|2026-01-01|2.50|Recarga Kiosco and a
                // newline, since tvConcepto comes last in the id order.
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tvConcepto ? "\n" : "|");
            }
        }
        return rows.toString();
    }

    /** MisTarjetas with the card typed, then the button that opens that screen. */
    private static <T extends Activity> T openCard(int button, Class<T> screen, String number) {
        // Only the tar extra that a sign-in would pass is given, so these tests open cards without
        // signing in.
        Intent user = new Intent(RuntimeEnvironment.getApplication(), MisTarjetas.class).putExtra("tar", "eva@prueba.example");
        MisTarjetas cards = Robolectric.buildActivity(MisTarjetas.class, user).setup().get();
        TestSupport.type(cards, R.id.editTextTarjeta, number);
        cards.findViewById(button).performClick();
        // The button must start the expected screen with the typed number as tarj, and that same
        // intent then builds the screen.
        Intent card = TestSupport.next(cards);
        assertEquals(screen.getName(), card.getComponent().getClassName());
        assertEquals(number, card.getStringExtra("tarj"));
        return Robolectric.buildActivity(screen, card).setup().get();
    }

    @Test
    public void aRegisteredUserSignsInAndIsSignedInByItselfNextTime() {
        Intent cards = TestSupport.next(signIn("eva@prueba.example", "pw1"));
        assertEquals(MisTarjetas.class.getName(), cards.getComponent().getClassName());
        assertEquals("eva@prueba.example", cards.getStringExtra("tar"));
        assertEquals("pw1", cards.getStringExtra("pas"));
        MisTarjetas screen = Robolectric.buildActivity(MisTarjetas.class, cards).setup().get();
        assertEquals("eva@prueba.example", ((TextView) screen.findViewById(R.id.textViewNombre)).getText().toString());

        // A new sign-in screen with nothing typed must go straight to MisTarjetas, so the first
        // sign-in has to be remembered beyond its own activity.
        Intent again = TestSupport.next(Robolectric.buildActivity(LoginRegistrados.class).setup().get());
        assertEquals(MisTarjetas.class.getName(), again.getComponent().getClassName());
        assertEquals("pw1", again.getStringExtra("pas"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the sign-in screen must start nothing and finish.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginRegistrados offline = Robolectric.buildActivity(LoginRegistrados.class).setup().get();
        assertNull(TestSupport.next(offline));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndSendsTheThirdFailureToTheWebSignUp() {
        // The empty attempt must not count as a failure; if it did, the loop's second wrong
        // password would already be the third failure.
        signIn("eva@prueba.example", "");
        assertEquals("Error:Nombre de usuario o password incorrectos", ShadowToast.getTextOfLatestToast());
        // Each signIn builds a new LoginRegistrados, so the failure count has to outlive a single
        // instance.
        for (int failure = 1; failure <= 2; failure++) {
            LoginRegistrados screen = signIn("eva@prueba.example", "mala");
            assertEquals("Usuario no registrado, vuelva intentar.", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginRegistrados.class.getName(), TestSupport.next(screen).getComponent().getClassName());
        }
        LoginRegistrados third = signIn("eva@prueba.example", "mala");
        Intent web = TestSupport.next(third);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.transit.example/index.php/registrate", web.getDataString());
        assertTrue(third.isFinishing());
    }

    @Test
    public void aCardsRechargesAreListed() throws Exception {
        assertEquals("555|2026-01-01|2.50|Recarga Kiosco\n555|2026-01-03|1.00|Recarga Web\n",
                rows(openCard(R.id.btnrecargas, datosTarjeta.class, "555")));
    }

    @Test
    public void aCardsUsesAreListed() throws Exception {
        Usos screen = openCard(R.id.btnusos, Usos.class, "555");
        assertEquals("555|2026-01-02|0.35|Ruta R1\n", rows(screen));
        screen.findViewById(R.id.btnfacebook).performClick();
        Uri menu = TestSupport.next(screen).getData();
        assertEquals("cav.transit.example", menu.getHost());
        assertEquals(89, menu.getPort());
    }

    @Test
    public void aSlowAnswerIsListedWhenItComes() throws Exception {
        // hold() keeps the one background thread busy, so the screen's call waits behind it. The 4
        // seconds below let the screen's timer run out first, and countDown then lets the call
        // answer.
        CountDownLatch answer = TestSupport.hold();
        datosTarjeta recharges = openCard(R.id.btnrecargas, datosTarjeta.class, "777");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        answer.countDown();
        assertEquals("777|2026-01-04|9.00|Otra tarjeta\n", rows(recharges));

        // A new latch is needed because the first one is already down.
        answer = TestSupport.hold();
        Usos uses = openCard(R.id.btnusos, Usos.class, "777");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        answer.countDown();
        assertEquals("777|2026-01-05|0.50|Ruta R2\n", rows(uses));
    }

    @Test
    public void aFailedCallIsShownAndNeitherSignsInNorListsOldRows() throws Exception {
        // Lists card 555 on both screens while the server is up, so there are earlier rows that
        // must not reappear after the failure.
        rows(openCard(R.id.btnusos, Usos.class, "555"));
        rows(openCard(R.id.btnrecargas, datosTarjeta.class, "555"));
        // The proxy settings still point at the closed port, so every later request fails to
        // connect until the next setUp.
        TestSupport.stopServer();
        assertNull(TestSupport.next(signIn("eva@prueba.example", "pw1")));
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("", rows(openCard(R.id.btnrecargas, datosTarjeta.class, "555")));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertEquals("", rows(openCard(R.id.btnusos, Usos.class, "555")));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }
}
