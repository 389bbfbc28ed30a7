package com.teldera.buslondon.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.managers.FavouriteManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** What the screen tests share: the app, answered by the stand-in server, started as a new process. */
public abstract class AppScreensTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // A weekday morning, when the stand-in's buses run (none do between about 01:00 and 05:00).
        server.setClock(java.time.Clock.fixed(java.time.Instant.parse("2025-03-12T10:00:00Z"), java.time.ZoneOffset.UTC));
        StartApp.pointAppAt(server);
        StartApp.placeDeviceAt(51.5099, -0.1343); // Piccadilly Circus
        // the app's statics outlive a test's Application: start each test as a new process would
        app.location.OnboardingPrefs.onboardingShown = false;
        HomeActivity.userDoesNotWantToUseLocation = false;
        FavouriteManager.instance = null;
        app.utils.RateHelper.frozen = false;
    }

    @After
    public void stopServer() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK the app's Application started ends with its process
        server.stop();
    }

    protected static HomeActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    protected static Fragment shown(HomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the app for a while: answers arrive on other threads, timers on the main looper. */
    protected static void run(BooleanSupplier until) {
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
