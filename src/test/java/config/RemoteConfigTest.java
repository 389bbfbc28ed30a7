/*
 * Checks RemoteConfig under a plain Application. Before each test, the singleton is cleared by
 * reflection and pointed at the app's defaults XML, so getInstance builds a new one. One test
 * reads values straight from those defaults. The other checks that whenReady callbacks registered
 * before a fetch are held until it completes, and that later ones run at once.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.teldera.buslondon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.subscription.SubscriptionConfig;

/** Remote settings as the Application sets them up: the app's defaults until a fetch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigTest {

    @Before
    public void freshConfig() throws Exception {
        // Clearing the static instance keeps a singleton built in an earlier test from carrying
        // its state over.
        Field instance = RemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Set before any getInstance; under the plain Application from @Config, the app's own
        // startup never sets it.
        RemoteConfig.defaultsResId = R.xml.remote_config_defaults;
    }

    @Test
    public void valuesComeFromTheAppsDefaults() {
        RemoteConfig config = RemoteConfig.getInstance();

        assertEquals(300L, config.getLong("ad_interstitial_refresh_seconds"));
        assertFalse(config.getBoolean("ad_interstitial_refresh_enabled"));
        assertEquals("ca-app-pub-0000000000000000/0000000002", config.getString("ad_admob_interstitial_id"));
        // No remote paywall layout: the paywall uses the billing defaults.
        assertFalse(SubscriptionConfig.isValidConfig());
    }

    @Test
    public void readyListenersWaitForTheFetch() {
        RemoteConfig config = RemoteConfig.getInstance();
        List<String> calls = new ArrayList<>();

        config.whenReady(() -> calls.add("early"));
        assertTrue(calls.isEmpty());

        config.fetch(() -> calls.add("fetched"));
        // The fetch completes through the main looper, so this idle delivers the held early
        // listener and then the fetch callback, in that order.
        shadowOf(Looper.getMainLooper()).idle();
        // Registered after the fetch, this runs immediately with no further idle, landing last in
        // the list.
        config.whenReady(() -> calls.add("late"));

        assertEquals(List.of("early", "fetched", "late"), calls);
    }
}
