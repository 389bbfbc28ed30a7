package com.dorromex.config.parser;

/**
 * ConfigParserKeys
 * <p>
 * Defines constant keys that will be used for fetching details from JSON objects.
 * <p>
 */
final class ConfigParserKeys {

    /**
     * These names must match the server's JSON fields. They are independent of the preference keys
     * in ConfigDaoImpl.
     */
    public static final String JSON_CONFIG_VERSION_KEY = "config_version";

    public static final String JSON_CONFIG_SETTINGS_KEY = "settings";

    public static final String JSON_CONFIG_REPORTING_URL_KEY = "reporting_url";
    /**
     * The reporting key arrives as "segment_write_key" but is stored under "reporting_key".
     */
    public static final String JSON_CONFIG_REPORTING_KEY_KEY = "segment_write_key";

    public static final String JSON_CONFIG_GEO_TRACKING_STATE_KEY = "geo_tracking_enabled";
    public static final String JSON_CONFIG_BEACON_SCANNING_STATE_KEY = "beacon_scanning_enabled";
    public static final String JSON_CONFIG_REPORTING_STATE_KEY = "reporting_enabled";
    public static final String JSON_CONFIG_BEACON_SCANNING_DURATION_KEY = "beacon_scanning_duration";
    public static final String JSON_CONFIG_BEACON_SCANNING_INTERVAL_KEY = "beacon_scanning_interval";

    /**
     * Constructor for this {@link ConfigParserKeys}
     */
    private ConfigParserKeys() {

    }
}
