/*
 * Copies settings from a JSON config document into a ConfigEditor, one key at a time.
 * updateConfigInEditor reads config_version from the top level and passes the nested settings
 * object to populateEditorFromSettings. That method first applies the location-update keys through
 * populateLocationUpdatesData, then the reporting, scanning, consent and logging keys. Each value
 * goes through a parse helper that returns null when the key is absent or unreadable as the wanted
 * type, and a setter runs only for non-null results, so missing keys leave the editor's current
 * values in place. The editor is never committed here; the caller must commit it.
 */
package com.dorromex.config.internal;

import com.dorromex.config.ConfigEditor;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Implementation of {@link ConfigParser} for parsing JSON. */
class ConfigParserImpl implements ConfigParser {

    /**
     * A null editor fails the Parameter check before anything else is done, while a null json is a
     * no-op, so the editor keeps whatever it already holds.
     */
    @Override
    public void updateConfigInEditor(final JSONObject json, final ConfigEditor editor) {
        Parameter.isNotNull(editor, "Parameter editor should be not null");
        if (json == null) {
            return;
        }
        // The version sits beside settings at the top level, not inside it, so it is applied even
        // when the settings object is missing.
        final String configVersion = parseString(json, ConfigParserKeys.JSON_CONFIG_VERSION_KEY);
        if (configVersion != null) {
            editor.setConfigVersion(configVersion);
        }

        // optJSONObject yields null both when settings is absent and when it holds a non-object
        // value; in either case only the version is applied.
        final JSONObject settingsObject = json.optJSONObject(ConfigParserKeys.JSON_CONFIG_SETTINGS_KEY);
        if (settingsObject != null) {
            populateEditorFromSettings(editor, settingsObject);
        }
    }

    /**
     * Every key here is optional and independent: a bad value for one key skips only that setter,
     * and the remaining keys are still read.
     */
    private void populateEditorFromSettings(final ConfigEditor editor, JSONObject settingsObject) {
        populateLocationUpdatesData(editor, settingsObject);
        final String reportingUrl = parseString(settingsObject, ConfigParserKeys.JSON_CONFIG_REPORTING_URL_KEY);
        if (reportingUrl != null) {
            editor.setReportingUrl(reportingUrl);
        }

        final String writeKey = parseString(settingsObject, ConfigParserKeys.JSON_CONFIG_REPORTING_KEY_KEY);
        if (writeKey != null) {
            editor.setWriteKey(writeKey);
        }

        final Boolean geoTrackingState = parseBoolean(settingsObject, ConfigParserKeys.JSON_CONFIG_GEO_TRACKING_STATE_KEY);
        if (geoTrackingState != null) {
            editor.setGeoTrackingEnabled(geoTrackingState);
        }

        final Boolean beaconScanningState = parseBoolean(settingsObject, ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_STATE_KEY);
        if (beaconScanningState != null) {
            editor.setBeaconScanningEnabled(beaconScanningState);
        }

        final Boolean reportingState = parseBoolean(settingsObject, ConfigParserKeys.JSON_CONFIG_REPORTING_STATE_KEY);
        if (reportingState != null) {
            editor.setReportingEnabled(reportingState);
        }

        // The JSON carries consent as a boolean, with true becoming OPT_IN and false OPT_OUT, so
        // this path can never set UNDEFINED; an absent key leaves consent untouched.
        final Boolean consentStatus = parseBoolean(settingsObject, ConfigParserKeys.JSON_CONFIG_CONSENT_STATUS_KEY);
        if (consentStatus != null) {
            editor.setConsentStatus(consentStatus ? ConsentStatus.OPT_IN : ConsentStatus.OPT_OUT);
        }

        final Integer beaconScanDuration = parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_DURATION_KEY);
        if (beaconScanDuration != null) {
            editor.setBeaconScanDuration(beaconScanDuration);
        }

        final Integer beaconScanInterval = parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_INTERVAL_KEY);
        if (beaconScanInterval != null) {
            editor.setBeaconScanInterval(beaconScanInterval);
        }

        final Integer logLevel = parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_LOG_LEVEL);
        if (logLevel != null) {
            editor.setLogLevel(logLevel);
        }

        // An empty JSON array yields an empty set, which is still passed to the editor and so
        // replaces any earlier geohexes; only a missing or non-array key keeps them.
        final Set<String> beaconGeohexes = parseStringSet(settingsObject, ConfigParserKeys.JSON_CONFIG_ALLOWED_ZONES_TO_BEACON_SCAN_KEY);
        if (beaconGeohexes != null) {
            editor.setBeaconGeohexes(beaconGeohexes);
        }
    }

    private void populateLocationUpdatesData(final ConfigEditor editor, final JSONObject settingsObject) {
        final Boolean locationUpdatesState =
                parseBoolean(settingsObject, ConfigParserKeys.JSON_CONFIG_LOCATION_UPDATES_STATE_KEY);
        if (locationUpdatesState != null) {
            editor.setLocationUpdatesEnabled(locationUpdatesState);
        }

        final Boolean relevantLocationUpdatesState = parseBoolean(
                settingsObject, ConfigParserKeys.JSON_CONFIG_RELEVANT_LOCATION_UPDATES_STATE_KEY);
        if (relevantLocationUpdatesState != null) {
            editor.setRelevantLocationUpdatesEnabled(relevantLocationUpdatesState);
        }

        final Integer locationUpdatesInterval =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_LOCATION_UPDATES_INTERVAL_KEY);
        if (locationUpdatesInterval != null) {
            editor.setLocationUpdatesInterval(locationUpdatesInterval);
        }

        final Integer locationUpdatesFastestInterval =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_LOCATION_UPDATES_FASTEST_INTERVAL_KEY);
        if (locationUpdatesFastestInterval != null) {
            editor.setLocationUpdatesFastestInterval(locationUpdatesFastestInterval);
        }

        final Integer locationUpdatesRadius =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_LOCATION_UPDATES_RADIUS_KEY);
        if (locationUpdatesRadius != null) {
            editor.setLocationUpdatesRadius(locationUpdatesRadius);
        }

        // The raw integer is converted through LocationUpdatesPriority.fromInt before reaching the
        // editor, so the editor receives the enum rather than the number read from JSON.
        final Integer locationUpdatesPriority =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_LOCATION_UPDATES_PRIORITY_KEY);
        if (locationUpdatesPriority != null) {
            editor.setLocationUpdatesPriority(LocationUpdatesPriority.fromInt(locationUpdatesPriority));
        }

        final Integer relevantLocationUpdatesInterval =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_RELEVANT_LOCATION_UPDATES_INTERVAL_KEY);
        if (relevantLocationUpdatesInterval != null) {
            editor.setRelevantLocationUpdatesInterval(relevantLocationUpdatesInterval);
        }

        final Integer relevantLocationUpdatesFastestInterval =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_RELEVANT_LOCATION_UPDATES_FASTEST_INTERVAL_KEY);
        if (relevantLocationUpdatesFastestInterval != null) {
            editor.setRelevantLocationUpdatesFastestInterval(relevantLocationUpdatesFastestInterval);
        }

        final Integer relevantLocationUpdatesRadius =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_RELEVANT_LOCATION_UPDATES_RADIUS_KEY);
        if (relevantLocationUpdatesRadius != null) {
            editor.setRelevantLocationUpdatesRadius(relevantLocationUpdatesRadius);
        }

        final Integer relevantLocationUpdatesPriority =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_RELEVANT_LOCATION_UPDATES_PRIORITY_KEY);
        if (relevantLocationUpdatesPriority != null) {
            editor.setRelevantLocationUpdatesPriority(LocationUpdatesPriority.fromInt(relevantLocationUpdatesPriority));
        }

        final Integer relevantLocationUpdatesTimeout =
                parseInteger(settingsObject, ConfigParserKeys.JSON_CONFIG_RELEVANT_LOCATION_UPDATES_TIMEOUT_KEY);
        if (relevantLocationUpdatesTimeout != null) {
            editor.setRelevantLocationUpdatesTimeout(relevantLocationUpdatesTimeout);
        }

        // As with beacon geohexes, an empty array clears the set instead of being ignored.
        final Set<String> relevantLocationUpdatesGeohexes = parseStringSet(settingsObject,
                ConfigParserKeys.JSON_CONFIG_RELEVANT_LOCATION_UPDATES_GEOHEXES_KEY);
        if (relevantLocationUpdatesGeohexes != null) {
            editor.setRelevantLocationUpdatesGeohexes(relevantLocationUpdatesGeohexes);
        }
    }

    /**
     * Turns any JSONException from getString, such as the one thrown for a missing key, into null,
     * which every caller treats as absent.
     */
    private String parseString(final JSONObject json, final String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException ignored) {
            // Value will be null
        }
        return value;
    }

    /**
     * Same null-on-failure contract as parseString; the boxed Boolean lets a missing key be told
     * apart from an explicit false.
     */
    private Boolean parseBoolean(final JSONObject json, final String key) {
        Boolean value = null;
        try {
            value = json.getBoolean(key);
        } catch (JSONException ignored) {
            // Value will be null
        }
        return value;
    }

    /**
     * Boxed Integer for the same reason: zero can be a real setting, so absence has to be
     * signalled with null.
     */
    private Integer parseInteger(final JSONObject json, final String key) {
        Integer value = null;
        try {
            value = json.getInt(key);
        } catch (JSONException ignored) {
            // Value will be null
        }
        return value;
    }

    /**
     * Returns null only when the key is missing or not an array; otherwise it always returns a
     * set, possibly empty.
     */
    private Set<String> parseStringSet(final JSONObject json, final String key) {
        final JSONArray array;
        try {
            array = json.getJSONArray(key);
        } catch (JSONException ignored) {
            return null;
        }
        // A HashSet drops duplicates and order, so ["a", "a", "b"] becomes a two-element set.
        final Set<String> set = new HashSet<>();
        // The try wraps the whole loop, so the first unreadable element ends it: with four
        // elements and a failure at index 2, only the values at indexes 0 and 1 are kept and index
        // 3 is never read.
        try {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
        } catch (JSONException ignored) {
            // Keep the values parsed so far
        }
        return set;
    }
}
