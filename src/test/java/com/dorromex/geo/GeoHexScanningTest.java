/*
 * Starts the SDK through TapPoint.initialise with location and Bluetooth granted and the radio on.
 * It then moves the device in and out of the configured geohexes and waits for the LE scanner's
 * active scans to start and stop. Each wait is followed by a check of the BLE config's
 * beacon-scanning flag, so both the radio and the stored setting are checked at every stage.
 */
package com.dorromex.geo;

import static com.dorromex.SdkTestSupport.APP_KEY;
import static com.dorromex.SdkTestSupport.app;
import static com.dorromex.SdkTestSupport.bluetooth;
import static com.dorromex.SdkTestSupport.moveTo;
import static com.dorromex.SdkTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dorromex.SdkTestBase;
import com.dorromex.SdkTestSupport;
import com.dorromex.config.Config;
import com.dorromex.tappoint.TapPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class) // the SDK alone: the app's Application would start the SDK itself
public class GeoHexScanningTest extends SdkTestBase {

    // Victoria, inside the configured beacon geohexes (QE016637...), and Manchester, outside them
    private static final double[] VICTORIA = {51.49532, -0.14418};
    private static final double[] MANCHESTER = {53.4808, -2.2426};

    @Before
    public void device() {
        SdkTestSupport.grantLocationAndBluetooth();
        bluetooth().enable();
    }

    private ShadowBluetoothLeScanner radio() {
        return shadowOf(bluetooth().getBluetoothLeScanner());
    }

    private boolean scanningAllowed() {
        return Config.getConfigManager(app()).getBLEConfig().isBeaconScanningEnabled();
    }

    @Test
    public void theSdkScansForBeaconsOnlyInsideTheConfiguredGeohexes() {
        // The device is placed before initialise, so the SDK starts with it already inside the
        // zone.
        moveTo(VICTORIA[0], VICTORIA[1]);
        // An initialise error fails the test from its callback; waitFor keeps the main looper
        // running, so callbacks posted there are delivered.
        TapPoint.getTapPointManager(app()).initialise(APP_KEY, apiError -> {
            throw new AssertionError(apiError.name());
        });
        waitFor("the SDK to start scanning", () -> !radio().getActiveScans().isEmpty());
        assertTrue(scanningAllowed());

        // leaving the zone's geofence moves the fences to the new zone, outside the allowed ones
        moveTo(MANCHESTER[0], MANCHESTER[1]);
        // waitFor fails the test after 20 seconds if the scan never stops.
        waitFor("the scan to stop", () -> radio().getActiveScans().isEmpty());
        assertFalse(scanningAllowed());

        // Going back checks that scanning resumes after a stop, not only that it stops once.
        moveTo(VICTORIA[0], VICTORIA[1]);
        waitFor("the scan to start again", () -> !radio().getActiveScans().isEmpty());
        assertTrue(scanningAllowed());
    }
}
