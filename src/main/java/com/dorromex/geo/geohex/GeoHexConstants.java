/*
 * Intent action strings that tag GeoHex geofence broadcasts; the main and safety-fence actions
 * keep their pending intents distinct.
 */
package com.dorromex.geo.geohex;

public class GeoHexConstants {
	public static final String INTENT_GEOHEX_ACTION =
			"com.dorromex.geo.GEOHEX_ACTION";
	public static final String INTENT_GEOHEX_RESET_ACTION =
			"com.dorromex.geo.GEOHEX_RESET_ACTION";
	public static final String INTENT_GEOHEX_SAFETY_FENCE_ACTION =
			"com.dorromex.geo.GEOHEX_SAFETY_FENCE_ACTION";
}
