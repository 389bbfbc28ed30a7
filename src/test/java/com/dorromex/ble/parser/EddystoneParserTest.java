/*
 * Builds Eddystone service-data advertisements around a given frame and checks what
 * EddystoneParserImpl reads from URL and telemetry frames. It also checks that
 * BleScannerParserImpl returns null for frames it cannot use. record writes a fixed flags
 * structure and service list first, so the frame always starts at byte 11.
 */
package com.dorromex.ble.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.EddystoneBeaconDevice;
import com.dorromex.ble.model.Proximity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK's parsers need no app
public class EddystoneParserTest {

    /** Flags, the 0xFEAA service list, then the service data holding the given frame. */
    static byte[] record(int... frame) {
        byte[] r = new byte[11 + frame.length];
        r[0] = 0x02; r[1] = 0x01; r[2] = 0x06;
        r[3] = 0x03; r[4] = 0x03; r[5] = (byte) 0xAA; r[6] = (byte) 0xFE;
        // The service data length counts its 0x16 type byte and the two service bytes as well as
        // the frame, hence 3 plus the frame length.
        r[7] = (byte) (3 + frame.length); r[8] = 0x16; r[9] = (byte) 0xAA; r[10] = (byte) 0xFE;
        for (int i = 0; i < frame.length; i++) r[11 + i] = (byte) frame[i];
        return r;
    }

    private final BluetoothDevice device =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
    private final EddystoneParserImpl parser = new EddystoneParserImpl(new ProximityCalculator());

    @Test
    public void aUrlFrameGivesTheExpandedAddress() {
        // https://www. + "tfl" + .gov/ + "bus"
        BeaconEvent event = parser.parseDevice(device,
                record(0x10, 0xEB, 0x01, 't', 'f', 'l', 0x06, 'b', 'u', 's'), -60);

        assertEquals(BeaconProfile.EDDYSTONE, event.getBeaconProfile());
        EddystoneBeaconDevice beacon = event.getEddystoneBeaconDevice();
        assertEquals("https://www.tfl.gov/bus", beacon.getUrl());
        // The power byte 0xEB is 235 unsigned, and read signed it is 235 - 256 = -21.
        assertEquals(-21, beacon.getTransmissionPower());
        assertFalse(beacon.hasUidData());
    }

    @Test
    public void aTelemetryFrameGivesBatteryTemperatureAndCounts() {
        // version 0, 3000 mV, 21.5 C, 1000 advertisements, 360 s since power-on
        BeaconEvent event = parser.parseDevice(device, record(0x20, 0x00, 0x0B, 0xB8, 0x15, 0x80,
                0x00, 0x00, 0x03, 0xE8, 0x00, 0x00, 0x0E, 0x10), -60);

        EddystoneBeaconDevice beacon = event.getEddystoneBeaconDevice();
        // 0B B8 is 3000; 15 80 is 21 plus 128/256, giving 21.5; 00 00 03 E8 is 1000; and 00 00 0E
        // 10 is 3600, which getTimeSinceBoot returns as stored.
        assertEquals(3000, beacon.getTlmData().getBatteryVoltage());
        assertEquals(21.5f, beacon.getTlmData().getTemperature(), 0.001f);
        assertEquals(1000, beacon.getTlmData().getPduCount());
        assertEquals(3600, beacon.getTlmData().getTimeSinceBoot());
        // With the same -60 signal, this frame's proximity is expected to be UNKNOWN, unlike the
        // URL frame's.
        assertEquals(Proximity.UNKNOWN, beacon.getProximity());
    }

    @Test
    public void shortOrUnknownFramesAndOtherServicesAreRefused() {
        BleScannerParserImpl scanner = new BleScannerParserImpl(java.util.Collections.singletonList(parser));
        // a UID frame cut short, an unknown frame type, and service data of another service
        assertNull(scanner.parseDevice(device, record(0x00, 0xEB, 0x01, 0x02), -60));
        // Frame type 0x30 is neither the URL type 0x10 nor the telemetry type 0x20 used above.
        assertNull(scanner.parseDevice(device, record(0x30, 0xEB, 0x01, 0x02), -60));
        byte[] other = record(0x10, 0xEB, 0x01, 'a');
        // Byte 10 is the high byte of the service id, so FD turns 0xFEAA into 0xFDAA and the data
        // belongs to another service.
        other[10] = (byte) 0xFD;
        assertNull(scanner.parseDevice(device, other, -60));
    }
}
