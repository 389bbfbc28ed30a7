package com.dorromex.geo.geohex;

/**
 * This enum provides the GeoHex fence radius for each supported level.
 */
public enum GeoHexRadius {

	/**
	 * Only levels 5 and 8 map to a fence radius; any other level maps to UNKNOWN. LEVEL_8 is 140.
	 */
	SAFETY_FENCE(500), UNKNOWN(0), LEVEL_5(3711), LEVEL_8(70 * 2);

	private int mRadius;

	GeoHexRadius(int radius) {
		mRadius = radius;
	}

	public int getRadius() {
		return mRadius;
	}

	protected static GeoHexRadius getGeoHexRadius(int level) {
		switch (level) {
			case 5:
				return LEVEL_5;
			case 8:
				return LEVEL_8;
		}
		return UNKNOWN;
	}
}
