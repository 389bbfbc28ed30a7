package com.dorromex.geo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Pass-through to the Play Services geofencing and fused location APIs. Every client passed in
 * must already be connected.
 */
public class LocationServicesWrapper {

    public void addGeofence(GoogleApiClient googleApiClient, GeofencingRequest geofencingRequest, PendingIntent pendingIntent, ResultCallback resultCallback) {
        PendingResult<Status> statusResult = LocationServices.GeofencingApi.addGeofences(
                googleApiClient,
                geofencingRequest,
                pendingIntent
        );
        // Success or failure of adding is delivered only through resultCallback. The remove calls
        // below do not observe their results.
        statusResult.setResultCallback(resultCallback);
    }

    public void stopMonitoringForGeofences(GoogleApiClient googleApiClient, List<String> requestIds) {
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, requestIds);
    }

    /**
     * Lint is silenced here, so callers must hold location permission. LocationUpdaterImpl checks
     * ACCESS_FINE_LOCATION before it starts tracking.
     */
    @SuppressLint("MissingPermission")
    public void startMonitoringForLocationUpdates(GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationListener locationListener) {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
    }

    @SuppressLint("MissingPermission")
    public void stopMonitoringForLocationUpdates(GoogleApiClient googleApiClient, LocationListener locationListener) {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
    }

    @SuppressLint("MissingPermission")
    public void restartMonitoringForLocationUpdates(GoogleApiClient googleApiClient, LocationRequest updatedRequest, LocationListener locationListener) {
        // After this pair, the listener is registered only under updatedRequest.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, updatedRequest, locationListener);
    }

}
