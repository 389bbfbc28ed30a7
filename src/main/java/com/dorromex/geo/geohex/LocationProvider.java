/*
 * Supplies the location for fence updates: a location set by the caller wins; otherwise the fused
 * provider's last known location is fetched through the API client. A missing location permission
 * is logged and gives null.
 */
package com.dorromex.geo.geohex;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;

class LocationProvider {
	private static final String TAG = LocationProvider.class.getSimpleName();
	private final GoogleApiClient apiClient;
	private Location lastLocation;

	LocationProvider(GoogleApiClient googleApiClient) {
		this.apiClient = googleApiClient;
	}

	Location provideLocation() {
		Location location;
		if (lastLocation != null) {
			location = lastLocation;
		} else {
			try {
				location = getFusedLocationProviderApi().getLastLocation(this.apiClient);
			} catch (SecurityException e) {
				Log.e(TAG, "No permission for obtaining location!");
				location = null;
			}
		}
		return location;
	}

	void setLocation(Location location) {
		lastLocation = location;
	}

	/**
	 * Overridable so a subclass can supply a different fused location API.
	 */
	protected FusedLocationProviderApi getFusedLocationProviderApi() {
		return LocationServices.FusedLocationApi;
	}
}
