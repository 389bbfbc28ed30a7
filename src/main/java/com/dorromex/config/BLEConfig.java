/*
 * Read side of the Bluetooth scanning settings, mirroring the setters in BLEConfigEditor.
 */
package com.dorromex.config;

import java.util.Set;

public interface BLEConfig {

    boolean isBluetoothEnabled();

    boolean isScanningEnabled();

    boolean isBeaconScanningEnabled();

    int getBeaconScanDuration();

    int getBeaconScanInterval();

    long getLastBluetoothEventTime();

    Set<String> getBeaconGeohexes();

}
