package com.dorromex.geo.geohex;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.geofence.GeofenceFactory;
import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.utility.Parameter;
import com.dorromex.utility.TimeHelper;

import org.a.a.GeoHex;

/**
 * This class provides functionality with respect to the GeoHex library
 * as well as {@link Geofence}s. It encapsulates the coordinate calculations
 * for longitude and latitude.
 * <p>
 * In this implementation, the geofence radius is bound to the level.
 * </p>
 */
public class GeoHexCalculatorImpl implements GeoHexCalculator {

	/**
	 * Both bounds are inclusive; getZoneForLocation returns null outside 0 to 15.
	 */
	public static final int MAX_SUPPORTED_LEVEL = 15;
	public static final int MIN_SUPPORTED_LEVEL = 0;
	/**
	 * Appended to the level to form the safety fence identifier. For example, level 8 gives
	 * "8-prx-s", which differs from the main fence identifier "8".
	 */
	private static final String GEO_HEX_SAFETY_FENCE_IDENTIFIER_SUFFIX = "-prx-s";

	private final TimeHelper mTimeHelper;
	private GeoHexWrapper mGeoHexWrapper;
	private GeofenceFactory mGeoFenceFactory;

	/**
	 * Creates a new GeoHexCalculatorImpl by providing a {@link GeoHexWrapper} with the actual
	 * implementation of geo hex transforming in the GeoHex library as well as
	 * a {@link GeofenceFactory} with an implementation for {@link Geofence} creation.
	 *
	 * @param geoHexWrapper  The {@link GeoHexWrapper} that administrates the GeoHex library
	 * @param geoFenceFactory The {@link GeofenceFactory} that administrates {@link Geofence}s
	 * @param timeHelper The {@link TimeHelper} providing the current time stamp
	 */
	public GeoHexCalculatorImpl(GeoHexWrapper geoHexWrapper, GeofenceFactory geoFenceFactory,
	                            TimeHelper timeHelper) {
		Parameter.isNotNull(geoHexWrapper, "Parameter geoHexWrapper must not be null.");
		Parameter.isNotNull(geoFenceFactory, "Parameter geoFenceFactory must not be null.");
		mGeoHexWrapper = geoHexWrapper;
		mGeoFenceFactory = geoFenceFactory;
		// timeHelper is not checked here, but getZoneForLocation dereferences it, so it must be
		// non-null.
		mTimeHelper = timeHelper;
	}

	/**
	 * Creates a new GeoHexZone for {@code location} at {@code level}.
	 *
	 * @param location the location to use for the GeoHexZone.
	 * @param level the resolution level to use for the GeoHexZone.
	 * @return {@link GeoHexZone} containing the entered zone represented by location and level. Returns null,
	 *          if level is not within MIN_SUPPORTED_LEVEL and MAX_SUPPORTED_LEVEL.
	 */
	@Override
	public GeoHexZone getZoneForLocation(Location location, int level) {
		if (location == null
				|| level < MIN_SUPPORTED_LEVEL
				|| level > MAX_SUPPORTED_LEVEL) {
			return null;
		}

		double lat = location.getLatitude();
		double lon = location.getLongitude();

		// The wrapper turns any library exception into null, so a failed calculation yields no
		// zone.
		GeoHex.Cell zone = mGeoHexWrapper.getZoneByLocation(lat, lon, level);
		if (zone == null) {
			return null;
		}

		GeoHexZone geoHex = new GeoHexZone(zone, mTimeHelper.getCurrentTimeStampInMillis(), location);
		return geoHex;
	}


	/**
	 * Creates a geofence around the center of a GeoHex fence with a radius derived from the
	 * according level of the GeoHex fence.
	 *
	 * @param geoHexZone The GeoHex fence object to use. In particular, the level and the zone
	 *                   center is used.
	 * @return The created Geofence around the center of the given GeoHex fence or null if
	 * a level was passed that is not available for geo hex zones.
	 */
	@Override
	public GeofencingRequest getGeofenceForZone(GeoHexZone geoHexZone) {
		if (geoHexZone == null) {
			return null;
		}
		// Only levels 5 and 8 have a radius, so other levels accepted by getZoneForLocation get no
		// main fence.
		GeoHexRadius level = GeoHexRadius.getGeoHexRadius(geoHexZone.getLevel());
		if (level == GeoHexRadius.UNKNOWN) {
			return null;
		}
		// The level alone is passed as the identifier, so each level has a single main fence
		// identifier.
		Geofence geofence = mGeoFenceFactory.createGeofenceForGeoHex(geoHexZone.getZoneLocation(), level,
				String.valueOf(geoHexZone.getLevel()));
		GeofencingRequest geofenceRequest = mGeoFenceFactory.createGeofenceRequestForGeofence(geofence);
		return geofenceRequest;
	}

	/**
	 * Calculates {@link Geofence} for Safety Fence, an additional geofence on each GeoHexZone.
	 *
	 * @param geoHexZone contains center location and level to use for the Safety Fence.
	 * @return A new geofence on the center of {@code geoHexZone}.
	 */
	@Override
	public GeofencingRequest getGeoSafetyFenceForZone(GeoHexZone geoHexZone) {
		GeofencingRequest geofenceRequest;
		if (geoHexZone != null) {
			// The safety fence always uses the fixed SAFETY_FENCE radius, so unlike the main fence
			// it is built for any level.
			Geofence geofence = mGeoFenceFactory.createGeofenceForGeoHex(geoHexZone.getZoneLocation(), GeoHexRadius.SAFETY_FENCE,
					geoHexZone.getLevel() + GEO_HEX_SAFETY_FENCE_IDENTIFIER_SUFFIX);
			geofenceRequest = mGeoFenceFactory.createGeofenceRequestForGeofence(geofence);
		} else {
			return null;
		}

		return geofenceRequest;
	}

	/**
	 * Determines whether two {@link GeoHexZone}s are adjacent or not. All surrounding zones of
	 * a center zone are considered adjacent one for another.
	 *
	 * @param first The first {@link GeoHexZone}.
	 * @param second The second {@link GeoHexZone}.
	 * @return true if adjacent else false.
	 */
	@Override
	public boolean areAdjacent(GeoHexZone first, GeoHexZone second) {
		boolean areAdjacent = false;
		// Null zones, a first zone without an id, and two zones with the same id are never
		// adjacent. A zone is not its own neighbour.
		if (first == null || second == null || first.getZoneId() == null || first.getZoneId().equals(second.getZoneId())) {
			return areAdjacent;
		}
		long firstXCoordinate = first.getXCoordinate();
		long firstYCoordinate = first.getYCoordinate();
		long secondXCoordinate = second.getXCoordinate();
		long secondYCoordinate = second.getYCoordinate();

		// Six neighbours, and the relation is symmetric. For first (5,5), second may be (4,4),
		// (4,5), (6,6), (6,5), (5,4) or (5,6). The diagonals (4,6) and (6,4) are not adjacent.
		if ((firstXCoordinate == (secondXCoordinate + 1) && firstYCoordinate == (secondYCoordinate + 1))
				|| (firstXCoordinate == (secondXCoordinate + 1) && firstYCoordinate == secondYCoordinate)
				|| (firstXCoordinate == (secondXCoordinate - 1) && firstYCoordinate == (secondYCoordinate - 1))
				|| (firstXCoordinate == (secondXCoordinate - 1) && firstYCoordinate == (secondYCoordinate))
				|| (firstXCoordinate == (secondXCoordinate) && firstYCoordinate == (secondYCoordinate + 1))
				|| (firstXCoordinate == (secondXCoordinate) && firstYCoordinate == (secondYCoordinate - 1))) {
			areAdjacent = true;
		}

		return areAdjacent;
	}
}
