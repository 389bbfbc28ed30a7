package com.dorromex.analytics;

import java.util.LinkedHashMap;

/**
 * Context sent with every event of an {@link Analytics} instance, e.g. the device's location.
 */
public class AnalyticsContext extends LinkedHashMap<String, Object> {

    private static final String LOCATION_KEY = "location";

    /**
     * Replaces the location sent with the following events.
     */
    public synchronized AnalyticsContext putLocation(Location location) {
        put(LOCATION_KEY, location);
        return this;
    }

    /**
     * A geographic position, sent as an object with latitude, longitude and speed.
     */
    public static class Location extends LinkedHashMap<String, Object> {

        public Location putLatitude(double latitude) {
            put("latitude", latitude);
            return this;
        }

        public Location putLongitude(double longitude) {
            put("longitude", longitude);
            return this;
        }

        public Location putSpeed(double speed) {
            put("speed", speed);
            return this;
        }
    }
}
