package com.dorromex.geo.geofence;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingRequest;

import java.util.List;

/**
 * <p>
 *
 * The {@link GeofenceManager} acts an intermediary layer between adding geofences,
 * and bluntly adding them using the Google Location Services API. It connects
 * to the Google API client before passing on the queued requests.
 *
 * </p>
 *
 */
public interface GeofenceManager {

	/**
	 * Requests are queued and sent once the API client is connected.
	 */
	void monitorForGeofence(GeofencingRequest geofencingRequest, PendingIntent pendingIntent);

	/**
	 * Removals by request id are queued the same way.
	 */
	void stopMonitoringForGeofences(List<String> requestIds);

}
