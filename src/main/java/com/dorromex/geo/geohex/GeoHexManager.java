package com.dorromex.geo.geohex;

import android.content.Intent;
import android.location.Location;

/**
 * Callers add levels to monitor here and pass geofence broadcasts back here, so fences follow the
 * device.
 */
public interface GeoHexManager {

	/**
	 * Starts listening to developer defined {@link GeoHexZone} levels using Geofences.
	 *
	 * @param level The level to monitor.
	 */
	void startMonitoringForGeoHex(int level);

	/**
	 * Handles incoming {@link Geofence} broadcasts for a {@link GeoHexZone} level. Safety fence events
	 * are reported, then the Geofences for the level are updated using the given location.
	 *
	 * @param intent   The Intent caught by the BroadcastReceiver.
	 * @param location The last known location.
	 */
	void handleGeoHexEvent(Intent intent, Location location);
}
