package com.dorromex.ble.parser;

import android.bluetooth.BluetoothDevice;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.EddystoneBeaconDevice;
import com.dorromex.ble.model.EddystoneFrameProfile;
import com.dorromex.ble.model.EddystoneTlmData;
import com.dorromex.ble.model.Proximity;
import com.dorromex.ble.parser.interfaces.DeviceParser;

import java.util.Arrays;

// Instance that is responsible for parsing the advertisement data sent by Eddystone devices
// (UID, URL and TLM frames, carried as service data of the 16-bit service UUID 0xFEAA).
class EddystoneParserImpl implements DeviceParser {

    private static final int AD_TYPE_SERVICE_DATA = 0x16;
    // The service UUID 0xFEAA is sent little-endian.
    private static final int EDDYSTONE_UUID_FIRST_BYTE = 0xAA;
    private static final int EDDYSTONE_UUID_SECOND_BYTE = 0xFE;
    // The power in UID and URL frames is measured at 0 m; the calculator works with the power at 1 m.
    private static final int LOSS_AT_ONE_METRE = 41;

    private static final String[] URL_SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    private static final String[] URL_EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
            ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    private ProximityCalculator mProximityCalculator;

    public EddystoneParserImpl(ProximityCalculator proximityCalculator) {
        mProximityCalculator = proximityCalculator;
    }

    @Override
    public boolean canParseDevice(byte[] scanRecord) {
        return validate(scanRecord) != null;
    }

    @Override
    public BeaconEvent parseDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
        BeaconEvent beaconEvent = new BeaconEvent(BeaconProfile.EDDYSTONE, device.getAddress());
        EddystoneBeaconDevice eddystoneDevice = new EddystoneBeaconDevice();
        beaconEvent.setEddystoneBeaconDevice(eddystoneDevice);

        // Offsets below count from the frame type byte.
        byte[] frame = validate(scanRecord);
        EddystoneFrameProfile profile = EddystoneFrameProfile.getEddystoneFrameProfile(frame[0] & 0xff);
        switch (profile) {
            case UID:
                eddystoneDevice.setTransmissionPower(frame[1]);
                eddystoneDevice.setNamespace(Util.bytesToHex(Arrays.copyOfRange(frame, 2, 12)));
                eddystoneDevice.setInstance(Util.bytesToHex(Arrays.copyOfRange(frame, 12, 18)));
                eddystoneDevice.setProximity(approximateProximity(rssi, frame[1]));
                break;
            case URL:
                eddystoneDevice.setTransmissionPower(frame[1]);
                eddystoneDevice.setUrl(parseUrl(frame));
                eddystoneDevice.setProximity(approximateProximity(rssi, frame[1]));
                break;
            default:
                eddystoneDevice.setTlmData(parseTlm(frame));
                // A TLM frame carries no power, so no distance can be worked out from it.
                eddystoneDevice.setProximity(Proximity.UNKNOWN);
                break;
        }
        return beaconEvent;
    }

    private Proximity approximateProximity(int rssi, int powerAtZeroMetres) {
        return mProximityCalculator.approximateProximity(rssi, powerAtZeroMetres - LOSS_AT_ONE_METRE);
    }

    /**
     * Walks the advertisement's AD structures (length, type, data) and returns a copy of the
     * Eddystone service data starting at the frame type, or null when the record holds no
     * complete UID, URL or TLM frame.
     */
    private byte[] validate(byte[] scanRecord) {
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xff;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xff;
            if (type == AD_TYPE_SERVICE_DATA && length >= 4
                    && (scanRecord[index + 2] & 0xff) == EDDYSTONE_UUID_FIRST_BYTE
                    && (scanRecord[index + 3] & 0xff) == EDDYSTONE_UUID_SECOND_BYTE) {
                byte[] frame = Arrays.copyOfRange(scanRecord, index + 4, index + 1 + length);
                if (frame.length > 0 && hasMinimumLength(frame)) {
                    return frame;
                }
            }
            index += length + 1;
        }
        return null;
    }

    private boolean hasMinimumLength(byte[] frame) {
        EddystoneFrameProfile profile = EddystoneFrameProfile.getEddystoneFrameProfile(frame[0] & 0xff);
        if (profile == null) {
            return false;
        }
        switch (profile) {
            case UID:
                // type, power, 10 bytes namespace, 6 bytes instance
                return frame.length >= 18;
            case URL:
                // type, power, scheme
                return frame.length >= 3;
            default:
                // type, version, battery (2), temperature (2), advertising count (4), seconds (4)
                return frame.length >= 14;
        }
    }

    private String parseUrl(byte[] frame) {
        int scheme = frame[2] & 0xff;
        StringBuilder url = new StringBuilder(scheme < URL_SCHEMES.length ? URL_SCHEMES[scheme] : "");
        for (int i = 3; i < frame.length; i++) {
            int code = frame[i] & 0xff;
            if (code < URL_EXPANSIONS.length) {
                url.append(URL_EXPANSIONS[code]);
            } else {
                url.append((char) code);
            }
        }
        return url.toString();
    }

    private EddystoneTlmData parseTlm(byte[] frame) {
        EddystoneTlmData tlmData = new EddystoneTlmData();
        // Battery in mV, big-endian.
        tlmData.setBatteryVoltage(Util.twoByteArrayToInt(Arrays.copyOfRange(frame, 2, 4)));
        // Temperature in degrees Celsius, signed 8.8 fixed point.
        tlmData.setTemperature(((short) Util.twoByteArrayToInt(Arrays.copyOfRange(frame, 4, 6))) / 256f);
        tlmData.setPduCount(Util.byteArrayToInt(Arrays.copyOfRange(frame, 6, 10)));
        // Time since power-on in units of 0.1 s.
        tlmData.setTimeSinceBoot(Util.byteArrayToInt(Arrays.copyOfRange(frame, 10, 14)));
        return tlmData;
    }
}
