/*
 * Maps each field of a TapPointConfig to its own key in one private SharedPreferences file, so a
 * config written by save can be rebuilt by load. Both methods use the same key constants; load
 * starts from a new TapPointConfig and overwrites only fields that have a stored value.
 */
package com.dorromex.config.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.config.model.TapPointConfig;
import com.dorromex.utility.Parameter;

/**
 * ConfigDaoImpl
 * <p>
 * Stores and retrieves a {@link TapPointConfig} from shared preferences.
 * <p>
 */
public class ConfigDaoImpl implements ConfigDao {

    /**
     * Renaming any of these names or keys leaves values already stored under the old name
     * unreachable, so load would fall back to defaults for them.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.dorromex.config.details";
    private static final String SHARED_PREFERENCES_KEY_SDK_VERSION = "sdk_version";
    private static final String SHARED_PREFERENCES_KEY_API_KEY = "api_key";
    private static final String SHARED_PREFERENCES_KEY_CONFIG_VERSION = "config_version";
    private static final String SHARED_PREFERENCES_KEY_REPORTING_KEY = "reporting_key";
    private static final String SHARED_PREFERENCES_KEY_REPORTING_URL = "reporting_url";
    private static final String SHARED_PREFERENCES_KEY_BEACON_SCAN_DURATION = "beacon_scan_duration";
    private static final String SHARED_PREFERENCES_KEY_BEACON_SCAN_INTERVAL = "beacon_scan_interval";
    private static final String SHARED_PREFERENCES_KEY_BEACON_SCANNING_STATE = "beacon_scanning_enabled";
    private static final String SHARED_PREFERENCES_KEY_GEO_TRACKING_STATE = "geo_tracking_enabled";
    private static final String SHARED_PREFERENCES_KEY_REPORTING_STATE = "reporting_enabled";


    /**
     * Opened once in the constructor and shared by load and save, so both always read and write
     * the same file.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Constructor for this {@link ConfigDaoImpl}.
     *
     * @param context The context to use when creating this object.
     * @throws NullPointerException if the context is null.
     */
    public ConfigDaoImpl( final Context context ) {
        // Checked first because getSharedPreferences on a null context would fail with a less
        // clear error.
        Parameter.isNotNull( context, "Parameter context must not be null." );
        mSharedPreferences = context.getSharedPreferences( SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE );
    }

    @Override
    public TapPointConfig load() {
        // A fresh config supplies the fallback for every key, so a missing key keeps its
        // TapPointConfig default instead of becoming null or zero.
        final TapPointConfig config = new TapPointConfig();

        // Example: if only api_key was ever stored, this line returns the stored key and every
        // other field keeps its default.
        config.setSdkVersion( mSharedPreferences.getString( SHARED_PREFERENCES_KEY_SDK_VERSION, config.getSdkVersion() ) );
        config.setApiKey( mSharedPreferences.getString( SHARED_PREFERENCES_KEY_API_KEY, config.getApiKey() ) );
        config.setConfigVersion( mSharedPreferences.getString( SHARED_PREFERENCES_KEY_CONFIG_VERSION, config.getConfigVersion() ) );
        config.setReportingUrl( mSharedPreferences.getString( SHARED_PREFERENCES_KEY_REPORTING_URL, config.getReportingUrl() ) );
        config.setReportingKey( mSharedPreferences.getString( SHARED_PREFERENCES_KEY_REPORTING_KEY, config.getReportingKey() ) );

        // Each getter must match the type save used for the key; reading a key stored as another
        // type throws ClassCastException.
        config.setBeaconScanDuration( mSharedPreferences.getInt( SHARED_PREFERENCES_KEY_BEACON_SCAN_DURATION, config.getBeaconScanDuration() ) );
        config.setBeaconScanInterval( mSharedPreferences.getInt( SHARED_PREFERENCES_KEY_BEACON_SCAN_INTERVAL, config.getBeaconScanInterval() ) );
        config.setBeaconScanningEnabled( mSharedPreferences.getBoolean( SHARED_PREFERENCES_KEY_BEACON_SCANNING_STATE, config.isBeaconScanningEnabled() ) );

        config.setGeoTrackingEnabled( mSharedPreferences.getBoolean( SHARED_PREFERENCES_KEY_GEO_TRACKING_STATE, config.isGeoTrackingEnabled() ) );
        config.setReportingEnabled( mSharedPreferences.getBoolean( SHARED_PREFERENCES_KEY_REPORTING_STATE, config.isReportingEnabled() ) );

        return config;
    }

    @Override
    public void save( final TapPointConfig config ) {
        // Every field goes into one editor, so all ten values are applied together rather than key
        // by key.
        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString( SHARED_PREFERENCES_KEY_SDK_VERSION, config.getSdkVersion() );
        editor.putString( SHARED_PREFERENCES_KEY_API_KEY, config.getApiKey() );
        editor.putString( SHARED_PREFERENCES_KEY_CONFIG_VERSION, config.getConfigVersion() );
        editor.putString( SHARED_PREFERENCES_KEY_REPORTING_URL, config.getReportingUrl() );
        editor.putString( SHARED_PREFERENCES_KEY_REPORTING_KEY, config.getReportingKey() );

        editor.putInt( SHARED_PREFERENCES_KEY_BEACON_SCAN_DURATION, config.getBeaconScanDuration() );
        editor.putInt( SHARED_PREFERENCES_KEY_BEACON_SCAN_INTERVAL, config.getBeaconScanInterval() );
        editor.putBoolean( SHARED_PREFERENCES_KEY_BEACON_SCANNING_STATE, config.isBeaconScanningEnabled() );

        editor.putBoolean( SHARED_PREFERENCES_KEY_GEO_TRACKING_STATE, config.isGeoTrackingEnabled() );
        editor.putBoolean( SHARED_PREFERENCES_KEY_REPORTING_STATE, config.isReportingEnabled() );

        // apply updates the in-memory preferences at once, so a load right after sees the new
        // values, while the disk write finishes in the background and reports no failure.
        editor.apply();
    }
}
