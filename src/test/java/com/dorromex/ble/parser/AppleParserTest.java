/*
 * Feeds hand-built iBeacon advertisements to AppleParserImpl, both on its own and behind
 * BleScannerParserImpl. It checks the ids, power and proximity read out, the proximity bands
 * ProximityCalculator gives, and that records of another layout are refused. iBeaconRecord writes
 * UUID bytes A0 to AF and the given major, minor and power at fixed offsets, so every assertion
 * traces back to its arguments.
 */
package com.dorromex.ble.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorromex.ble.model.AppleBeaconDevice;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.Proximity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK's parsers need no app
public class AppleParserTest {

    /** An advertisement: flags AD structure, then manufacturer data 4C 00 02 15 + uuid, major, minor, power. */
    static byte[] iBeaconRecord(int major, int minor, int power) {
        byte[] r = new byte[30];
        r[0] = 0x02; r[1] = 0x01; r[2] = 0x06; r[3] = 0x1A; r[4] = (byte) 0xFF;
        r[5] = 0x4C; r[6] = 0x00; r[7] = 0x02; r[8] = 0x15;
        for (int i = 0; i < 16; i++) r[9 + i] = (byte) (0xA0 + i);
        // Major and minor are stored high byte first: 258 becomes 01 02 and 65535 becomes FF FF,
        // which the test expects back as 65535, so they are read unsigned.
        r[25] = (byte) (major >> 8); r[26] = (byte) major;
        r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
        // The power byte is signed: -59 is stored as C5 and expected back as -59.
        r[29] = (byte) power;
        return r;
    }

    private final BluetoothDevice device =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    @Test
    public void iBeaconAdvertisementGivesItsIdsAndProximity() {
        BleScannerParserImpl parser = new BleScannerParserImpl(
                Collections.singletonList(new AppleParserImpl(new ProximityCalculator())));

        BeaconEvent event = parser.parseDevice(device, iBeaconRecord(258, 65535, -59), -60);

        assertEquals(BeaconProfile.IBEACON, event.getBeaconProfile());
        assertEquals("00:11:22:33:44:55", event.getDeviceAddress());
        AppleBeaconDevice beacon = event.getAppleBeaconDevice();
        assertEquals("a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf", beacon.getUuid().toLowerCase());
        assertEquals(258, beacon.getMajor());
        assertEquals(65535, beacon.getMinor());
        assertEquals(-59, beacon.getTransmissionPower());
        // A signal of -60 against a power of -59 is expected to fall in NEAR.
        assertEquals(Proximity.NEAR, beacon.getProximity());
    }

    @Test
    public void proximityFollowsTheSignalAgainstThePower() {
        ProximityCalculator calculator = new ProximityCalculator();
        // Both calls measure against the same -59: -40 gives IMMEDIATE, -90 gives FAR, and 0 gives
        // UNKNOWN.
        assertEquals(Proximity.IMMEDIATE, calculator.approximateProximity(-40, -59));
        assertEquals(Proximity.FAR, calculator.approximateProximity(-90, -59));
        assertEquals(Proximity.UNKNOWN, calculator.approximateProximity(0, -59));
    }

    @Test
    public void aFrameThatIsNoIBeaconIsRefused() {
        AppleParserImpl apple = new AppleParserImpl(new ProximityCalculator());
        byte[] eddystone = iBeaconRecord(1, 1, -59);
        // Bytes 5 and 6 hold the company id right after the 0xFF type, and replacing 4C 00 there
        // is enough for canParseDevice to refuse the record.
        eddystone[5] = (byte) 0xAA; eddystone[6] = (byte) 0xFE;
        assertFalse(apple.canParseDevice(eddystone));
        assertFalse(apple.canParseDevice(new byte[20]));
        assertTrue(apple.canParseDevice(iBeaconRecord(1, 1, -59)));
        // When its only parser refuses, BleScannerParserImpl returns null instead of an event.
        assertNull(new BleScannerParserImpl(Collections.singletonList(apple)).parseDevice(device, eddystone, -60));
    }
}
