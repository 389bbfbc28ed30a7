package com.dorromex.ble.parser.interfaces;

import android.bluetooth.BluetoothDevice;

import com.dorromex.ble.model.BeaconEvent;

// Interface to allow Parsing of the advertisement data
public interface BleScannerParser {
    // Parses the advertisement data in order to create a BeaconEvent
    BeaconEvent parseDevice(BluetoothDevice device, byte[] scanRecord, int rssi);
}
