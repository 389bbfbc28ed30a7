package com.dorromex.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

public class HardwareUtil {

    /**
     * Checks if Bluetooth LE is enabled, i.e. if the Bluetooth adapter is enabled.
     */
    public boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, and that case reports
        // false. Only the adapter state is checked, not LE support.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Checks if the location provider is enabled.
     *
     * @param context of app.
     * @return true if location provider enabled, false otherwise.
     */
    public boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Either the GPS or the network provider being on counts as enabled.
            boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gpsProviderEnabled || networkProviderEnabled;
        }
        // If there is no location service, the result is false.
        return false;
    }
}
