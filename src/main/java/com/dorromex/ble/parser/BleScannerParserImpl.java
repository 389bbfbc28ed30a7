/*
 * Hands a scan record to the first DeviceParser in the list that accepts it and returns that
 * parser's event.
 */
package com.dorromex.ble.parser;

import android.bluetooth.BluetoothDevice;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.ble.parser.interfaces.DeviceParser;
import com.dorromex.utility.Parameter;

import java.util.List;

// Instance that is responsible for calling all the parsers to try to parse the custom advertisement data.
class BleScannerParserImpl implements BleScannerParser {
    private List<DeviceParser> mParserList;

    public BleScannerParserImpl(List<DeviceParser> parserList) {
        Parameter.isNotNull(parserList, "Parameter parserList must not be null.");
        mParserList = parserList;
    }

    @Override
    public BeaconEvent parseDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
        BeaconEvent beaconEvent = null;
        // List order sets priority, and later parsers are never asked once one matches; an empty
        // list, or no match, leaves the result null.
        for (DeviceParser parser : mParserList) {
            if (parser.canParseDevice(scanRecord)) {
                beaconEvent = parser.parseDevice(device, scanRecord, rssi);
                break;
            }
        }
        return beaconEvent;
    }

}
