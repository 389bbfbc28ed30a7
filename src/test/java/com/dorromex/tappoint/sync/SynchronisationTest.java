/*
 * Runs the sync manager against the test server and checks what a SyncListener is told and what
 * ends up in stored configuration. Outcome keeps whichever callback fires, and synchronise()
 * starts a sync and polls until one of them has. The tests cover a full sync, a trigger deleted on
 * the server coming back as removed once the last sync time is reset, a second call refused while
 * one runs, a repeat that fetches nothing, a sync before authentication, and a registration the
 * server rejects, which also sends an unauthorised broadcast.
 */
package com.dorromex.tappoint.sync;

import static com.dorromex.SdkTestSupport.APP_KEY;
import static com.dorromex.SdkTestSupport.app;
import static com.dorromex.SdkTestSupport.authenticate;
import static com.dorromex.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorromex.SdkTestBase;
import com.dorromex.SdkTestSupport;
import com.dorromex.config.BLEConfig;
import com.dorromex.config.Config;
import com.dorromex.config.ConfigEditor;
import com.dorromex.config.ConfigManager;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.trigger.Trigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class) // the SDK alone: the app's Application would start the SDK itself
public class SynchronisationTest extends SdkTestBase {

    /** What an app's SyncListener hears. */
    static class Outcome implements SyncListener {
        /**
         * Exactly one of the two fields is expected to be set; done() holds as soon as either one
         * is.
         */
        SyncResult result;
        ApiError failure;

        @Override
        public void onSyncSuccess(SyncResult syncResult) {
            result = syncResult;
        }

        @Override
        public void onSyncFailure(ApiError apiError) {
            failure = apiError;
        }

        boolean done() {
            return result != null || failure != null;
        }
    }

    /**
     * Blocks the test through waitFor until done() holds, then hands back both fields for the
     * caller to inspect.
     */
    private static Outcome synchronise() {
        Outcome outcome = new Outcome();
        Synchronisation.getSyncManager(app()).synchronise(outcome);
        waitFor("the sync", outcome::done);
        return outcome;
    }

    /**
     * Keeps the list order, so an index found in the id list points at the same Trigger in the
     * original list.
     */
    private static List<String> ids(List<Trigger> triggers) {
        List<String> ids = new ArrayList<>();
        for (Trigger trigger : triggers) {
            ids.add(trigger.getTriggerId());
        }
        return ids;
    }

    @Test
    public void synchroniseBringsTheServersTriggersNetworksAndConfiguration() throws Exception {
        authenticate();
        // registration brought the server's configuration: the one held now is an older one
        ConfigEditor older = Config.getConfigManager(app()).getConfigEditor();
        // An older version and a 6000 ms interval are committed, so the later checks for "2.1.0"
        // and 12000 can only pass if the sync replaced them.
        older.setConfigVersion("2.0.0");
        older.setBeaconScanInterval(6000);
        older.commit();

        Outcome outcome = synchronise();

        assertEquals(null, outcome.failure);
        List<String> added = ids(outcome.result.getTriggersAdded());
        // The server may add more than these, so containsAll is used, and on failure the message
        // lists the ids that did arrive.
        assertTrue(added.toString(), added.containsAll(Arrays.asList("1001", "1003")));
        assertTrue(ids(outcome.result.getTriggersRemoved()).contains("1004"));
        // Looked up by index rather than by position, because the server's order is not fixed by
        // the test.
        Trigger nightBus = outcome.result.getTriggersAdded().get(added.indexOf("1001"));
        assertEquals("24", nightBus.getTriggerPayload().getString("route"));

        ConfigManager config = Config.getConfigManager(app());
        // the configuration syncs beside the triggers, and may finish after them
        waitFor("the configuration sync", () -> "2.1.0".equals(config.getSDKConfig().getConfigVersion()));
        BLEConfig ble = config.getBLEConfig();
        // This value and the geohexes can only come from the server's configuration, since the
        // ones committed above differ.
        assertEquals(12000, ble.getBeaconScanInterval());
        assertEquals(new HashSet<>(Arrays.asList("QE016637", "QE016662")), ble.getBeaconGeohexes());
        // A non-zero time shows that the trigger sync was stamped.
        assertTrue(config.getSyncConfig().getLastTriggerSyncTime() > 0);
    }

    @Test
    public void aTriggerTheServerDeletedComesBackAsRemovedOnTheNextSync() throws Exception {
        authenticate();
        // The first sync adds 1002, so its deletion can be seen on the next one.
        assertTrue(ids(synchronise().result.getTriggersAdded()).contains("1002"));

        // Deleted on the server between the two syncs.
        SdkTestSupport.server().deleteTrigger("1002");
        // twelve hours later, when the SDK syncs again
        Config.getConfigManager(app()).getSyncConfigEditor().setLastSyncTime(0).commit();
        // With the last sync time set to 0 just above, the manager treats a new fetch as due.
        Outcome outcome = synchronise();

        assertEquals(Arrays.asList("1002"), ids(outcome.result.getTriggersRemoved()));
        // Triggers already known are not reported again as added; only the deletion shows up.
        assertTrue(outcome.result.getTriggersAdded().isEmpty());
    }

    @Test
    public void aSyncWhileOneRunsIsRefused() {
        authenticate();
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        SyncManager syncManager = Synchronisation.getSyncManager(app());

        syncManager.synchronise(first);
        // Called straight after the first, with no wait in between.
        syncManager.synchronise(second);

        // Asserted with no waiting at all, so the refusal must reach the listener within the
        // synchronise call itself.
        assertEquals(ApiError.SYNC_ALREADY_IN_PROGRESS, second.failure);
        waitFor("the first sync", first::done);
        // The refusal does not disturb the sync that is already running.
        assertEquals(null, first.failure);
    }

    @Test
    public void withinTwelveHoursOfASyncNothingIsFetched() {
        authenticate();
        synchronise();

        // Runs right after a sync, so it falls inside the twelve-hour window.
        Outcome outcome = synchronise();

        // result is set, so this counts as a success, just with empty lists.
        assertTrue(outcome.result.getTriggersAdded().isEmpty());
        assertTrue(outcome.result.getTriggersRemoved().isEmpty());
    }

    @Test
    public void synchroniseBeforeAuthenticatingFails() {
        // Without authentication, the failure callback fires with NOT_AUTHENTICATED.
        assertEquals(ApiError.NOT_AUTHENTICATED, synchronise().failure);
    }

    @Test
    public void aRegistrationTheServerNoLongerKnowsGivesTheUnauthorisedBroadcast() {
        final List<String> heard = new ArrayList<>();
        // Listens for the package name plus ".APPLICATION_UNAUTHORISED", registered as not
        // exported.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(app().getPackageName() + ".APPLICATION_UNAUTHORISED"), Context.RECEIVER_NOT_EXPORTED);
        // registered once, against a server that has since forgotten it
        Config.getConfigManager(app()).getRegistrationConfigEditor().setApplicationName(APP_KEY)
                .setApplicationId("app-gone").setApplicationToken("0123456789abcdef").setConsumerId("consumer-gone")
                .commit();

        // The stored registration names an app the server no longer knows, so the server rejects
        // the sync.
        Outcome outcome = synchronise();

        // The listener only gets UNEXPECTED_INTERNAL_ERROR; the unauthorised case shows only
        // through the broadcast.
        assertEquals(ApiError.UNEXPECTED_INTERNAL_ERROR, outcome.failure);
        // The broadcast may come after the callback, so it is waited for separately.
        waitFor("the unauthorised broadcast", () -> !heard.isEmpty());
    }
}
