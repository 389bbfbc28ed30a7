/*
 * Wraps the GeoHex library lookup so any exception for a coordinate and level becomes null.
 */
package com.dorromex.geo.geohex;

import org.a.a.GeoHex;

public class GeoHexWrapper {


	GeoHex.Cell getZoneByLocation(double latitude, double longitude, int level) {
		GeoHex.Cell foundZone;
		try {
			foundZone = GeoHex.getZoneByLocation(latitude, longitude, level);
		} catch (Exception e) {
			foundZone = null;
		}

		return foundZone;
	}
}
