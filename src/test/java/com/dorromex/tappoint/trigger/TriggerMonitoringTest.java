/*
 * Drives trigger monitoring end to end: the SDK initialises against the test server, starts a BLE
 * scan, matches the advertisements it hears against synced triggers, and broadcasts matches as
 * Triggers.ACTION_TRIGGERS_DETECTED. device() registers a receiver that gathers every broadcast
 * trigger into detected, and startSdk() initialises and waits until a scan is active or an error
 * has been reported. The tests play iBeacon and Eddystone advertisements, inject triggers into the
 * iBeacon processor directly, turn Bluetooth off and on around stopping and starting monitoring,
 * and fire the maintenance alarm to watch the scan mode change.
 */
package com.dorromex.tappoint.trigger;

import static com.dorromex.SdkTestSupport.APP_KEY;
import static com.dorromex.SdkTestSupport.app;
import static com.dorromex.SdkTestSupport.bluetooth;
import static com.dorromex.SdkTestSupport.eddystoneUid;
import static com.dorromex.SdkTestSupport.hear;
import static com.dorromex.SdkTestSupport.iBeacon;
import static com.dorromex.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dorromex.SdkTestBase;
import com.dorromex.SdkTestSupport;
import com.dorromex.ble.BleScannerJobService;
import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.tappoint.TapPoint;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.trigger.sync.ITriggerProcessor;
import com.dorromex.trigger.sync.TriggerProcessorContainer;
import com.dorromex.trigger.sync.dagger.TriggerSyncModule;
import com.dorromex.trigger.sync.model.TriggerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone: the app's Application would start the SDK itself
public class TriggerMonitoringTest extends SdkTestBase {

    /**
     * The beacon UUID used in every iBeacon advertisement here and in the triggers injected below.
     */
    private static final String FLEET_UUID = "6a1f3c52-8d4e-4b7a-9c21-5e0d7f3b8a14";

    /**
     * JUnit makes a new instance for each test, so both lists start empty in each one.
     */
    private final List<Trigger> detected = new ArrayList<>();
    private final List<ApiError> failures = new ArrayList<>();

    @Before
    public void device() {
        SdkTestSupport.grantLocationAndBluetooth();
        bluetooth().enable();
        // as BeaconCampaignManager.BeaconEventReceiver listens
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<Trigger> triggers = intent.getParcelableArrayListExtra(Triggers.EXTRA_DETECTED_TRIGGERS);
                // Every broadcast adds its whole batch, so detected.size() counts triggers across
                // all broadcasts, not broadcasts.
                detected.addAll(triggers);
            }
        }, new IntentFilter(Triggers.ACTION_TRIGGERS_DETECTED), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Read fresh on each call, so it follows whatever scanner the Bluetooth adapter returns now.
     */
    private ShadowBluetoothLeScanner radio() {
        return shadowOf(bluetooth().getBluetoothLeScanner());
    }

    /** As the app starts the SDK: authenticate, sync, then monitor. */
    private void startSdk() {
        TapPoint.getTapPointManager(app()).initialise(APP_KEY, failures::add);
        // Also stops on the first failure, so a failed initialisation ends the wait at once
        // instead of running it out.
        waitFor("the SDK to start scanning", () -> !radio().getActiveScans().isEmpty() || !failures.isEmpty());
        // On failure, the message lists the reported errors.
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void aBusBeaconNearASyncedTriggerReachesTheAppAsThatTrigger() throws Exception {
        startSdk();
        // Monitoring starts in low-power mode; the maintenance test below checks the switch to low
        // latency.
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, radio().getActiveScans().get(0).scanSettings().getScanMode());
        // the hourly restart of the scan
        JobInfo job = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(5648);
        // The pending job must be served by BleScannerJobService, which restarts the scan.
        assertEquals(BleScannerJobService.class.getName(), job.getService().getClassName());

        // The bus with beacon 24/7 pulls up next to the phone.
        hear(iBeacon("0C:F3:EE:00:24:07", FLEET_UUID, 24, 7, -59, -58));
        // The match is not immediate, because it only arrives through the broadcast receiver.
        waitFor("the triggers-detected broadcast", () -> !detected.isEmpty());

        // Exactly one trigger matches beacon 24/7.
        assertEquals(1, detected.size());
        Trigger trigger = detected.get(0);
        assertEquals("1001", trigger.getTriggerId());
        // The trigger arrives with the payload the server synced, not just its id.
        assertEquals("LX12 BUS", trigger.getTriggerPayload().getString("vrn"));

        Triggers.getTriggersManager(app()).stopMonitoring();
        // Stopping monitoring must end every active scan on the radio.
        waitFor("the scan to stop", () -> radio().getActiveScans().isEmpty());
    }

    @Test
    public void anEddystoneStopBeaconRightByThePhoneReachesTheAppAsItsTrigger() {
        startSdk();

        hear(eddystoneUid("0C:F3:EE:71:00:4A", "6a1f3c528d4e4b7a9c21", "00000071004a", -20, -40));
        waitFor("the triggers-detected broadcast", () -> !detected.isEmpty());

        // Shows that an Eddystone UID frame is matched too, not just iBeacon.
        assertEquals("1003", detected.get(0).getTriggerId());
    }

    @Test
    public void aBeaconStillFarAwayRaisesNoTriggerThatWantsItNear() {
        startSdk();

        // Same beacon as in the first test, but the last argument is -95 instead of -58; that
        // alone must keep trigger 1001 from firing.
        hear(iBeacon("0C:F3:EE:00:24:07", FLEET_UUID, 24, 7, -59, -95));
        // the scan's results go through the SDK's event thread; give it time to be wrong
        SdkTestSupport.settle(1500);

        // A missing event cannot be waited for, so this check relies on the fixed settle above.
        assertTrue(detected.isEmpty());
    }

    @Test
    public void aBeaconOfARateControlledTriggerReachesTheAppWithTheTimeOfThatEvent() {
        startSdk();

        // the night bus N38 (trigger 1002) is in the "daily" rate control group
        hear(iBeacon("0C:F3:EE:00:38:02", FLEET_UUID, 38, 2, -59, -70));
        waitFor("the triggers-detected broadcast", () -> !detected.isEmpty());

        // The beacon's major and minor, 38 and 2, select trigger 1002.
        assertEquals("1002", detected.get(0).getTriggerId());
        // Being the first event of this trigger, the week's count is 1 and a last-event time is
        // present.
        assertEquals(1, detected.get(0).getTriggerRateStatistics().getEventsInTheLastWeek());
        assertNotNull(detected.get(0).getTriggerRateStatistics().getLastEventTimestamp());
    }

    @Test
    public void aTriggerSyncedBesideOneThatCannotBeReadStillReachesTheApp() {
        startSdk();
        // The processor container comes from the SDK's object graph, so the triggers injected
        // below reach the same matching the scan uses.
        TriggerProcessorContainer container = ObjectGraphRepository.getInstance()
                .get(TriggerSyncModule.TRIGGER_SYNC_GRAPH_KEY).get(TriggerProcessorContainer.class);
        for (ITriggerProcessor processor : container.getProcessors()) {
            // Only the processor registered for the "ibeacon" type gets the three models.
            if ("ibeacon".equals(container.getTriggerByType(processor))) {
                // The three models go in together in one call: 1005 has only a uuid, 1007 has
                // trigger_range "unknown", and 1006 is complete with range "far"; only 1006 is
                // required to arrive.
                processor.processTriggers(Arrays.asList(
                        new TriggerModel("1005", "live", "ibeacon", "{\"uuid\":\"" + FLEET_UUID + "\"}", "{\"route\":\"9\"}"),
                        new TriggerModel("1007", "live", "ibeacon", "{\"uuid\":\"" + FLEET_UUID
                                + "\",\"major\":9,\"minor\":2,\"trigger_on\":\"in\",\"trigger_range\":\"unknown\",\"dwell\":0}",
                                "{\"route\":\"9\"}"),
                        new TriggerModel("1006", "live", "ibeacon", "{\"uuid\":\"" + FLEET_UUID
                                + "\",\"major\":9,\"minor\":1,\"trigger_on\":\"in\",\"trigger_range\":\"far\",\"dwell\":0}",
                                "{\"route\":\"9\"}")));
            }
        }

        // Major 9 and minor 1 match trigger 1006.
        hear(iBeacon("0C:F3:EE:00:09:01", FLEET_UUID, 9, 1, -59, -60));

        // Copies detected before streaming, so the stream runs over a snapshot while the receiver
        // may still be adding to the list.
        waitFor("the readable trigger", () -> new ArrayList<>(detected).stream().anyMatch(trigger -> "1006".equals(trigger.getTriggerId())));
    }

    @Test
    public void scanningResumesWhenBluetoothComesBackAfterMonitoringStoppedWhileItWasOff() {
        startSdk();
        // The scanner is kept, and the check at the end reads this same object's shadow.
        BluetoothLeScanner scanner = bluetooth().getBluetoothLeScanner();

        // Bluetooth is turned off, which ends the scan, and the app stops monitoring meanwhile.
        bluetooth().disable();
        // Turning Bluetooth off ends the scans, per the comment above, and this loop does that
        // ending on the radio explicitly.
        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
            scanner.stopScan(scan);
        }
        // Monitoring is stopped while Bluetooth is off, which is the case under test.
        Triggers.getTriggersManager(app()).stopMonitoring();
        SdkTestSupport.settle(1000);
        bluetooth().enable();
        // Started again after Bluetooth is back; the scan must resume even though the stop
        // happened with the radio off.
        Triggers.getTriggersManager(app()).startMonitoring();

        waitFor("the scan to start again", () -> !shadowOf(scanner).getActiveScans().isEmpty());
    }

    @Test
    public void theMaintenanceAlarmMakesTheScannerListenHardForItsScanDuration() {
        startSdk();
        // The beacon is heard so that a low-power scan finishes and books the maintenance alarm.
        hear(iBeacon("0C:F3:EE:00:38:02", FLEET_UUID, 38, 2, -59, -70));

        // each finished low-power scan books a maintenance window (interval + a third: 16 s)
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Polls until the alarm with the maintenance action shows up among the scheduled alarms.
        waitFor("the maintenance alarm", () -> maintenanceAlarm(alarms) != null);
        try {
            // Sends the alarm's PendingIntent, as the alarm firing would.
            maintenanceAlarm(alarms).operation.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test outright.
            throw new AssertionError(e);
        }
        // The maintenance window must switch the scan to low latency.
        waitFor("the low-latency scan", () -> radio().getActiveScans().stream()
                .anyMatch(scan -> scan.scanSettings().getScanMode() == ScanSettings.SCAN_MODE_LOW_LATENCY));

        // beacon_scanning_duration is 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of main looper time, no low-latency scan remains.
        assertTrue(radio().getActiveScans().stream()
                .noneMatch(scan -> scan.scanSettings().getScanMode() == ScanSettings.SCAN_MODE_LOW_LATENCY));
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries the maintenance action, or null
     * if there is none yet, which is what the wait above polls on.
     */
    private static ShadowAlarmManager.ScheduledAlarm maintenanceAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.dorromex.ble.scanner.ACTION_MAINTENANCE_WINDOW".equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
