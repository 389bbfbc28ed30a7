package com.dorromex.reporting.queryhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.reporting.ReportingConfig;
import com.dorromex.reporting.queryhelper.interfaces.IAnalyticsSettingsQueryHelper;
import com.dorromex.utility.Parameter;

import java.util.UUID;

/** This class is used to read and write the Analytics settings stored in shared preferences. */
class AnalyticsSettingsQueryHelper implements IAnalyticsSettingsQueryHelper {


    private static final String ANALYTICS_SETTINGS_PREFERENCES = "analytics_settings";

    private static final String KEY_SDK_VERSION = "sdkversion";

    private static final String KEY_WRITE_KEY = "write_key";

    private static final String KEY_DEBUG_ENABLED = "debug_enabled";

    private static final String KEY_MAX_QUEUE_SIZE = "queue_size";

    private static final String KEY_EXT_USER_REF = "ext_user_reference";

    private static final String KEY_CONSUMER_ID = "consumer_id";

    private static final String KEY_BLUETOOTH_EVENT_TIME = "bluetooth_event_time";

    private static final String KEY_APP_ID = "app_id";

    private SharedPreferences mSharedPreferences;

    // Cache variables
    private static UUID sSessionId;
    /**
     * These caches are static, so every helper instance in the process shares them. A value cached
     * through one instance is returned by all the others until it is replaced.
     */
    private static String sConsumerId;
    private static String sAppId;
    private static String sExtUserRef;
    private static String sSdkVersion;
    private static ReportingConfig sReportingConfig;


    public AnalyticsSettingsQueryHelper(Context context) {
        Parameter.isNotNull(context, "Context must not be null");
        // The first helper constructed in the process generates the session ID. Later instances
        // keep that same ID.
        if (sSessionId == null) {
        sSessionId = UUID.randomUUID();
        }

        this.mSharedPreferences =
                context.getSharedPreferences(AnalyticsSettingsQueryHelper.ANALYTICS_SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Obtains the current session ID, generated once per process
     *
     * @return {@link UUID} The current session ID
     */
    @Override
    public UUID selectSessionId() {
        return sSessionId;
    }

    /**
     * Update the current Application ID in the database
     *
     * @param appId The new Application ID
     */
    @Override
    public synchronized void updateApplicationId(String appId) {
        Parameter.isNotNullOrEmpty(appId, "App id must not be null or empty");
        // If the commit fails, the cache is reset to null, so the next select reloads whatever
        // shared preferences still hold.
        sAppId = updateSharedPreferences(KEY_APP_ID, appId) ? appId : null;
    }

    /**
     * Update the current Consumer ID in the database
     *
     * @param consumerId The new Consumer ID
     */
    @Override
    public synchronized void updateConsumerId(String consumerId) {
        Parameter.isNotNullOrEmpty(consumerId, "Consumer id must not be null or empty");
        // Same rule as the app ID: the cache keeps the new value only if the commit succeeded.
        sConsumerId = updateSharedPreferences(KEY_CONSUMER_ID, consumerId) ? consumerId : null;
    }

    /**
     * Update the External User Reference for the current Consumer (User)
     *
     * @param userReference The External User Reference value
     */
    @Override
    public synchronized void updateExternalUserReference(String userReference) {
        Parameter.isNotNullOrEmpty(userReference, "External user reference cannot be null or empty");
        // Unlike the app and consumer IDs, a failed commit keeps the previously cached reference
        // instead of clearing it.
        sExtUserRef = updateSharedPreferences(KEY_EXT_USER_REF, userReference) ? userReference : sExtUserRef;
    }

    /** Clear the External User Reference for the current Consumer (User) */
    @Override
    public synchronized void clearExternalUserReference() {
        // The cache is cleared only when the removal commit succeeds. Otherwise the old reference
        // is still returned.
        sExtUserRef = removeFromSharedPreferences(KEY_EXT_USER_REF) ? null : sExtUserRef;
    }

    /**
     * Obtain the Sdk version from the database
     *
     * @return The SdkVersion from the database
     */
    @Override
    public String selectSdkVersion() {
        // A null result is not cached, so shared preferences are read again on every call until a
        // version has been stored.
        if(sSdkVersion == null){
            sSdkVersion = mSharedPreferences.getString(KEY_SDK_VERSION, null);
        }
        return sSdkVersion;
    }

    /**
     * Obtain the Application ID from the database
     *
     * @return {@link String} The current Application ID
     */
    @Override
    public synchronized String selectApplicationId() {
        if (sAppId == null) {
            sAppId = mSharedPreferences.getString(KEY_APP_ID, null);
        }

        return sAppId;
    }

    /**
     * Obtain the Consumer ID from the database
     *
     * @return {@link String} The current Consumer ID
     */
    @Override
    public synchronized String selectConsumerId() {
        if (sConsumerId == null) {
            sConsumerId = mSharedPreferences.getString(KEY_CONSUMER_ID, null);
        }

        return sConsumerId;
    }

    /**
     * Obtain the External User Reference for the current Consumer (User) from the database
     *
     * @return {@link String} The current External User Reference value
     */
    @Override
    public synchronized String selectExternalUserReference() {
        if (sExtUserRef == null){
            // If nothing is stored, the cache stays null and storage is checked again on the next
            // call.
            if (mSharedPreferences.contains(KEY_EXT_USER_REF)) {
                sExtUserRef = mSharedPreferences.getString(KEY_EXT_USER_REF, null);
            }
        }

        return sExtUserRef;
    }

    /**
     * Update the current reporting configuration in the database
     *
     * @param config The current reporting configuration
     */
    @Override
    public synchronized void updateReportingConfig(ReportingConfig config) {
        Parameter.isNotNull(config, "Parameter config must not be null.");

        // All four values are written in a single commit. On success the passed config becomes the
        // cache. On failure the cache is null, so the next select reloads from storage.
        sReportingConfig = mSharedPreferences.edit()
                .putString(KEY_WRITE_KEY, config.getWriteKey())
                .putString(KEY_SDK_VERSION, config.getSdkVersion())
                .putInt(KEY_MAX_QUEUE_SIZE, config.getMaxQueueSize())
                .putBoolean(KEY_DEBUG_ENABLED, config.isDebuggingEnabled())
                .commit() ? config : null;
        sSdkVersion = null;
    }

    /**
     * Obtain a {@link ReportingConfig} from the database.
     *
     * @return {@link ReportingConfig} The ReportingConfig from the database
     */
    @Override
    public synchronized ReportingConfig selectReportingConfig() {
        if(sReportingConfig == null){
            String writeKey = mSharedPreferences.getString(KEY_WRITE_KEY, null);
            // A missing queue size reads as 0 and a missing debug flag reads as false.
            int queueSize = mSharedPreferences.getInt(KEY_MAX_QUEUE_SIZE, 0);
            boolean isDebugEnabled = mSharedPreferences.getBoolean(KEY_DEBUG_ENABLED, false);
            String sdkVersion = mSharedPreferences.getString(KEY_SDK_VERSION, null);

            // A config is built only when a write key was stored. Otherwise null is returned and
            // nothing is cached.
            if (writeKey != null) {
                sReportingConfig = new ReportingConfig(writeKey, sdkVersion, queueSize, isDebugEnabled);
            }
        }
        return sReportingConfig;
    }

    /**
     * Obtain the current time for the last Bluetooth event from the database
     *
     * @return {@code long} The time for the last Bluetooth event
     */
    @Override
    public synchronized long selectTimeForLastBluetoothEvent() {
        // Returns 0 when no event time has been stored yet.
        return mSharedPreferences.getLong(KEY_BLUETOOTH_EVENT_TIME, 0);
    }

    /**
     * Updates the StartTime for a Bluetooth Event
     *
     * @param lastBluetoothEventTime The Time for a Bluetooth event
     */
    @Override
    public synchronized void updateTimeForLastBluetoothEvent(long lastBluetoothEventTime) {
          // Unlike the commit-based updates, apply writes to disk asynchronously and reports no
          // failure. A read straight afterwards still sees the new value in memory.
          mSharedPreferences.edit().putLong(KEY_BLUETOOTH_EVENT_TIME, lastBluetoothEventTime).apply();
    }

    /**
     * Returns the result of the synchronous commit, which is true only when the value reached
     * storage.
     */
    private boolean updateSharedPreferences(String key, String value){
        return mSharedPreferences.edit().putString(key, value).commit();
    }

    private boolean removeFromSharedPreferences(String key){
        return mSharedPreferences.edit().remove(key).commit();
    }

}
