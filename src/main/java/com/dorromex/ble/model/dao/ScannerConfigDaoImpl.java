/*
 * Persists ScannerConfig fields as separate keys in one private SharedPreferences file and
 * rebuilds a ScannerConfig from them. save writes only the two durations. The scan flag, the
 * Bluetooth flag and the last scan time each have their own update method, so callers must use
 * those to store the other fields. load reads every key and falls back to defaults for any that
 * were never written.
 */
package com.dorromex.ble.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.ble.model.ScannerConfig;
import com.dorromex.ble.model.dao.interfaces.ScannerConfigDao;
import com.dorromex.utility.Parameter;

/**
 * Implementation of {@link ScannerConfigDao} which uses a {@link SharedPreferences} object
 * to store {@link ScannerConfig} specific data.
 *
 */
class ScannerConfigDaoImpl implements ScannerConfigDao {

    private static final String TAG = ScannerConfigDaoImpl.class.getName();

    private static final String SHARED_PREF_NAME = "scanner_config";

    private static final String SCAN_TIME_KEY = "scanner_config.scan_time";

    private static final String IDLE_TIME_KEY = "scanner_config.idle_time";

    private static final String SHOULD_SCAN_KEY = "scanner_config.should_scan";

    private static final String BLUETOOTH_ENABLED_KEY = "scanner_config.bluetooth_enabled";

    private static final String LAST_SCAN_TIME_KEY = "scanner_config.last_scan_time";

    private final SharedPreferences mSharedPreferences;

    public ScannerConfigDaoImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        mSharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Flags and last scan time on the passed config are not written here; a null config fails on
     * the first getter.
     */
    @Override
    public void save(ScannerConfig scannerConfig) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(SCAN_TIME_KEY, scannerConfig.getScanTime());
        editor.putInt(IDLE_TIME_KEY, scannerConfig.getIdleTime());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following load already sees the new values.
        editor.apply();
    }

    @Override
    public void updateScanState(boolean shouldScan) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SHOULD_SCAN_KEY, shouldScan);
        editor.apply();
    }

    @Override
    public void updateBluetoothState(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(BLUETOOTH_ENABLED_KEY, enabled);
        editor.apply();
    }

    @Override
    public void updateLastScanProcessedTime(long timestamp) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(LAST_SCAN_TIME_KEY, timestamp);
        editor.apply();
    }

    @Override
    public ScannerConfig load() {
        // Goes through the checking constructor, so stored values with idle time below scan time
        // make load throw IllegalArgumentException; with nothing stored the durations come out as
        // 600 and 12000.
        ScannerConfig scannerConfig = new ScannerConfig(
                mSharedPreferences.getInt(SCAN_TIME_KEY, ScannerConfig.DEFAULT_SCAN_DURATION),
                mSharedPreferences.getInt(IDLE_TIME_KEY, ScannerConfig.DEFAULT_IDLE_DURATION)
        );

        // Both flags default to false, so a fresh store loads a config whose shouldScan() is
        // false; last scan time defaults to 0.
        scannerConfig.setScanningEnabled(mSharedPreferences.getBoolean(SHOULD_SCAN_KEY, false));
        scannerConfig.setBluetoothEnabled(mSharedPreferences.getBoolean(BLUETOOTH_ENABLED_KEY, false));
        scannerConfig.setLastScanTime(mSharedPreferences.getLong(LAST_SCAN_TIME_KEY, 0));
        return scannerConfig;
    }
}
