package com.dorromex.geo.geohex;

import android.location.Location;

import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.utility.Observable;

import java.util.Set;

/**
 * The strategy which handles the Geofences for the practice of GeoHex.
 */
public interface GeoHexFenceStrategy {

	/**
	 * Handles an update of Geofences for the various levels.
	 * @param levels The levels to monitor.
	 * @param lastLocation The location to monitor.
	 */
	void updateGeofences(Set<Integer> levels, Location lastLocation);

	/**
	 * Observers receive each new zone computed when geofences are updated with a known location.
	 */
	Observable<GeoHexZone> getGeoHexZoneObservable();
}
