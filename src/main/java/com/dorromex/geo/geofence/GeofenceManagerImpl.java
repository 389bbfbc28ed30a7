/*
 * Queues geofence add and remove requests under one lock and hands them to the location services
 * wrapper once the Google API client is connected. Each public call records its request, then
 * flushes at once if the client is connected, or starts connecting so that onConnected flushes
 * later. A flush adds every queued request, removes all queued ids in one batch, then empties both
 * queues. Failed results and connection problems are only logged, so queued work waits for the
 * next successful connection.
 */
package com.dorromex.geo.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.DependencyFactory;
import com.dorromex.geo.LocationServicesWrapper;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceManagerImpl implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<Status>,
		GeofenceManager {

	private static final String TAG = GeofenceManagerImpl.class.getSimpleName();

	private final Object lock = new Object(); // For synchronized

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Keyed by request, so an equal request queued twice before a flush is added once, with the
	 * later PendingIntent.
	 */
	private Map<GeofencingRequest, PendingIntent> mGeofencesToMonitorFor = new HashMap<>();

	private List<String> mGeofencesToStopMonitoringFor = new ArrayList<>();

	private LocationServicesWrapper mLocationServicesWrapper;

	public GeofenceManagerImpl(Context context,
							   LocationServicesWrapper locationServicesWrapper) {
		Parameter.isNotNull(locationServicesWrapper, "Parameter locationServicesWrapper must not be null.");
		mLocationServicesWrapper = locationServicesWrapper;
		// getApiClient passes this object as the connection callbacks, and the client stays
		// unconnected until the first request arrives.
		mGoogleApiClient = getApiClient(context);
	}

	@Override
	public void monitorForGeofence(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
		synchronized(lock) {
			// Null arguments are dropped silently and do not start a connection.
			if (geofencingRequest == null || pendingIntent == null) {
				return;
			}
			mGeofencesToMonitorFor.put(geofencingRequest, pendingIntent);
			if (mGoogleApiClient.isConnected()) {
				handleGeofenceMonitoring();
			} else {
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void stopMonitoringForGeofences(List<String> requestIds) {
		synchronized(lock) {
			// A null list throws NullPointerException from addAll.
			mGeofencesToStopMonitoringFor.addAll(requestIds);
			if (mGoogleApiClient.isConnected()) {
				handleGeofenceMonitoring();
			} else {
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onResult(Status status) {
		if (!status.isSuccess()) {
			Log.w(TAG, "Unable to set geofence. Status(" + status.getStatus() + "), " + status.getStatusMessage());
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		handleGeofenceMonitoring();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.w(TAG, "Connection to Google API client has been suspended.");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.w(TAG, "Connection to Google API client has failed.");
	}

	private void handleGeofenceMonitoring() {
		// The lock is reentrant, so calls from the public methods that already hold it do not
		// block, while onConnected takes it here.
		synchronized(lock) {
			for (Map.Entry<GeofencingRequest, PendingIntent> entry : mGeofencesToMonitorFor.entrySet()) {
				mLocationServicesWrapper.addGeofence(mGoogleApiClient, entry.getKey(), entry.getValue(), this);
			}
			if (!mGeofencesToStopMonitoringFor.isEmpty()) {
				mLocationServicesWrapper.stopMonitoringForGeofences(mGoogleApiClient, mGeofencesToStopMonitoringFor);
				mGeofencesToStopMonitoringFor.clear();
			}
			// Cleared only after the loop, and with the lock held, so no request queued by another
			// thread is lost between sending and clearing.
			mGeofencesToMonitorFor.clear();
		}
	}

	/**
	 * Required to allow tests to override.
	 *
	 * @param context The context.
	 * @return A GoogleApiClient.
	 */
	protected GoogleApiClient getApiClient(Context context) {
		return DependencyFactory.getInstance().getGoogleApiClient(context, this);
	}

}
