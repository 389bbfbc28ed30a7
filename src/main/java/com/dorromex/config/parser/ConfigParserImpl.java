/*
 * Builds a TapPointConfig from a JSON response, taking the config version from the top level and
 * the remaining fields from a nested settings object. Any missing part of the response leaves the
 * matching fields at their TapPointConfig defaults.
 */
package com.dorromex.config.parser;

import com.dorromex.config.model.TapPointConfig;

import org.json.JSONObject;

/**
 * ConfigParserImpl
 * <p>
 * Parses JSON config files and turns them into a {@link com.dorromex.config.model.TapPointConfig}.
 * <p>
 */
class ConfigParserImpl implements ConfigParser {

    /**
     * Constructor for this {@link ConfigParserImpl}
     */
    public ConfigParserImpl() {
    }

    @Override
    public TapPointConfig getConfigFromResponse( final JSONObject jsonObject ) {
        // Always returns a config, even for null input, so callers never get null.
        final TapPointConfig config = new TapPointConfig();

        if ( jsonObject != null ) {
            // Example: {"config_version":"2"} without settings yields version "2" and defaults
            // everywhere else.
            config.setConfigVersion( jsonObject.optString( ConfigParserKeys.JSON_CONFIG_VERSION_KEY, config.getConfigVersion() ) );

            final JSONObject settings = jsonObject.optJSONObject( ConfigParserKeys.JSON_CONFIG_SETTINGS_KEY );

            // The settings object is optional; when absent or not an object, every setting stays
            // at its default.
            if ( settings != null ) {
                populateConfigFromSettings( config, settings );
            }
        }

        return config;
    }

    private void populateConfigFromSettings( final TapPointConfig config, final JSONObject settings ) {
        // Each opt call falls back to the config's current value when the key is absent or cannot
        // be read as the needed type.
        config.setReportingUrl( settings.optString( ConfigParserKeys.JSON_CONFIG_REPORTING_URL_KEY, config.getReportingUrl() ) );
        config.setReportingKey( settings.optString( ConfigParserKeys.JSON_CONFIG_REPORTING_KEY_KEY, config.getReportingKey() ) );

        config.setGeoTrackingEnabled( settings.optBoolean( ConfigParserKeys.JSON_CONFIG_GEO_TRACKING_STATE_KEY, config.isGeoTrackingEnabled() ) );
        config.setBeaconScanningEnabled( settings.optBoolean( ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_STATE_KEY, config.isBeaconScanningEnabled() ) );
        config.setReportingEnabled( settings.optBoolean( ConfigParserKeys.JSON_CONFIG_REPORTING_STATE_KEY, config.isReportingEnabled() ) );

        config.setBeaconScanDuration( settings.optInt( ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_DURATION_KEY, config.getBeaconScanDuration() ) );
        config.setBeaconScanInterval( settings.optInt( ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_INTERVAL_KEY, config.getBeaconScanInterval() ) );
    }

}
