/*
 * Stages configuration changes in a SharedPreferences.Editor and publishes them on commit. Each
 * setter writes one key from SharedPrefsKeys with the put method whose type SharedPrefsConfig
 * later reads, then returns this. Calls therefore chain across the geo, reporting, registration,
 * BLE, SDK and sync editor types. Staged puts are not visible through the preferences until
 * commit, which applies the whole batch and then notifies the CommitListener. Enums are flattened
 * for storage: priorities become their int code and consent status becomes its constant name.
 */
package com.dorromex.config.internal;

import android.content.SharedPreferences;

import com.dorromex.config.BLEConfigEditor;
import com.dorromex.config.ConfigEditor;
import com.dorromex.config.GeoConfigEditor;
import com.dorromex.config.RegistrationConfigEditor;
import com.dorromex.config.ReportingConfigEditor;
import com.dorromex.config.SDKConfigEditor;
import com.dorromex.config.SyncConfigEditor;
import com.dorromex.tappoint.model.ConsentStatus;

import java.util.Set;

/**
 * Returning this as GeoConfigEditor, ReportingConfigEditor and the rest compiles only because
 * ConfigEditor extends each of them. A chained call therefore exposes just that narrower
 * interface's setters unless the caller keeps the ConfigEditor reference.
 */
class SharedPrefsEditor implements ConfigEditor {

    /**
     * This wrapped editor accumulates every staged put, so all setters called on one
     * SharedPrefsEditor land in the same batch.
     */
    private final SharedPreferences.Editor editor;
    /**
     * Notified once per commit call, after apply, so it runs only after the staged values have
     * reached the in-memory preferences.
     */
    private final CommitListener listener;

    SharedPrefsEditor(SharedPreferences.Editor editor, CommitListener listener) {
        this.editor = editor;
        this.listener = listener;
    }

    @Override
    public GeoConfigEditor setGeoTrackingEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.GEO_TRACKING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public GeoConfigEditor setLocationUpdatesEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.LOCATION_UPDATES_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public GeoConfigEditor setLocationUpdatesRadius(int radius) {
        editor.putInt(SharedPrefsKeys.LOCATION_UPDATES_RADIUS_KEY, radius);
        return this;
    }

    @Override
    public GeoConfigEditor setLocationUpdatesInterval(int interval) {
        editor.putInt(SharedPrefsKeys.LOCATION_UPDATES_INTERVAL_KEY, interval);
        return this;
    }

    @Override
    public GeoConfigEditor setLocationUpdatesFastestInterval(int fastestInterval) {
        editor.putInt(SharedPrefsKeys.LOCATION_UPDATES_FASTEST_INTERVAL_KEY, fastestInterval);
        return this;
    }

    @Override
    public GeoConfigEditor setLocationUpdatesPriority(LocationUpdatesPriority priority) {
        // A null priority throws NullPointerException at getValue before anything is staged.
        // BALANCED is stored as 2, which SharedPrefsConfig turns back into BALANCED through
        // fromInt.
        editor.putInt(SharedPrefsKeys.LOCATION_UPDATES_PRIORITY_KEY, priority.getValue());
        return this;
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesPriority(LocationUpdatesPriority priority) {
        editor.putInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_PRIORITY_KEY, priority.getValue());
        return this;
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesTimeout(int timeout) {
        editor.putInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_TIMEOUT_KEY, timeout);
        return this;
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesGeohexes(Set<String> geohexes) {
        // The set goes straight to putStringSet. Once committed, even an empty set replaces the
        // fallback that SharedPrefsConfig would otherwise return.
        editor.putStringSet(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_GEOHEXES_KEY, geohexes);
        return this;
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesRadius(int radius) {
        editor.putInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_RADIUS_KEY, radius);
        return this;
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesInterval(int interval) {
        editor.putInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_INTERVAL_KEY, interval);
        return this;
    }

    @Override
    public GeoConfigEditor setRelevantLocationUpdatesFastestInterval(int fastestInterval) {
        editor.putInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_FASTEST_INTERVAL_KEY, fastestInterval);
        return this;
    }

    @Override
    public ReportingConfigEditor setDebuggingEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.DEBUGGING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public ReportingConfigEditor setReportingEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.REPORTING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public ReportingConfigEditor setWriteKey(String writeKey) {
        editor.putString(SharedPrefsKeys.WRITE_KEY_KEY, writeKey);
        return this;
    }

    @Override
    public ReportingConfigEditor setReportingUrl(String reportingUrl) {
        editor.putString(SharedPrefsKeys.REPORTING_URL_KEY, reportingUrl);
        return this;
    }

    @Override
    public ReportingConfigEditor setMaxQueueSize(int bufferSize) {
        editor.putInt(SharedPrefsKeys.MAX_QUEUE_SIZE_KEY, bufferSize);
        return this;
    }

    @Override
    public ReportingConfigEditor setExternalUserReference(String ref) {
        editor.putString(SharedPrefsKeys.EXTERNAL_USER_REFERENCE_KEY, ref);
        return this;
    }

    @Override
    public RegistrationConfigEditor setConsumerId(String consumerId) {
        editor.putString(SharedPrefsKeys.CONSUMER_ID_KEY, consumerId);
        return this;
    }

    @Override
    public RegistrationConfigEditor setApplicationId(String applicationId) {
        editor.putString(SharedPrefsKeys.APPLICATION_ID_KEY, applicationId);
        return this;
    }

    @Override
    public RegistrationConfigEditor setApplicationName(String applicationName) {
        editor.putString(SharedPrefsKeys.APPLICATION_NAME_KEY, applicationName);
        return this;
    }

    @Override
    public RegistrationConfigEditor setApplicationToken(String applicationToken) {
        editor.putString(SharedPrefsKeys.APPLICATION_TOKEN_KEY, applicationToken);
        return this;
    }

    @Override
    public BLEConfigEditor setScanningEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.SCANNING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public BLEConfigEditor setBluetoothEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.BLUETOOTH_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public BLEConfigEditor setLastBluetoothEventTime(long lastBluetoothEventTimeSeconds) {
        // Stored with putLong to match getLong in SharedPrefsConfig; writing this key as an int
        // would make that read throw ClassCastException.
        editor.putLong(SharedPrefsKeys.LAST_BLUETOOTH_EVENT_TIME_KEY, lastBluetoothEventTimeSeconds);
        return this;
    }

    @Override
    public BLEConfigEditor setBeaconScanDuration(int beaconScanDuration) {
        editor.putInt(SharedPrefsKeys.BEACON_SCAN_DURATION_KEY, beaconScanDuration);
        return this;
    }

    @Override
    public BLEConfigEditor setBeaconScanInterval(int beaconScanInterval) {
        editor.putInt(SharedPrefsKeys.BEACON_SCAN_INTERVAL_KEY, beaconScanInterval);
        return this;
    }

    @Override
    public BLEConfigEditor setBeaconScanningEnabled(boolean enabled) {
        editor.putBoolean(SharedPrefsKeys.BEACON_SCANNING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public SDKConfigEditor setConfigVersion(String configVersion) {
        editor.putString(SharedPrefsKeys.CONFIG_VERSION_KEY, configVersion);
        return this;
    }

    @Override
    public SDKConfigEditor setMigration(int migration) {
        editor.putInt(SharedPrefsKeys.MIGRATION_KEY, migration);
        return this;
    }

    @Override
    public SDKConfigEditor setLogLevel(int logLevel) {
        editor.putInt(SharedPrefsKeys.LOG_LEVEL, logLevel);
        return this;
    }

    @Override
    public SyncConfigEditor setLastSyncTime(int timestamp) {
        // This timestamp is stored as an int, while setLastTriggerSyncTime below stores a long.
        // Each width must stay paired with the getter in SharedPrefsConfig.
        editor.putInt(SharedPrefsKeys.LAST_SYNC_TIME_KEY, timestamp);
        return this;
    }

    @Override
    public SyncConfigEditor setLastTriggerSyncTime(long timestampSeconds) {
        editor.putLong(SharedPrefsKeys.LAST_TRIGGER_SYNC_TIME_KEY, timestampSeconds);
        return this;
    }

    @Override
    public SDKConfigEditor setConsentStatus(ConsentStatus consentStatus) {
        // Stores name() so getConsentStatus can rebuild the value with valueOf; a null status
        // throws NullPointerException here.
        editor.putString(SharedPrefsKeys.CONSENT_STATUS_KEY, consentStatus.name());
        return this;
    }

    @Override
    public BLEConfigEditor setBeaconGeohexes(Set<String> beaconGeohexes) {
        // Stored as a string set, read back by getBeaconGeohexes with getStringSet under the same
        // key.
        editor.putStringSet(SharedPrefsKeys.BEACON_GEOHEXES_KEY, beaconGeohexes);
        return this;
    }

    @Override
    public void commit() {
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background. No result or error is reported back, unlike SharedPreferences.Editor.commit.
        editor.apply();
        // Runs after apply returns, so the new values are already readable through the preferences
        // even if the disk write is still pending.
        listener.onCommit();
    }
}
