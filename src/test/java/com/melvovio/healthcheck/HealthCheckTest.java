package com.melvovio.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.HomeActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import app.billing.BillingManager;
import app.utils.SessionTracker;
import standin.server.StandInServer;

/** The health-check ping a new session sends, to the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthCheckTest {

    private StandInServer server;
    private List<Map<String, String>> pings;
    private SessionTracker tracker;

    @Before
    public void startLikeTheApp() throws Exception {
        // The app's setting names the stand-in's usual port; another run may hold it for a moment.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = StandInServer.start(StandInServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (attempt == 40) throw e;
                Thread.sleep(250);
            }
        }
        pings = server.healthChecks();
        HealthCheckReporter.instance = null;
        SessionTracker.instance = null;
        DeviceIdGenerator.idSalt = null;
        Application app = RuntimeEnvironment.getApplication();
        // What BusLondonApplication.onCreate and HomeActivity's purchase check set.
        HealthCheckReporter.getInstance().contextRef = new WeakReference<>(app);
        HealthCheckReporter.getInstance().appKey = "buslondon";
        tracker = SessionTracker.getInstance();
        tracker.appName = "buslondon";
        tracker.iapStatusSet = true;
    }

    @After
    public void stopServer() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK an app start brings up ends with its process
        if (server != null) server.stop();
    }

    private void waitForPings(int count, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && pings.size() < count; waited += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void newSessionPingsTheHealthCheck() throws Exception {
        tracker.onAppForeground();
        waitForPings(1, 10000);

        assertEquals(1, pings.size());
        Map<String, String> ping = pings.get(0);
        assertEquals("healthcheck-v2", ping.get("cid"));
        assertEquals("buslondon", ping.get("app"));
        assertEquals("1", ping.get("sequence"));
        assertEquals("0", ping.get("subscriber"));
        assertTrue(ping.get("id").matches("[0-9a-f]{40}"));
    }

    @Test
    public void returningWithinTheSessionSendsNoSecondPing() throws Exception {
        tracker.onAppForeground();
        waitForPings(1, 10000);
        tracker.onAppBackground();

        tracker.onAppForeground();
        waitForPings(2, 1000);

        assertEquals(1, pings.size());
    }

    @Test
    @Config(application = BusLondonApplication.class)
    public void aColdStartPingsOnceBillingHasAnswered() throws Exception {
        // a new process: billing is set up by HomeActivity and has not answered yet
        BillingManager.instance = null;
        tracker.iapStatusSet = false;

        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitForPings(1, 10000);

        assertFalse(pings.isEmpty());
        assertEquals("buslondon", pings.get(0).get("app"));
        // later foreground calls of the same start may ping too: let them land here, not in the next test
        waitForPings(Integer.MAX_VALUE, 1500);
    }
}
