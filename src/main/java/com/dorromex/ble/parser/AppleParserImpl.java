/*
 * Turns an Apple iBeacon advertisement into a BeaconEvent. Both canParseDevice and parseDevice run
 * validate, which looks for the iBeacon prefix and returns a copy of the record starting there;
 * the parse helpers read fixed offsets from that copy. Each parseDevice call builds a new event
 * and device, fills in UUID, major, minor and transmission power, then gets a proximity from the
 * shared ProximityCalculator.
 */
package com.dorromex.ble.parser;

import android.bluetooth.BluetoothDevice;

import com.dorromex.ble.model.AppleBeaconDevice;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.parser.interfaces.DeviceParser;

import java.util.Arrays;

// Instance that is responsible for parsing the advertisement data sent by Apple iBeacon devices.
class AppleParserImpl implements DeviceParser {
    private ProximityCalculator mProximityCalculator;

    public AppleParserImpl(ProximityCalculator proximityCalculator) {
        mProximityCalculator = proximityCalculator;
    }

    @Override
    public boolean canParseDevice(byte[] scanRecord) {
        return validate(scanRecord) != null;
    }

    @Override
    public BeaconEvent parseDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
        // Expects a record that canParseDevice accepted; validate runs again here, and its trimmed
        // copy is what the parsers read.
        BeaconEvent beaconEvent = getAppleDevice(device.getAddress());
        AppleBeaconDevice appleDeviceRef = beaconEvent.getAppleBeaconDevice();
        updateAppleBeacon(appleDeviceRef, validate(scanRecord), rssi);
        return beaconEvent;
    }

    private void updateAppleBeacon(AppleBeaconDevice appleDevice, byte[] scanRecord, int rssi) {
        appleDevice.setUuid(parseUuid(scanRecord));
        appleDevice.setMajor(parseMajor(scanRecord));
        appleDevice.setMinor(parseMinor(scanRecord));
        // Must be set before the proximity step, which reads the power back from the device.
        appleDevice.setTransmissionPower(parseTransmissionPower(scanRecord));
        appleDevice.setProximity(
                mProximityCalculator.approximateProximity(rssi, appleDevice.getTransmissionPower()));
    }

    private BeaconEvent getAppleDevice(String deviceAddress) {
        BeaconEvent beaconEvent = new BeaconEvent(BeaconProfile.IBEACON, deviceAddress);
        beaconEvent.setAppleBeaconDevice(new AppleBeaconDevice());
        return beaconEvent;
    }

    private byte[] validate(byte[] scanRecord) {
        // Records of 28 bytes or fewer are rejected outright, and the prefix may begin at any
        // offset from 2 through 5.
        if (scanRecord.length > 28) {
            boolean hasRequiredBytes = false;
            int startByte = 2;
            // Find iBeacon indicator
            for (; startByte <= 5; ++startByte) {
                hasRequiredBytes = (scanRecord[startByte] & 0xff) == 0x4c &&
                        (scanRecord[startByte + 1] & 0xff) == 0x00 &&
                        (scanRecord[startByte + 2] & 0xff) == 0x02 &&
                        (scanRecord[startByte + 3] & 0xff) == 0x15;
                if (hasRequiredBytes) break;
            }
            if (hasRequiredBytes) {
                // Offset 0 of the copy is the prefix, so the UUID sits at 4 to 19, major at 20 to
                // 21, minor at 22 to 23 and power at 24.
                return Arrays.copyOfRange(scanRecord, startByte, scanRecord.length);
            }
        }
        return null;
    }

    private int parseMajor(byte[] scanRecord) {
        // Big-endian unsigned 16-bit value: the bytes 0x01 0x02 give 1*256+2 = 258.
        return (scanRecord[20] & 0xff) * 0x100 + (scanRecord[21] & 0xff);
    }

    private int parseMinor(byte[] scanRecord) {
        return (scanRecord[22] & 0xff) * 0x100 + (scanRecord[23] & 0xff);
    }

    private int parseTransmissionPower(byte[] scanRecord) {
        // Returned as a signed byte, so 0xC5 reads as -59.
        return scanRecord[24];
    }

    private String parseUuid(byte[] scanRecord) {
        // iBeacon UUID 16 byte array
        byte[] beaconUuidBytes = new byte[16];
        System.arraycopy(scanRecord, 4, beaconUuidBytes, 0, 16);
        // Sixteen bytes give exactly 32 uppercase hex digits, which the substrings below depend
        // on.
        String hex = Util.bytesToHex(beaconUuidBytes);

        // 8-4-4-4-12
        return hex.substring(0, 8) + "-" +
                hex.substring(8, 12) + "-" +
                hex.substring(12, 16) + "-" +
                hex.substring(16, 20) + "-" +
                hex.substring(20, 32);
    }

}
