package com.dorromex.geo.geohex;

import android.location.Location;

import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.model.GeoHexZone;

/**
 * The interface for the {@link GeoHexCalculatorImpl}, which provides calculation methods for {@link GeoHexZone}s.
 */
public interface GeoHexCalculator {

	/**
	 * Calculates the {@link GeoHexZone} based on a certain location and level (resolution).
	 *
	 * @param location The location to calculate the {@link GeoHexZone} for.
	 * @param level    The resolution of the {@link GeoHexZone}.
	 * @return The {@link GeoHexZone} that was created from the given location.
	 */
	GeoHexZone getZoneForLocation(Location location, int level);

	/**
	 * Creates a {@link Geofence} on the zone location specified by {@code geoZone}, with a radius according
	 * to the level of {@code geoZone}.
	 *
	 * @param geoZone the GeoHexZone to create a Geofence for.
	 * @return the Geofence for {@code geoZone}.
	 */
	GeofencingRequest getGeofenceForZone(GeoHexZone geoZone);

	/**
	 * Creates the safety geofence on the same location as specified by {@code geoZone}.
	 *
	 * @param geoZone the GeoHexZone to create the safety fence for.
	 * @return the safety fence for {@code geoZone}
	 */
	GeofencingRequest getGeoSafetyFenceForZone(GeoHexZone geoZone);

	/**
	 * Determines whether the two {@link GeoHexZone}s are adjacent or not. All zones around the center
	 * zone are considered adjacent.
	 *
	 * @param firstZone  The first provided {@link GeoHexZone}.
	 * @param secondZone The second provided {@link GeoHexZone}
	 * @return Boolean whether they are adjacent or not.
	 */
	boolean areAdjacent(GeoHexZone firstZone, GeoHexZone secondZone);
}
