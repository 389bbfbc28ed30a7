/*
 * Connects the app to a beacon SDK through one shared instance. After authenticate succeeds, it
 * schedules a repeating daily alarm, starts or stops trigger monitoring from a remote flag, and
 * syncs campaigns at once unless the last sync was under 24 hours ago. AlarmReceiver runs the sync
 * when the network is up and otherwise schedules short one-shot retries. BootBroadcastReceiver
 * registers the alarm and monitoring again after a reboot, and BeaconEventReceiver passes each
 * detected trigger to handleTrigger. The state these parts share is the BeaconPrefs preference
 * file, which holds the last sync time and the stored alarm offset.
 */
package com.teldera.buslondon.library.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.teldera.buslondon.library.BusLondonApplication;
import config.RemoteConfig;
import app.utils.AppUtils;
import app.utils.AppLog;
import app.utils.Logger;
import com.dorromex.tappoint.auth.AuthListener;
import com.dorromex.tappoint.auth.Authentication;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.reporting.Reporting;
import com.dorromex.tappoint.reporting.TriggerEventType;
import com.dorromex.tappoint.sync.SyncListener;
import com.dorromex.tappoint.sync.SyncResult;
import com.dorromex.tappoint.sync.Synchronisation;
import com.dorromex.tappoint.trigger.Trigger;
import com.dorromex.tappoint.trigger.Triggers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsTracker;

/**
 * Passes itself as the callback object to both the authentication and synchronisation managers, so
 * their results arrive at the on* methods below.
 */
public class BeaconCampaignManager implements AuthListener, SyncListener {

    private static final String TAG = "BeaconCampaignManager";

    private static final String TAPPOINT_SYNC_PREFERENCES = "BeaconPrefs";
    /**
     * Wall-clock milliseconds, written by syncCampaigns at the start of every sync attempt and
     * read by isSyncedToday.
     */
    private static final String LAST_SYNC = "lastSync";
    /**
     * Alarm offset in seconds; a stored 0 is read the same as "not yet chosen".
     */
    private static final String SYNC_SECOND = "syncSecond";

    /**
     * The action and extra key that BeaconEventReceiver matches when the SDK broadcasts detected
     * triggers.
     */
    private static final String TRIGGERS_DETECTED_ACTION = "com.dorromex.tappoint.action.ACTION_TRIGGERS_DETECTED";
    private static final String EXTRA_DETECTED_TRIGGERS = "com.dorromex.tappoint.extras.EXTRA_DETECTED_TRIGGERS";

    private static BeaconCampaignManager instance;

    // SINGLETON
    public static BeaconCampaignManager getInstance() {
        // Created on the first call; the receivers and SDK callbacks all reach the same object
        // through this method.
        if (instance == null) {
            instance = new BeaconCampaignManager();
        }
        return instance;
    }

    private BeaconCampaignManager() {
    }

    ////////////////////////

    // PUBLIC

    public void authenticate(Context context, String sdkToken) {
        // The outcome arrives later at onAuthSuccess or onAuthFailure on this instance.
        Authentication.getAuthManager(context).authenticate(sdkToken, this);
    }

    //

    @Override
    public void onAuthSuccess() {
        Logger.d(TAG, "Auth successful");

        // The alarm is registered on every successful auth, even when the sync below is skipped,
        // so the daily schedule exists either way.
        scheduleDailySync();

        updateMonitoring(BusLondonApplication.getAppContext());

        // The window is a rolling 24 hours, not a calendar day: a sync at 23:00 followed by auth
        // at 08:00 the next day is 9 hours apart, so the sync is skipped.
        if (!isSyncedToday()) {
            syncCampaigns(BusLondonApplication.getAppContext());
        } else {
            Logger.d(TAG, "Sync skipped, already performed today");
        }
    }

    // True if the last sync happened less than a day ago
    private boolean isSyncedToday() {
        SharedPreferences preferences = BusLondonApplication.getAppContext().getSharedPreferences(TAPPOINT_SYNC_PREFERENCES, Context.MODE_PRIVATE);
        // -1 marks "never synced", which falls through to false.
        long stamp = preferences.getLong(LAST_SYNC, -1);

        if (stamp != -1) {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();

            long millis = TimeUnit.DAYS.toMillis(1);

            // Example: stamp 1,000,000 and now 1,000,000 + 86,400,000 gives exactly one day, which
            // is not less than millis, so the result is false.
            if ((now - stamp) < millis) {
                return true;
            }
        }

        return false;
    }

    ////////////////////////

    // DAILY SYNC

    private void scheduleDailySync() {
        AlarmManager alarmManager = (AlarmManager) BusLondonApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(BusLondonApplication.getAppContext(), AlarmReceiver.class);
        // Request code 0 keeps this PendingIntent distinct from the retry alarm's code 1, so each
        // can be set without replacing the other. Setting it again replaces the earlier daily
        // alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BusLondonApplication.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Get the persisted sync offset so the sync keeps the same time of day
        SharedPreferences preferences = BusLondonApplication.getAppContext().getSharedPreferences(TAPPOINT_SYNC_PREFERENCES, Context.MODE_PRIVATE);
        int second = preferences.getInt(SYNC_SECOND, 0);
        // nextInt(86400) yields 0 to 86399 seconds.
        if (second == 0) {
            // If not set, choose a random second within a day
            second = new Random().nextInt(24 * 60 * 60);
        }

        // First alarm fires at the chosen offset from now
        Calendar calendar = Calendar.getInstance();
        // Example: a stored offset of 30600 puts the first alarm 8 h 30 min after this call.
        calendar.add(Calendar.SECOND, second);

        // Store for next time
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SYNC_SECOND, second);
        editor.apply();

        // Repeat every 24 hours, inexactly
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Android clears registered alarms on reboot, so this receiver sets the daily alarm and the
     * monitoring state again once boot completes.
     */
    public static class BootBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Reschedule the daily sync
                BeaconCampaignManager.getInstance().scheduleDailySync();

                // Reapply the monitoring setting
                BeaconCampaignManager.getInstance().updateMonitoring(context);
            }
        }
    }

    private void scheduleRetry(long delayInMillis) {
        AlarmManager alarmManager = (AlarmManager) BusLondonApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(BusLondonApplication.getAppContext(), AlarmReceiver.class);
        // Request code 1 separates this one-shot alarm from the daily alarm; a new retry replaces
        // any pending retry.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BusLondonApplication.getAppContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME counts from boot, so wall-clock changes do not move the retry.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayInMillis, pendingIntent);
    }

    // AlarmReceiver called daily to sync, and for retries when offline.
    public static class AlarmReceiver extends BroadcastReceiver {

        /**
         * Static, so the count lasts only as long as the process and is shared by every alarm
         * delivery, daily or retry.
         */
        private static int retryCount = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "Alarm fired");
            boolean connected = AppUtils.isNetworkConnected();
            if (connected) {
                retryCount = 0;
                // Syncs without the isSyncedToday check, so an alarm always syncs when connected.
                BeaconCampaignManager.getInstance().syncCampaigns(context);
            } else {
                retryCount++;
                Logger.d(TAG, "Retry alarm count: " + retryCount);
                if (retryCount > 5) {
                    Logger.d(TAG, "Reset count");
                    retryCount = 0;
                } else {
                    Logger.d(TAG, "Set retry alarm");
                    // The delay grows by 5 minutes per failure: 5, 10, 15, 20, 25 minutes. The
                    // sixth offline fire resets the count and schedules nothing, leaving only the
                    // daily alarm.
                    BeaconCampaignManager.getInstance().scheduleRetry(5 * 60 * 1000 * retryCount);
                }
            }
        }
    }

    @Override
    public void onAuthFailure(ApiError apiError) {
        Logger.d(TAG, "Auth failed: " + apiError.name());
    }


    /////////////////

    // SYNC SUCCESS

    @Override
    public void onSyncSuccess(SyncResult syncResult) {
        // The result is only logged; triggers added or removed are kept by the SDK.
        Logger.d(TAG, "Sync successful. Added triggers: " + syncResult.getTriggersAdded().size() + ". Removed triggers: " + syncResult.getTriggersRemoved().size());
    }

    @Override
    public void onSyncFailure(ApiError apiError) {
        Logger.d(TAG, "Sync failed: " + apiError.name());
    }

    /////////////////

    // TRIGGER FIRED

    private void handleTrigger(Trigger trigger) {
        Logger.d(TAG, "Trigger fired: " + trigger.getTriggerId() + " with payload " + trigger.getTriggerPayload());

        // A null result means the payload has no VRN, which moves the check to the URL-campaign
        // case.
        String vrn = ServiceStateStore.extractVrn(trigger.getTriggerPayload());
        if (vrn != null) {
            Logger.d(TAG, "Trigger fired with VRN");
            AnalyticsTracker.trackEvent("Beacon - trigger with VRN");
            ServiceStateStore.handleVrnTrigger(vrn, trigger);
        } else if (AppLog.showUrlCampaign(trigger)) {
            Logger.d(TAG, "Trigger fired with URL campaign");
            AnalyticsTracker.trackEvent("Beacon - Show Url Campaign");
        } else {
            Logger.d(TAG, "Trigger fired but not URL campaign or VRN");
            AnalyticsTracker.trackEvent("Beacon - Invalid trigger received");
        }
    }

    public static class BeaconEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TRIGGERS_DETECTED_ACTION.equals(intent.getAction())) {
                ArrayList<Trigger> triggers = intent.getParcelableArrayListExtra(EXTRA_DETECTED_TRIGGERS);
                // Analytics is initialised with the receiver's context before any trigger reaches
                // trackEvent.
                AnalyticsTracker.init(context);
                for (Trigger trigger : triggers) {
                    BeaconCampaignManager.getInstance().handleTrigger(trigger);
                }
            }
        }
    }

    /////////////////

    // REPORTING

    public static void reportUserSelectedDorromex(String vrn) {
        Logger.d(TAG, "reportUserSelectedDorromex()");

        TriggerEventType eventType = TriggerEventType.USER_SELECTED;

        // The VRN is sent as the value attached to the USER_SELECTED event;
        // reportUserConvertedDorromex does the same for USER_CONVERTED.
        Reporting.getReportingManager(BusLondonApplication.getAppContext().getApplicationContext()).reportTriggerEvent(eventType, vrn);
    }

    public static void reportUserConvertedDorromex(String vrn) {
        Logger.d(TAG, "reportUserConvertedDorromex()");

        TriggerEventType eventType = TriggerEventType.USER_CONVERTED;

        Reporting.getReportingManager(BusLondonApplication.getAppContext().getApplicationContext()).reportTriggerEvent(eventType, vrn);
    }

    /////////////////

    // SYNC

    private void syncCampaigns(Context context) {
        Logger.d(TAG, "Sync campaigns");

        SharedPreferences preferences = BusLondonApplication.getAppContext().getSharedPreferences(TAPPOINT_SYNC_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        // The time is stored before synchronise is called, so a sync that later fails still counts
        // for the 24-hour check in onAuthSuccess.
        editor.putLong(LAST_SYNC, time);
        editor.apply();

        Synchronisation.getSyncManager(context).synchronise(this);
    }

    private void updateMonitoring(Context context) {
        String flag = RemoteConfig.getInstance().getString("dorromexMonitoringActive");

        // A missing or empty flag, or ON, YES or TRUE in any case, starts monitoring; any other
        // value, such as "off" or "false", stops it.
        if (flag == null || flag.length() == 0 || flag.equalsIgnoreCase("ON") || flag.equalsIgnoreCase("YES") || flag.equalsIgnoreCase("TRUE")) {
            Logger.i(TAG, "Beacon monitoring enabled in GTM, starting...");
            Triggers.getTriggersManager(context).startMonitoring();
        } else {
            Logger.i(TAG, "Beacon monitoring disabled in GTM, stopping...");
            Triggers.getTriggersManager(context).stopMonitoring();
        }
    }

    public void onContainerReady(ContainerHolder holder) {
        // A null holder leaves monitoring unchanged; otherwise the same flag rule as
        // updateMonitoring is applied to the container's value.
        if (holder != null) {
            String flag = holder.getContainer().getString("dorromexMonitoringActive");

            if (flag == null || flag.length() == 0 || flag.equalsIgnoreCase("ON") || flag.equalsIgnoreCase("YES") || flag.equalsIgnoreCase("TRUE")) {
                Logger.i(TAG, "Beacon monitoring enabled in GTM, starting...");
                Triggers.getTriggersManager(BusLondonApplication.getAppContext()).startMonitoring();
            } else {
                Logger.i(TAG, "Beacon monitoring disabled in GTM, stopping...");
                Triggers.getTriggersManager(BusLondonApplication.getAppContext()).stopMonitoring();
            }
        }
    }

}
