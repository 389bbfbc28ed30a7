/*
 * Holds the JSON key names that ConfigParserImpl looks up when filling a ConfigEditor. Only
 * config_version is read from the top level of the document; every other key is read inside the
 * object named by JSON_CONFIG_SETTINGS_KEY. The string values are the names the config JSON must
 * use, so changing one means the parser no longer finds that setting.
 */
package com.dorromex.config.internal;

/**
 * Final with a private constructor, so it serves only as a namespace for constants.
 */
final class ConfigParserKeys {

    public static final String JSON_CONFIG_SETTINGS_KEY = "settings";
    public static final String JSON_CONFIG_GEO_TRACKING_STATE_KEY = "geo_tracking_enabled";
    public static final String JSON_CONFIG_BEACON_SCANNING_STATE_KEY = "beacon_scanning_enabled";
    public static final String JSON_CONFIG_LOCATION_UPDATES_STATE_KEY = "location_updates_enabled";
    public static final String JSON_CONFIG_RELEVANT_LOCATION_UPDATES_STATE_KEY = "relevant_location_updates_enabled";
    public static final String JSON_CONFIG_REPORTING_STATE_KEY = "reporting_enabled";
    /**
     * The same name, user_data_consent, is what ConsentRequestBuilder writes when sending consent;
     * here it is read as a boolean setting.
     */
    public static final String JSON_CONFIG_CONSENT_STATUS_KEY = "user_data_consent";
    public static final String JSON_CONFIG_VERSION_KEY = "config_version";
    public static final String JSON_CONFIG_BEACON_SCANNING_DURATION_KEY = "beacon_scanning_duration";
    public static final String JSON_CONFIG_BEACON_SCANNING_INTERVAL_KEY = "beacon_scanning_interval";
    public static final String JSON_CONFIG_LOCATION_UPDATES_INTERVAL_KEY = "location_updates_interval";
    public static final String JSON_CONFIG_LOCATION_UPDATES_FASTEST_INTERVAL_KEY = "location_updates_fastest_interval";
    public static final String JSON_CONFIG_LOCATION_UPDATES_RADIUS_KEY = "location_updates_radius";
    public static final String JSON_CONFIG_LOCATION_UPDATES_PRIORITY_KEY = "location_updates_priority";
    public static final String JSON_CONFIG_RELEVANT_LOCATION_UPDATES_INTERVAL_KEY = "relevant_location_updates_interval";
    public static final String JSON_CONFIG_RELEVANT_LOCATION_UPDATES_FASTEST_INTERVAL_KEY =
            "relevant_location_updates_fastest_interval";
    public static final String JSON_CONFIG_RELEVANT_LOCATION_UPDATES_RADIUS_KEY = "relevant_location_updates_radius";
    public static final String JSON_CONFIG_RELEVANT_LOCATION_UPDATES_PRIORITY_KEY = "relevant_location_updates_priority";
    public static final String JSON_CONFIG_RELEVANT_LOCATION_UPDATES_TIMEOUT_KEY = "relevant_location_updates_timeout";
    public static final String JSON_CONFIG_RELEVANT_LOCATION_UPDATES_GEOHEXES_KEY = "relevant_location_updates_geohexes";
    public static final String JSON_CONFIG_REPORTING_URL_KEY = "reporting_url";
    /**
     * Its value is passed to setWriteKey, not to a setter named after the constant.
     */
    public static final String JSON_CONFIG_REPORTING_KEY_KEY = "segment_write_key";
    public static final String JSON_CONFIG_ALLOWED_ZONES_TO_BEACON_SCAN_KEY = "beacon_geohexes";
    /**
     * Unlike the others, this constant has no _KEY suffix; its value is read as an integer and
     * passed to setLogLevel.
     */
    public static final String JSON_CONFIG_LOG_LEVEL = "log_level";

    private ConfigParserKeys() {
        // Empty constructor never used
    }
}
