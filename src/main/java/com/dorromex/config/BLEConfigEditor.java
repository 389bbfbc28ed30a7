package com.dorromex.config;

import java.util.Set;

// BLE specific configuration
public interface BLEConfigEditor {

    // set whether the bluetooth component is enabled or not
    BLEConfigEditor setBluetoothEnabled(boolean bluetoothEnabled);

    // whether the scanner is enabled
    BLEConfigEditor setScanningEnabled(boolean scanningEnabled);

    // whether the scanner is enabled to scan for Beacons
    BLEConfigEditor setBeaconScanningEnabled(boolean beaconScanningEnabled);

    // the length of time for the BLE scan
    BLEConfigEditor setBeaconScanDuration(int beaconScanDuration);

    // the length of time between BLE scanning
    BLEConfigEditor setBeaconScanInterval(int beaconScanDuration);

    // The last time a Bluetooth event occurred
    BLEConfigEditor setLastBluetoothEventTime(long updateTime);

    // Set the geo hexes that the scanner should look for beacons in
    BLEConfigEditor setBeaconGeohexes(Set<String> beaconGeohexes);

    // commit all the changes into the saved config
    void commit();

}
