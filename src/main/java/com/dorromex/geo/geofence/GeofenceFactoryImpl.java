/*
 * Builds Google Play services geofence objects for a geohex from its centre location and radius.
 */
package com.dorromex.geo.geofence;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.geohex.GeoHexRadius;

public class GeofenceFactoryImpl implements GeofenceFactory {

	@Override
	public Geofence createGeofenceForGeoHex(Location centerLocation,
											GeoHexRadius radius,
											String geofenceId) {
		// A circle centred on the location, with the radius given by GeoHexRadius, that never
		// expires and reports only exits, so it alerts when the device leaves the zone.
		return new Geofence.Builder()
				.setRequestId(geofenceId)
				.setCircularRegion(
						centerLocation.getLatitude(),
						centerLocation.getLongitude(),
						radius.getRadius()
				)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
				.build();
	}

	@Override
	public GeofencingRequest createGeofenceRequestForGeofence(Geofence geofence) {
		// Each request holds exactly one geofence, and the initial trigger asks for an enter alert
		// when the device is already inside at registration.
		return new GeofencingRequest.Builder()
				.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
				.addGeofence(geofence)
				.build();
	}

}
