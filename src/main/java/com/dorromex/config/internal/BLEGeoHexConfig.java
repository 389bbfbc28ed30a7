package com.dorromex.config.internal;

import android.content.SharedPreferences;

import com.dorromex.config.TappointConfig;

/**
 * Concrete config decorator that implements the beacon scanning enabled getter.
 * Beacon scanning is only enabled when both the stored geohex flag and the decorated config allow it.
 */
public class BLEGeoHexConfig extends ConfigDecorator {

    private SharedPreferences sharedPreferences;

    BLEGeoHexConfig(TappointConfig fallback, SharedPreferences sharedPreferences) {
        super(fallback);
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public boolean isBeaconScanningEnabled() {
        boolean beaconScanningEnabled = super.isBeaconScanningEnabled();
        // When the geohex flag was never stored, it defaults to the decorated value, so the result
        // equals that value. A stored flag can only switch scanning off, never on.
        boolean beaconGeoHexScanningEnabledPrefs = sharedPreferences.getBoolean("BEACON_GEO_HEX_SCANNING_ENABLED", beaconScanningEnabled);

        return beaconGeoHexScanningEnabledPrefs && beaconScanningEnabled;
    }
}
