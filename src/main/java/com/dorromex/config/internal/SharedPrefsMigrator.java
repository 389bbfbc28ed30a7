/*
 * Copies settings that older builds kept in seven separate SharedPreferences files into a
 * ConfigEditor, once per configuration. migrate reads each file with getAll and pairs it with a
 * map from stored key to a MigrateFunction. Each function casts the value and calls one editor
 * setter. Each pair goes to MapMigrator in a fixed order. MapMigrator only dispatches: a key
 * without a function, or a value of the wrong type, is logged and skipped without stopping the
 * rest. The editor is returned to the caller, and nothing here writes to or clears the old files.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.util.Log;

import com.dorromex.config.ConfigEditor;
import com.dorromex.config.TappointConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Migrator as migration step 1; getMigrator is the one point a subclass can override.
 */
class SharedPrefsMigrator implements Migrator {

    /**
     * Name of the old instance store and the two keys read from it, an app id and a token.
     */
    private static final String APP_PREFERENCES = "app.instance.preferences";
    private static final String TOKEN = "app.token";
    private static final String INSTANCE_ID = "app.id";
    /**
     * Name of the old store that holds the application name under NAME_ID.
     */
    private static final String NAME_PREFERENCES = "appname.instance.preferences";
    private static final String NAME_ID = "appname.name";
    /**
     * Trigger store; its timestamp is cast to Long.
     */
    private static final String TRIGGER_SHARED_PREFERENCES = "triggerPreferences";
    private static final String KEY_TRIGGER_TIMESTAMP = "triggerTimestamp";

    /**
     * Details store; the nine keys below are all read from it. Duration and interval are cast to
     * Integer, the three *_enabled flags to Boolean, and the rest to String.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.dorromex.config.details";
    private static final String SHARED_PREFERENCES_KEY_API_KEY = "api_key";
    private static final String SHARED_PREFERENCES_KEY_CONFIG_VERSION = "config_version";
    private static final String SHARED_PREFERENCES_KEY_REPORTING_URL = "reporting_url";
    private static final String SHARED_PREFERENCES_KEY_REPORTING_KEY = "reporting_key";
    private static final String SHARED_PREFERENCES_KEY_BEACON_SCAN_DURATION = "beacon_scan_duration";
    private static final String SHARED_PREFERENCES_KEY_BEACON_SCAN_INTERVAL = "beacon_scan_interval";
    private static final String SHARED_PREFERENCES_KEY_BEACON_SCANNING_STATE = "beacon_scanning_enabled";
    private static final String SHARED_PREFERENCES_KEY_GEO_TRACKING_STATE = "geo_tracking_enabled";
    private static final String SHARED_PREFERENCES_KEY_REPORTING_STATE = "reporting_enabled";

    /**
     * Analytics store; the six KEY_ constants below are its keys.
     */
    private static final String ANALYTICS_SETTINGS_PREFERENCES = "analytics_settings";

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_CONSUMER_ID = "consumer_id";
    private static final String KEY_EXT_USER_REF = "ext_user_reference";
    private static final String KEY_WRITE_KEY = "write_key";
    private static final String KEY_DEBUG_ENABLED = "debug_enabled";
    private static final String KEY_BLUETOOTH_EVENT_TIME = "bluetooth_event_time";

    /**
     * Sync-time store; LAST_SYNCED_AT is cast to Integer, so a value stored under any other type
     * is logged and skipped.
     */
    private static final String SYNC_PREFERENCES = "com.dorromex.tappoint.synctime";
    private static final String LAST_SYNCED_AT = "last_synced_time";

    /**
     * Scanner store; both of its keys carry the store name as a prefix and are read as Booleans.
     */
    private static final String SHARED_PREF_NAME = "scanner_config";
    private static final String SHOULD_SCAN_KEY = "scanner_config.should_scan";
    private static final String BLUETOOTH_ENABLED_KEY = "scanner_config.bluetooth_enabled";

    @Override
    public ConfigEditor migrate(Context context, TappointConfig current, ConfigEditor editor) {
        // Any migration number above zero means this step already ran, so the editor goes back
        // untouched and no old store is read; 0 or a negative value runs the copy.
        if(current.getMigration() > 0) {
            return editor;
        }

        // Set first, so the editor records the migration even when every old store is empty or
        // every value fails its cast.
        editor.setMigration(1);

        // getAll returns every entry of the store; a store that was never written gives an empty
        // map and so no setter calls.
        Map<String, ?> triggersShared = context.getSharedPreferences(
                TRIGGER_SHARED_PREFERENCES, Context.MODE_PRIVATE).getAll();
        // Each function captures the editor parameter. The cast throws ClassCastException for any
        // other stored type, and MapMigrator catches it.
        Map<String, MigrateFunction> trigger = new HashMap<>();
        trigger.put(KEY_TRIGGER_TIMESTAMP, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setLastTriggerSyncTime((Long)value);
            }
        });

        Map<String, ?> analyticsShared = context.getSharedPreferences(
                ANALYTICS_SETTINGS_PREFERENCES, Context.MODE_PRIVATE).getAll();
        Map<String, MigrateFunction> analytics = new HashMap<>();
        // setApplicationId is also fed from the instance store, which comes later in the chain, so
        // its call follows this one when both stores hold an id.
        analytics.put(KEY_APP_ID, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setApplicationId((String)value);
            }
        });
        analytics.put(KEY_CONSUMER_ID, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setConsumerId((String)value);
            }
        });
        analytics.put(KEY_EXT_USER_REF, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setExternalUserReference((String)value);
            }
        });
        // setWriteKey is called again if the details store holds reporting_key, since that store
        // is migrated later.
        analytics.put(KEY_WRITE_KEY, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setWriteKey((String)value);
            }
        });
        analytics.put(KEY_DEBUG_ENABLED, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setDebuggingEnabled((Boolean)value);
            }
        });
        analytics.put(KEY_BLUETOOTH_EVENT_TIME, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setLastBluetoothEventTime((Long)value);
            }
        });

        Map<String, ?> instanceShared = context.getSharedPreferences(
                APP_PREFERENCES, Context.MODE_PRIVATE).getAll();
        Map<String, MigrateFunction> instance = new HashMap<>();
        instance.put(INSTANCE_ID, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setApplicationId((String)value);
            }
        });
        instance.put(TOKEN, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setApplicationToken((String)value);
            }
        });

        Map<String, ?> nameShared = context.getSharedPreferences(
                NAME_PREFERENCES, Context.MODE_PRIVATE).getAll();
        Map<String, MigrateFunction> name = new HashMap<>();
        name.put(NAME_ID, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setApplicationName((String)value);
            }
        });

        Map<String, ?> analyticsSDKShared = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getAll();
        Map<String, MigrateFunction> analyticsSDK = new HashMap<>();
        analyticsSDK.put(SHARED_PREFERENCES_KEY_API_KEY, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setApplicationName((String)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_CONFIG_VERSION, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setConfigVersion((String)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_REPORTING_URL, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setReportingUrl((String)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_REPORTING_KEY, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setWriteKey((String)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_BEACON_SCAN_DURATION, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                // Stored numbers must be Integer here; a Long in the file goes down the
                // caught-cast path and the key is skipped.
                editor.setBeaconScanDuration((Integer)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_BEACON_SCAN_INTERVAL, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setBeaconScanInterval((Integer)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_BEACON_SCANNING_STATE, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setBeaconScanningEnabled((Boolean)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_GEO_TRACKING_STATE, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setGeoTrackingEnabled((Boolean)value);
            }
        });
        analyticsSDK.put(SHARED_PREFERENCES_KEY_REPORTING_STATE, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setReportingEnabled((Boolean)value);
            }
        });

        Map<String, ?> syncShared = context.getSharedPreferences(
                SYNC_PREFERENCES, Context.MODE_PRIVATE).getAll();
        Map<String, MigrateFunction> sync = new HashMap<>();
        sync.put(LAST_SYNCED_AT, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setLastSyncTime((Integer)value);
            }
        });

        Map<String, ?> scanShared = context.getSharedPreferences(
                SHARED_PREF_NAME, Context.MODE_PRIVATE).getAll();
        Map<String, MigrateFunction> scan = new HashMap<>();
        scan.put(SHOULD_SCAN_KEY, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setScanningEnabled((Boolean)value);
            }
        });
        scan.put(BLUETOOTH_ENABLED_KEY, new MigrateFunction() {
            @Override
            public void migrate(Object value) {
                editor.setBluetoothEnabled((Boolean)value);
            }
        });

        // Order is fixed: when two stores feed the same setter, the later store's call comes last.
        // Within one store, entries follow the map's iteration order, which is unspecified.
        getMigrator()
            .migrate(triggersShared, trigger)
            .migrate(analyticsShared, analytics)
            .migrate(instanceShared, instance)
            .migrate(nameShared, name)
            .migrate(analyticsSDKShared, analyticsSDK)
            .migrate(syncShared, sync)
            .migrate(scanShared, scan);

        // The same editor that was passed in, now carrying the setter calls made above.
        return editor;
    }

    /**
     * Overridable factory, so a subclass can supply its own MapMigrator; a new one is made on each
     * migrate call.
     */
    protected MapMigrator getMigrator() {
        return new MapMigrator();
    }

    /**
     * Walks one store's entries and runs the matching function for each; returns itself so the
     * calls chain.
     */
    static class MapMigrator {

        private static final String TAG = "SharedPrefsMigrator$MapMigrator";
        MapMigrator migrate(Map<String, ?> map, Map<String, MigrateFunction> migrateMap) {
            // Iterates the stored entries, not the function map, so a function whose key is absent
            // from the store is never called.
            for(Map.Entry<String, ?> item : map.entrySet()) {
                MigrateFunction function = migrateMap.get(item.getKey());

                if(function != null) {
                    try {
                        function.migrate(item.getValue());
                    } catch (ClassCastException e) {
                        Log.e(TAG, "Invalid cast in shared prefs migration for " + item.getKey());
                    }
                } else {
                    // Keys with no function are ignored apart from a debug log.
                    Log.d(TAG, "Missing migration for " + item.getKey());
                }
            }
            return this;
        }
    }

    /**
     * One setter adapter per stored key; it receives the raw object from getAll and does the cast
     * itself.
     */
    interface MigrateFunction {
        void migrate(Object value);
    }

}
