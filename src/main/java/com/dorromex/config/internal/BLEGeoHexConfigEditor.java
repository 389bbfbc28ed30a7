/*
 * Redirects setBeaconScanningEnabled to a separate geohex flag key, which BLEGeoHexConfig reads
 * and ANDs with the fallback value, so setting true cannot turn on scanning the fallback has off;
 * other setters pass through.
 */
package com.dorromex.config.internal;

import android.content.SharedPreferences;

import com.dorromex.config.BLEConfigEditor;
import com.dorromex.config.ConfigEditor;

public class BLEGeoHexConfigEditor extends ConfigEditorDecorator {

    private SharedPreferences.Editor sharedPrefsEditor;

    BLEGeoHexConfigEditor(ConfigEditor fallback, SharedPreferences.Editor sharedPrefsEditor) {
        super(fallback);
        this.sharedPrefsEditor = sharedPrefsEditor;
    }

    @Override
    public BLEConfigEditor setBeaconScanningEnabled(boolean beaconScanningEnabled) {
        this.sharedPrefsEditor.putBoolean("BEACON_GEO_HEX_SCANNING_ENABLED", beaconScanningEnabled);
        // Returns this rather than the fallback's result, so a chained call made after this setter
        // still passes through this layer.
        return this;
    }

}
