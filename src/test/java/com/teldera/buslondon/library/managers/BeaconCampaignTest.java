/*
 * Checks, in Robolectric, how the app responds to the beacon SDK. Each test begins with a new app
 * process whose Application has finished a campaign sync and started a Bluetooth LE scan. The test
 * then feeds the SDK a beacon sighting, or fires an alarm, and polls until the effect appears.
 * Effects are read from the vehicle preferences, the notification manager, the alarm manager and
 * Firebase Analytics log lines. Setup order matters: leftover SDK state is forgotten first, then
 * the lazily created Application is fetched, then the trigger provider, permissions, Bluetooth and
 * location are set before the wait.
 */
package com.teldera.buslondon.library.managers;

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
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.dorromex.SdkTestSupport;
import com.dorromex.config.Config;
import com.dorromex.trigger.ble.model.dao.BleTriggerProvider;
import com.teldera.buslondon.library.BusLondonApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

/**
 * The app's side of the beacon SDK: its Application authenticates the SDK through
 * BeaconCampaignManager, which then schedules the daily sync, starts monitoring and syncs; the
 * triggers the SDK detects reach BeaconCampaignManager's receiver.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app starts in startApp, once earlier tests' SDK is gone
public class BeaconCampaignTest {

    /**
     * The iBeacon proximity UUID the bus beacon broadcasts; the bus test passes only if the synced
     * campaigns hold a trigger for it with those major and minor values.
     */
    private static final String FLEET_UUID = "6a1f3c52-8d4e-4b7a-9c21-5e0d7f3b8a14";

    /**
     * Assigned afresh in startApp for each test, so no test sees another's Application.
     */
    private Application app;

    @BeforeClass
    public static void server() {
        SdkTestSupport.server();
    }

    /** A new app process on a phone at Victoria, with Bluetooth on and location allowed. */
    @Before
    public void startApp() {
        SdkTestSupport.forgetSdk(); // whatever an earlier test's process left
        // With lazy loading, this call is what creates the Application and sets off its SDK
        // authentication. The instanceof check fails fast if a configuration swaps in a plain
        // Application.
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BusLondonApplication);
        // Android creates the app's providers as its process starts; Robolectric on first use
        Robolectric.setupContentProvider(BleTriggerProvider.class, app.getPackageName() + ".bletriggerprovider");
        SdkTestSupport.grantLocationAndBluetooth();
        bluetooth().enable();
        SdkTestSupport.moveTo(51.49532, -0.14418);
        // the Application's authentication goes on: the campaigns sync and the scan starts
        waitFor("the sync and the scan", () -> Config.getConfigManager(app).getSyncConfig().getLastTriggerSyncTime() > 0
                && !shadowOf(bluetooth().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @After
    public void forgetSdk() {
        // Clears the SDK state again after each test, so nothing carries into the next test or
        // test class.
        SdkTestSupport.forgetSdk();
    }

    @Test
    public void aBusBeaconNearASyncedTriggerIsRecordedByTheAppAsTheBusItNames() {
        // dailySync fails the test if no wake-up alarm aimed at AlarmReceiver exists; its repeat
        // interval must be exactly one day.
        assertEquals(AlarmManager.INTERVAL_DAY, dailySync().interval);

        // The bus with beacon 24/7 (trigger 1001, LX12 BUS) pulls up next to the phone.
        hear(iBeacon("0C:F3:EE:00:24:07", FLEET_UUID, 24, 7, -59, -58));
        // The receiver writes asynchronously, so this polls until a vrn key exists; the values are
        // read only after that.
        waitFor("the app's receiver", () -> vehicle().contains("vrn"));

        assertEquals("LX12 BUS", vehicle().getString("vrn", null));
        assertEquals("1001", vehicle().getString("vrnTriggerId", null));
        // The analytics event is matched through Robolectric's captured log for the
        // FirebaseAnalytics tag, by message prefix only.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event Beacon - trigger with VRN")));
    }

    @Test
    public void aStopBeaconWithAUrlCampaignShowsANotificationThatOpensIt() {
        // The wait below expects exactly one notification, so any other notification posted
        // meanwhile would make it time out.
        hear(eddystoneUid("0C:F3:EE:71:00:4A", "6a1f3c528d4e4b7a9c21", "00000071004a", -20, -40));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the campaign's notification", () -> shadowOf(notifications).size() == 1);

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Piccadilly Circus stop", shown.extras.getString(Notification.EXTRA_TITLE));
        // Reads back the intent inside the notification's PendingIntent through its shadow,
        // without firing it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://campaigns.example/stops/71004", open.getDataString());
    }

    @Test
    public void theDailySyncFindingNoNetworkTriesAgainInFiveMinutes() throws PendingIntent.CanceledException {
        // A null active network makes the device look offline when the sync checks connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Fires the daily sync's PendingIntent directly, as AlarmManager would, so it reaches
        // AlarmReceiver without waiting a day.
        dailySync().operation.send();
        waitFor("the retry alarm", () -> retry() != null);

        // Worked check: at elapsedRealtime 10 000 ms the expected trigger is 310 000 ms. Any retry
        // scheduled within one second either side passes, which absorbs the time spent polling in
        // waitFor.
        long inFiveMinutes = SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(5);
        assertTrue(Math.abs(retry().triggerAtTime - inFiveMinutes) < 1000);
    }

    private android.content.SharedPreferences vehicle() {
        // The preferences file ServiceStateStore names, where the receiver records the vehicle a
        // trigger named.
        return app.getSharedPreferences(ServiceStateStore.PREFERENCES, Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager.ScheduledAlarm dailySync() {
        // The daily sync and the retry are told apart only by alarm type: the wall-clock
        // RTC_WAKEUP type here, elapsed-time below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(AlarmManager.RTC_WAKEUP);
        assertNotNull("the daily sync alarm", alarm);
        return alarm;
    }

    private ShadowAlarmManager.ScheduledAlarm retry() {
        // Gives null instead of failing, so waitFor can poll it until the retry is scheduled.
        return alarm(AlarmManager.ELAPSED_REALTIME_WAKEUP);
    }

    /** BeaconCampaignManager's alarm of the given type. */
    private ShadowAlarmManager.ScheduledAlarm alarm(int type) {
        // Returns the first scheduled alarm of the given type whose saved intent targets
        // AlarmReceiver. Alarms without an operation or a component are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (alarm.type == type && intent != null && intent.getComponent() != null
                    && BeaconCampaignManager.AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
