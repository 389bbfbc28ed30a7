/*
 * Forwards geofence add and remove requests to the Play services geofencing API and holds no state
 * of its own.
 */
package com.dorromex.geo.geofence;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * LocationServicesWrapper
 * <p>
 * A wrapper around the location services geofencing API.
 * <p>
 */
public class LocationServicesWrapper {

    void addGeofence( final GoogleApiClient apiClient, final GeofencingRequest geofencingRequest, final PendingIntent pendingIntent, final ResultCallback statusCallback ) {
        // The outcome arrives later through statusCallback, not as a return value.
        LocationServices.GeofencingApi.addGeofences(
                apiClient,
                geofencingRequest,
                pendingIntent).setResultCallback(statusCallback);
    }

    void stopMonitoringForGeofences( final GoogleApiClient apiClient, final List<String> geofences  ) {
        // The pending result is not observed, so removal failures go unreported.
        LocationServices.GeofencingApi.removeGeofences(apiClient, geofences);
    }
}
