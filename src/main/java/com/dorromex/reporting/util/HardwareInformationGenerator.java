/*
 * Builds a fresh HardwareInformation snapshot on every call by checking Bluetooth, NFC, Wi-Fi, the
 * mobile network and location services in turn. Each boolean maps to ENABLED or DISABLED through
 * status(). Each check stands alone, so a missing adapter or service skips only its own fields.
 * The Bluetooth state, the connectivity manager and location come through the wrapper, while NFC
 * and Wi-Fi are read straight from the platform.
 */
package com.dorromex.reporting.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;

import com.dorromex.reporting.model.HardwareInformation;
import com.dorromex.reporting.model.HardwareStatus;

/**
 * Reads the state of the device's radios and location services for the core properties of an
 * analytics event. A radio the device lacks is UNAVAILABLE.
 */
public class HardwareInformationGenerator {

    /** What WifiInfo gives when the SSID is hidden from the app. */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private final Context mContext;
    private final HardwareInteractionWrapper mHardwareInteractionWrapper;

    public HardwareInformationGenerator(final Context context,
                                        final HardwareInteractionWrapper hardwareInteractionWrapper) {
        mContext = context;
        mHardwareInteractionWrapper = hardwareInteractionWrapper;
    }

    public HardwareInformation generateHardwareInformation() {
        HardwareInformation information = new HardwareInformation();

        // Presence is checked through the platform adapter, but the on/off state is read through
        // the wrapper.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            information.setBluetoothStatus(status(mHardwareInteractionWrapper.isBluetoothEnabled()));
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        if (nfcAdapter != null) {
            information.setNfcStatus(status(nfcAdapter.isEnabled()));
        }

        // The application context is used for WifiManager, unlike the other lookups, which use
        // mContext directly.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            information.setWifiStatus(status(wifiManager.isWifiEnabled()));
            try {
                WifiInfo connection = wifiManager.getConnectionInfo();
                // SSID and BSSID are set together and only for a known name, so a hidden SSID
                // leaves both unset while the Wi-Fi status is still reported.
                if (connection != null && connection.getSSID() != null && !UNKNOWN_SSID.equals(connection.getSSID())) {
                    information.setSsid(connection.getSSID());
                    information.setBssid(connection.getBSSID());
                }
            } catch (SecurityException ignored) {
                // Without ACCESS_WIFI_STATE the network names are left out.
            }
        }

        ConnectivityManager connectivityManager = mHardwareInteractionWrapper.getConnectivityManager(mContext);
        if (connectivityManager != null) {
            // Cellular status reflects whether the mobile network is connected, not whether the
            // radio is switched on.
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null) {
                information.setCellularStatus(status(mobile.isConnected()));
            }
        }

        // Unlike the radios, this check has no presence test, so the location status is set on
        // every call.
        information.setLocationServiceStatus(status(mHardwareInteractionWrapper.isLocationEnabled(mContext)));
        return information;
    }

    private static HardwareStatus status(boolean enabled) {
        return enabled ? HardwareStatus.ENABLED : HardwareStatus.DISABLED;
    }
}
