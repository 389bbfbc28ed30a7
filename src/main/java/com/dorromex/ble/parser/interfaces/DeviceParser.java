package com.dorromex.ble.parser.interfaces;

import android.bluetooth.BluetoothDevice;

import com.dorromex.ble.model.BeaconEvent;

// Interface to allow Parsing of advertises
public interface DeviceParser {

    // Does the parser recognise the byte array as an Advertise it understands
    boolean canParseDevice(byte[] scanRecord);

    // Parses the advertisement data in order to create a BeaconEvent
    BeaconEvent parseDevice(BluetoothDevice device, byte[] scanRecord, int rssi);
}
