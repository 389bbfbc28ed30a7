package com.dorromex.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.dorromex.geo.geohex.GeoHexCalculator;
import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.geo.reporting.GeoReportingWrapper;

import java.util.Collections;
import java.util.Set;

/**
 * Acts as the connection callback for its own client and as the location listener, so one instance
 * receives both connect and location events.
 */
public class LocationUpdaterImpl implements GoogleApiClient.ConnectionCallbacks, LocationListener, LocationUpdater {

    private final Object lock = new Object();
    private final Context mContext;
    private final GeoReportingWrapper mGeoReportingWrapper;
    private final GoogleApiClient mGoogleApiClient;
    private final LocationServicesWrapper mLocationServicesWrapper;
    private final GeoHexCalculator mGeoHexCalculator;
    /**
     * Empty until updateLocationGeohexes runs. While a tile is flagged, an empty set makes the
     * first located fix suspend tracking.
     */
    private Set<String> mLocationGeohexes = Collections.emptySet();
    private boolean isTracking = false;
    private boolean shouldStartAfterConnect = false;
    private LocationRequest mLocationRequest;
    private GeoHexZone mFlaggedTile;

    LocationUpdaterImpl(Context context,
                        GeoReportingWrapper geoReportingWrapper,
                        LocationServicesWrapper locationServicesWrapper,
                        GeoHexCalculator geoHexCalculator) {
        mContext = context;
        mGeoReportingWrapper = geoReportingWrapper;
        mGoogleApiClient = getApiClient(context);
        mLocationServicesWrapper = locationServicesWrapper;
        mGeoHexCalculator = geoHexCalculator;
    }

    @Override
    public void startTracking(LocationRequest locationRequest, GeoHexZone flaggedTile) {
        mLocationRequest = locationRequest;
        mFlaggedTile = flaggedTile;
        // Without fine location permission, nothing starts and no start is deferred. The request
        // and tile are still stored.
        if (areLocationPermissionsGranted()) {
            if (mGoogleApiClient.isConnected()) {
                startRequestingLocation(mLocationRequest);
            } else {
                // onConnected performs the deferred start once this client connects.
                mGoogleApiClient.connect();
                shouldStartAfterConnect = true;
            }
        }
    }


    @Override
    public void updateTrackingConfig(LocationRequest locationRequest) {
        // Stored even when not tracking. A start deferred until connect will use this newer
        // request.
        mLocationRequest = locationRequest;
        synchronized (lock) {
            if (isTracking) {
                mLocationServicesWrapper.restartMonitoringForLocationUpdates(mGoogleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void updateLocationGeohexes(Set<String> locationGeohexes) {
        mLocationGeohexes = locationGeohexes;
    }

    @Override
    public void suspendTracking() {
        synchronized (lock) {
            if (isTracking && mGoogleApiClient.isConnected()) {
                mLocationServicesWrapper.stopMonitoringForLocationUpdates(mGoogleApiClient, this);
                isTracking = false;
            }
            // Clearing the flag means a connect still pending will not begin tracking.
            shouldStartAfterConnect = false;
        }
    }

    @Override
    public boolean isTracking() {
        synchronized (lock) {
            return isTracking;
        }
    }

    private void startRequestingLocation(LocationRequest locationRequest) {
        synchronized (lock) {
            // With a flagged tile, the request is issued again even when already tracking. Without
            // one, tracking starts only once.
            if (mFlaggedTile != null) {
                mLocationServicesWrapper.startMonitoringForLocationUpdates(mGoogleApiClient, locationRequest, this);
                isTracking = true;
            } else if (!isTracking) {
                mLocationServicesWrapper.startMonitoringForLocationUpdates(mGoogleApiClient, locationRequest, this);
                isTracking = true;
            }

        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (shouldStartAfterConnect) {
            startRequestingLocation(mLocationRequest);
            shouldStartAfterConnect = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        //no op
    }

    @Override
    public void onLocationChanged(Location location) {
        GeoHexZone currentZone = null;
        if (location != null) {
            // zone at GeoHex level 8
            currentZone = mGeoHexCalculator.getZoneForLocation(location, 8);
            if (currentZone == null) {
                return;
            }
            String geoHexZoneId = currentZone.getZoneId();
            // Leaving the allowed zones while a tile is flagged stops tracking, and that fix is
            // not reported.
            if (mFlaggedTile != null && !mLocationGeohexes.contains(geoHexZoneId)) {
                suspendTracking();
                return;
            }
        }
        // A null location is still reported, with a null zone.
        mGeoReportingWrapper.reportLocationChangedEvent(location, mFlaggedTile, currentZone);
    }

    protected GoogleApiClient getApiClient(Context context) {
        // Called from the constructor before the wrapper and calculator fields are assigned, so an
        // override must not rely on them.
        return DependencyFactory.getInstance().getGoogleApiClient(context, this);
    }

    protected boolean areLocationPermissionsGranted() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

}
