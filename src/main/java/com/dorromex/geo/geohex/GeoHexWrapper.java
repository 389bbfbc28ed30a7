package com.dorromex.geo.geohex;

import org.a.a.a_2;

public class GeoHexWrapper {


	a_2.c_2 getZoneByLocation(double latitude, double longitude, int level) {
		a_2.c_2 foundZone;
		try {
			// Any exception from the library becomes a null zone for callers.
			foundZone = a_2.a(latitude, longitude, level);
		} catch (Exception e) {
			foundZone = null;
		}

		return foundZone;
	}
}
