/*
 * Holds the key strings under which SharedPrefsConfig reads and SharedPrefsEditor writes each
 * setting. The string values, not the constant names, are what persist on the device. Changing a
 * string orphans the value already stored under the old one, so reads fall back to the superclass
 * defaults.
 */
package com.dorromex.config.internal;

/**
 * Package-private, so only classes in this package refer to these keys.
 */
class SharedPrefsKeys {

    static final String CONSUMER_ID_KEY = "CONSUMER_ID";
    static final String APPLICATION_ID_KEY = "APPLICATION_ID";
    static final String APPLICATION_NAME_KEY = "APPLICATION_NAME";
    static final String APPLICATION_TOKEN_KEY = "APPLICATION_TOKEN";
    static final String GEO_TRACKING_ENABLED_KEY = "GEO_TRACKING_ENABLED";
    /**
     * Each key keeps one value type across writer and reader: this one holds an int and
     * LAST_TRIGGER_SYNC_TIME a long.
     */
    static final String LAST_SYNC_TIME_KEY = "LAST_SYNC_TIME";
    static final String LAST_TRIGGER_SYNC_TIME_KEY = "LAST_TRIGGER_SYNC_TIME";
    static final String DEBUGGING_ENABLED_KEY = "DEBUGGING_ENABLED";
    static final String REPORTING_ENABLED_KEY = "REPORTING_ENABLED";
    static final String CONFIG_VERSION_KEY = "CONFIG_VERSION";
    static final String MIGRATION_KEY = "MIGRATION";
    static final String WRITE_KEY_KEY = "WRITE_KEY";
    static final String REPORTING_URL_KEY = "REPORTING_URL";
    static final String MAX_QUEUE_SIZE_KEY = "MAX_QUEUE_SIZE";
    static final String EXTERNAL_USER_REFERENCE_KEY = "EXTERNAL_USER_REFERENCE";
    static final String SCANNING_ENABLED_KEY = "SCANNING_ENABLED";
    static final String BLUETOOTH_ENABLED_KEY = "BLUETOOTH_ENABLED";
    static final String LAST_BLUETOOTH_EVENT_TIME_KEY = "LAST_BLUETOOTH_EVENT_TIME";
    static final String BEACON_SCAN_DURATION_KEY = "BEACON_SCAN_DURATION";
    static final String BEACON_SCAN_INTERVAL_KEY = "BEACON_SCAN_INTERVAL";
    static final String BEACON_SCANNING_ENABLED_KEY = "BEACON_SCANNING_ENABLED";
    static final String CONSENT_STATUS_KEY = "CONSENT_STATUS";
    /**
     * This key is distinct from CONSENT_STATUS, so a value stored here never overwrites the one
     * that getConsentStatus reads.
     */
    static final String QUEUED_CONSENT_STATUS_KEY = "QUEUED_CONSENT_STATUS";
    static final String BEACON_GEOHEXES_KEY = "BEACON_GEOHEXES";
    static final String LOCATION_UPDATES_ENABLED_KEY = "LOCATION_UPDATES_ENABLED";
    static final String LOCATION_UPDATES_RADIUS_KEY = "LOCATION_UPDATES_RADIUS";
    static final String LOCATION_UPDATES_INTERVAL_KEY = "LOCATION_UPDATES_INTERVAL";
    static final String LOCATION_UPDATES_FASTEST_INTERVAL_KEY = "LOCATION_UPDATES_FASTEST_INTERVAL";
    static final String LOCATION_UPDATES_PRIORITY_KEY = "LOCATION_UPDATES_PRIORITY";
    static final String RELEVANT_LOCATION_UPDATES_TIMEOUT_KEY = "RELEVANT_LOCATION_UPDATES_TIMEOUT";
    static final String RELEVANT_LOCATION_UPDATES_GEOHEXES_KEY = "RELEVANT_LOCATION_UPDATES_GEOHEXES";
    static final String RELEVANT_LOCATION_UPDATES_ENABLED_KEY = "RELEVANT_LOCATION_UPDATES_ENABLED";
    static final String RELEVANT_LOCATION_UPDATES_RADIUS_KEY = "RELEVANT_LOCATION_UPDATES_RADIUS";
    static final String RELEVANT_LOCATION_UPDATES_INTERVAL_KEY = "RELEVANT_LOCATION_UPDATES_INTERVAL";
    static final String RELEVANT_LOCATION_UPDATES_FASTEST_INTERVAL_KEY = "RELEVANT_LOCATION_UPDATES_FASTEST_INTERVAL";
    static final String RELEVANT_LOCATION_UPDATES_PRIORITY_KEY = "RELEVANT_LOCATION_UPDATES_PRIORITY";
    /**
     * Unlike its neighbours it has no _KEY suffix, but it is used the same way as the other keys.
     */
    static final String LOG_LEVEL = "LOG_LEVEL";

    /**
     * Its stored string differs from the constant's name, so searching stored preferences for the
     * constant name will not find the entry.
     */
    static final String IN_BEACON_GEOHEX_KEY = "BEACON_GEO_HEX_SCANNING_ENABLED";

}
