package com.dorromex.ble.model.dao.interfaces;

import com.dorromex.ble.model.ScannerConfig;

/**
 * Interface for a Dao that handle persisting/loading of the {@link ScannerConfig} object to a persistent storage.
 *
 * Can be implemented to store the values to {@link android.content.SharedPreferences} for
 * storing primitive key-value pairs, or to {@link android.content.ContentProvider} when storing
 * more complex data.
 */
public interface ScannerConfigDao {

    /**
     * Persists the scan and idle periods of the config.
     */
    void save(ScannerConfig scannerConfig);

    /**
     * Persists only the scanning flag.
     */
    void updateScanState(boolean shouldScan);

    void updateBluetoothState(boolean enabled);

    /**
     * Persists only the time of the last processed scan.
     */
    void updateLastScanProcessedTime(long timestamp);

    /**
     * Rebuilds a full config, including the flags and the last scan time.
     */
    ScannerConfig load();

}
