/*
 * Checks that NotificationRegistrar sends the install's Firebase token to the configured
 * registration URL and records it in the "firebasecounters" preferences, and that a second
 * registration soon after sends nothing. setUp starts the test server on a port the system picks,
 * clears three static instances so each test builds fresh ones, and points NotificationConfig's
 * "url" at that port. waitFor idles the main looper while it polls, so work posted there can run.
 */
package com.melvovio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import app.notifications.NotificationConfig;
import app.utils.NotificationRegistrar;
import standin.server.StandInServer;

/** HomeActivity's push registration: the install's token goes to the app's backend, on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRegistrationTest {

    private StandInServer server;
    private List<Map<String, String>> registrations;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the URL below uses server.port() to get the
        // real one.
        server = StandInServer.start(0);
        registrations = server.registrations();
        // Without clearing these static instances, state from an earlier test would carry over.
        TokenRegistrar.instance = null;
        PushNotificationHandler.instance = null;
        NotificationRegistrar.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stored through the activity's context once it exists; the register calls read it from
        // there.
        NotificationConfig.putString(activity, "url", "http://127.0.0.1:" + server.port() + "/api?cid=standin&op=register");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences counters() {
        // Mode 0 is Context.MODE_PRIVATE.
        return activity.getSharedPreferences("firebasecounters", 0);
    }

    private String installToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private void waitFor(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 25 ms until done or until millis runs out; on timeout it returns quietly and
        // leaves the failure to the assertions that follow.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void newTokenIsRegisteredAndRemembered() throws Exception {
        NotificationRegistrar.getInstance().register(activity);
        // The "hash" key appearing marks a finished registration.
        waitFor(10000, () -> counters().contains("hash"));

        assertEquals(1, registrations.size());
        assertEquals(installToken(), registrations.get(0).get("token"));
        // The stored value is the token's String.hashCode, the int the next call compares against.
        assertEquals(installToken().hashCode(), counters().getInt("hash", 0));
        // A positive last_check shows the time of the check was saved.
        assertTrue(counters().getLong("last_check", 0) > 0);
    }

    @Test
    public void unchangedTokenIsNotSentAgainWithinFourHours() throws Exception {
        NotificationRegistrar.getInstance().register(activity);
        waitFor(10000, () -> counters().contains("hash"));

        NotificationRegistrar.getInstance().register(activity);
        // Only one second is allowed here, since a wrong second send would come quickly and the
        // expected outcome is that none comes at all.
        waitFor(1000, () -> registrations.size() > 1);

        assertEquals(1, registrations.size());
    }
}
