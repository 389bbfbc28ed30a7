/*
 * Holds a scanner's scan and idle durations, two flags that must both be set before scanning is
 * allowed, and the last scan time. ScannerConfigDaoImpl saves and loads these fields through
 * SharedPreferences.
 */
package com.dorromex.ble.model;

public class ScannerConfig {

    public static final int DEFAULT_SCAN_DURATION = 600;

    public static final int DEFAULT_IDLE_DURATION = 12000;

    private long mLastScanTime;

    private int mScanPeriod;

    private int mScanIdlePeriod;

    private boolean mShouldScan;

    private boolean mBluetoothEnabled;

    public ScannerConfig() {
        mScanPeriod = DEFAULT_SCAN_DURATION;
        mScanIdlePeriod = DEFAULT_IDLE_DURATION;
    }

    /**
     * Rejects an idle period below the scan period, so (600, 500) throws while (600, 600) is
     * accepted; the no-argument constructor skips this check, though its defaults satisfy it.
     */
    public ScannerConfig(int scanPeriod, int idlePeriod) {
        if(idlePeriod < scanPeriod) {
            throw new IllegalArgumentException("Scan idle period must not be less than the scan period.");
        }

        mScanPeriod = scanPeriod;
        mScanIdlePeriod = idlePeriod;
    }

    public int getScanTime() {
        return mScanPeriod;
    }

    public int getIdleTime() {
        return mScanIdlePeriod;
    }

    public boolean shouldScan() {
        // Both flags start false, so this stays false until both setters have been called with
        // true.
        return mShouldScan && mBluetoothEnabled;
    }

    public void setScanningEnabled(boolean enabled) {
        mShouldScan = enabled;
    }

    public void setBluetoothEnabled(boolean enabled) {
        mBluetoothEnabled = enabled;
    }

    public long getLastScanTime() {
        return mLastScanTime;
    }

    public void setLastScanTime(long lastScanTime) {
        mLastScanTime = lastScanTime;
    }
}
