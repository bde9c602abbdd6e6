package com.evledor.user03.rce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.StubServer;

/** The stub web service on the tests' own rows, and the app's background tasks on one thread that a test waits for. */
final class TestSupport {

    private static StubServer server;
    private static ThreadPoolExecutor background;

    static void start() throws IOException {
        if (server == null) {
            System.setProperty("stub.data", "src/test/resources/stub-data.txt");
            System.setProperty("stub.outbox", "target/test-outbox.txt");
            server = StubServer.start();
        }
        // one thread, as AsyncTask's own serial executor has
        background = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Takes the web service away until the next start(): its port is closed to the app's requests. */
    static void stopServer() {
        server.stop();
        server = null;
    }

    /** Keeps the background tasks waiting, as a slow answer does, until the latch is counted down. */
    static CountDownLatch hold() {
        CountDownLatch answer = new CountDownLatch(1);
        background.submit(() -> { answer.await(); return null; });
        return answer;
    }

    /** Runs the background tasks and what they post to the main thread, until nothing more is started. */
    static void settle() throws Exception {
        long before;
        do {
            before = background.getTaskCount();
            background.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.getTaskCount() != before + 1);
    }

    /** Lets the screens' timers run out. */
    static void afterTimers() throws Exception {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Login and LoginRegistrados ask for two things in the same fields: fills them and presses the button. */
    static <T extends Activity> T signIn(Class<T> screen, String first, String second) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        type(activity, R.id.usuario, first);
        type(activity, R.id.editTextpwd, second);
        activity.findViewById(R.id.Blogin).performClick();
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The view under root that shows this text. */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** What the screen's map fragment holds. */
    static GoogleMap map(FragmentActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void lastKnownLocation(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
