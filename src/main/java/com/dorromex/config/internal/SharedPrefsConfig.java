/*
 * Reads configuration values from SharedPreferences and layers them over another TappointConfig
 * passed to the constructor. Each getter looks up its key from SharedPrefsKeys. When the key is
 * absent, it returns the inherited getter's value, so stored values win key by key.
 * SharedPrefsEditor writes values under the same keys. The type stored under each key must match
 * the getter used here, because SharedPreferences throws ClassCastException on a mismatch. Enum
 * settings are stored as an int or a name and converted back on every read.
 */
package com.dorromex.config.internal;

import android.content.SharedPreferences;

import com.dorromex.config.TappointConfig;
import com.dorromex.tappoint.model.ConsentStatus;

import java.util.Set;

/**
 * Nothing is cached: every getter queries the preferences object, so any change made to these
 * preferences is seen on the next call.
 */
class SharedPrefsConfig extends ConfigDecorator {

    private final SharedPreferences mSharedPreferences;

    /**
     * otherConfig goes to the superclass, and the super getters supply each fallback below.
     */
    SharedPrefsConfig(SharedPreferences preferences, TappointConfig otherConfig) {
        super(otherConfig);
        this.mSharedPreferences = preferences;
    }

    @Override
    public String getConsumerId() {
        // The super call runs on every read, even when the key is stored, because Java evaluates
        // the default argument before getString looks up the key.
        return mSharedPreferences.getString(SharedPrefsKeys.CONSUMER_ID_KEY, super.getConsumerId());
    }

    @Override
    public String getApplicationId() {
        return mSharedPreferences.getString(SharedPrefsKeys.APPLICATION_ID_KEY, super.getApplicationId());
    }

    @Override
    public String getApplicationName() {
        return mSharedPreferences.getString(SharedPrefsKeys.APPLICATION_NAME_KEY, super.getApplicationName());
    }

    @Override
    public String getApplicationToken() {
        return mSharedPreferences.getString(SharedPrefsKeys.APPLICATION_TOKEN_KEY, super.getApplicationToken());
    }

    @Override
    public boolean isGeoTrackingEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.GEO_TRACKING_ENABLED_KEY, super.isGeoTrackingEnabled());
    }

    @Override
    public int getLastSyncTime() {
        // This is read as an int, while LAST_TRIGGER_SYNC_TIME below is read as a long. The
        // editor's putInt and putLong match these, and changing either side alone would throw
        // ClassCastException on the next read.
        return mSharedPreferences.getInt(SharedPrefsKeys.LAST_SYNC_TIME_KEY, super.getLastSyncTime());
    }

    @Override
    public long getLastTriggerSyncTime() {
        return mSharedPreferences.getLong(SharedPrefsKeys.LAST_TRIGGER_SYNC_TIME_KEY, super.getLastTriggerSyncTime());
    }

    @Override
    public boolean isDebuggingEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.DEBUGGING_ENABLED_KEY, super.isDebuggingEnabled());
    }

    @Override
    public boolean isReportingEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.REPORTING_ENABLED_KEY, super.isReportingEnabled());
    }

    @Override
    public String getConfigVersion() {
        return mSharedPreferences.getString(SharedPrefsKeys.CONFIG_VERSION_KEY, super.getConfigVersion());
    }

    @Override
    public int getMigration() {
        return mSharedPreferences.getInt(SharedPrefsKeys.MIGRATION_KEY, super.getMigration());
    }

    @Override
    public String getWriteKey() {
        return mSharedPreferences.getString(SharedPrefsKeys.WRITE_KEY_KEY, super.getWriteKey());
    }

    @Override
    public String getReportingUrl() {
        return mSharedPreferences.getString(SharedPrefsKeys.REPORTING_URL_KEY, super.getReportingUrl());
    }

    @Override
    public int getMaxQueueSize() {
        return mSharedPreferences.getInt(SharedPrefsKeys.MAX_QUEUE_SIZE_KEY, super.getMaxQueueSize());
    }

    @Override
    public String getExternalUserReference() {
        return mSharedPreferences.getString(SharedPrefsKeys.EXTERNAL_USER_REFERENCE_KEY, super.getExternalUserReference());
    }

    @Override
    public boolean isScanningEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.SCANNING_ENABLED_KEY, super.isScanningEnabled());
    }

    @Override
    public boolean isBluetoothEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.BLUETOOTH_ENABLED_KEY, super.isBluetoothEnabled());
    }

    @Override
    public long getLastBluetoothEventTime() {
        return mSharedPreferences.getLong(SharedPrefsKeys.LAST_BLUETOOTH_EVENT_TIME_KEY, super.getLastBluetoothEventTime());
    }

    @Override
    public int getBeaconScanDuration() {
        return mSharedPreferences.getInt(SharedPrefsKeys.BEACON_SCAN_DURATION_KEY, super.getBeaconScanDuration());
    }

    @Override
    public int getBeaconScanInterval() {
        return mSharedPreferences.getInt(SharedPrefsKeys.BEACON_SCAN_INTERVAL_KEY, super.getBeaconScanInterval());
    }

    @Override
    public boolean isBeaconScanningEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.BEACON_SCANNING_ENABLED_KEY, super.isBeaconScanningEnabled());
    }

    @Override
    public ConsentStatus getConsentStatus() {
        // The fallback is turned into its constant name so both paths produce a string. This
        // mirrors setConsentStatus in the editor, which stores name().
        String consentStatusString = mSharedPreferences.getString(SharedPrefsKeys.CONSENT_STATUS_KEY, super.getConsentStatus().name());
        // Enum.valueOf throws IllegalArgumentException if the stored string is not exactly the
        // name of a ConsentStatus constant, for example after a constant is renamed.
        return ConsentStatus.valueOf(consentStatusString);
    }

    @Override
    public Set<String> getBeaconGeohexes() {
        // An empty stored set still counts as a stored value and overrides the fallback; only an
        // absent key falls through to the superclass set.
        return mSharedPreferences.getStringSet(SharedPrefsKeys.BEACON_GEOHEXES_KEY, super.getBeaconGeohexes());
    }

    @Override
    public boolean isLocationUpdatesEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.LOCATION_UPDATES_ENABLED_KEY, super.isLocationUpdatesEnabled());
    }

    @Override
    public int getLocationUpdatesRadius() {
        return mSharedPreferences.getInt(SharedPrefsKeys.LOCATION_UPDATES_RADIUS_KEY, super.getLocationUpdatesRadius());
    }

    @Override
    public int getLocationUpdatesInterval() {
        return mSharedPreferences.getInt(SharedPrefsKeys.LOCATION_UPDATES_INTERVAL_KEY, super.getLocationUpdatesInterval());
    }

    @Override
    public int getLocationUpdatesFastestInterval() {
        return mSharedPreferences.getInt(SharedPrefsKeys.LOCATION_UPDATES_FASTEST_INTERVAL_KEY, super.getLocationUpdatesFastestInterval());
    }

    @Override
    public LocationUpdatesPriority getLocationUpdatesPriority() {
        // Priorities persist as their int code: the fallback enum is reduced with getValue and the
        // result is mapped back through fromInt. For example, a stored 3 gives LOW. An int with no
        // constant, such as 7, makes fromInt return null, because SparseArray.get yields null for
        // a missing key.
        return LocationUpdatesPriority.fromInt(mSharedPreferences.getInt(SharedPrefsKeys.LOCATION_UPDATES_PRIORITY_KEY, super.getLocationUpdatesPriority().getValue()));
    }

    @Override
    public int getRelevantLocationUpdatesTimeout() {
        return mSharedPreferences.getInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_TIMEOUT_KEY, super.getRelevantLocationUpdatesTimeout());
    }

    @Override
    public Set<String> getRelevantLocationUpdatesGeohexes() {
        return mSharedPreferences.getStringSet(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_GEOHEXES_KEY, super.getRelevantLocationUpdatesGeohexes());
    }

    @Override
    public boolean isRelevantLocationUpdatesEnabled() {
        return mSharedPreferences.getBoolean(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_ENABLED_KEY, super.isRelevantLocationUpdatesEnabled());
    }

    @Override
    public int getRelevantLocationUpdatesRadius() {
        return mSharedPreferences.getInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_RADIUS_KEY, super.getRelevantLocationUpdatesRadius());
    }

    @Override
    public int getRelevantLocationUpdatesInterval() {
        return mSharedPreferences.getInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_INTERVAL_KEY, super.getRelevantLocationUpdatesInterval());
    }

    @Override
    public int getRelevantLocationUpdatesFastestInterval() {
        return mSharedPreferences.getInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_FASTEST_INTERVAL_KEY, super.getRelevantLocationUpdatesFastestInterval());
    }

    @Override
    public LocationUpdatesPriority getRelevantLocationUpdatesPriority() {
        // This uses the same int round trip as getLocationUpdatesPriority under its own key, so
        // the two priorities are stored and read independently.
        return LocationUpdatesPriority.fromInt(mSharedPreferences.getInt(SharedPrefsKeys.RELEVANT_LOCATION_UPDATES_PRIORITY_KEY, super.getRelevantLocationUpdatesPriority().getValue()));
    }

    @Override
    public int getLogLevel() {
        // This is an int read under the LOG_LEVEL key, which setLogLevel writes with putInt.
        return mSharedPreferences.getInt(SharedPrefsKeys.LOG_LEVEL, super.getLogLevel());
    }
}
