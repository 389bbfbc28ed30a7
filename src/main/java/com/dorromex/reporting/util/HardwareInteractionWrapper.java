package com.dorromex.reporting.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorromex.utility.HardwareUtil;

/**
 * The reporting code's one door to the device: system services, permissions, location services
 * and the Play services location client.
 */
public class HardwareInteractionWrapper {

    private final HardwareUtil mHardwareUtil;

    public HardwareInteractionWrapper(final HardwareUtil hardwareUtil) {
        mHardwareUtil = hardwareUtil;
    }

    public boolean isBluetoothEnabled() {
        return mHardwareUtil.isBluetoothEnabled();
    }

    public ConnectivityManager getConnectivityManager(final Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The last location the fused provider knows, or null; the client must be connected and the
     * location permission granted (see {@link #isLocationPermissionGranted}).
     */
    @SuppressLint("MissingPermission")
    public Location getLastLocation(final GoogleApiClient googleApiClient) {
        try {
            return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        } catch (SecurityException e) {
            return null;
        }
    }

    public boolean isLocationEnabled(final Context context) {
        return mHardwareUtil.isLocationServiceEnabled(context);
    }

    public boolean isLocationPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A new, not yet connected client for the fused location API that calls back the listeners.
     */
    public GoogleApiClient getPlayServicesLocationClient(final Context context,
                                                         final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                         final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        return new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
    }
}
