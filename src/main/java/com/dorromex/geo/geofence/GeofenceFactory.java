/*
 * Declares how a geofence is built around a geohex centre and how it is wrapped into a request for
 * monitoring.
 */
package com.dorromex.geo.geofence;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.geohex.GeoHexRadius;

public interface GeofenceFactory {

	Geofence createGeofenceForGeoHex(Location centerLocation, GeoHexRadius radius, String geofenceId);
	GeofencingRequest createGeofenceRequestForGeofence(Geofence geofence);

}
