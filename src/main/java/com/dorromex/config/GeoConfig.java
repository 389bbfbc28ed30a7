/*
 * Read side of the location settings, in two groups. General updates have an interval, fastest
 * interval, priority and radius. Relevant-geohex updates have the same four plus a timeout and a
 * geohex set; the editor documents milliseconds and meters.
 */
package com.dorromex.config;

import com.dorromex.config.internal.LocationUpdatesPriority;

import java.util.Set;

public interface GeoConfig {

    boolean isGeoTrackingEnabled();

    boolean isLocationUpdatesEnabled();

    int getLocationUpdatesInterval();

    int getLocationUpdatesFastestInterval();

    LocationUpdatesPriority getLocationUpdatesPriority();

    int getLocationUpdatesRadius();

    boolean isRelevantLocationUpdatesEnabled();

    int getRelevantLocationUpdatesInterval();

    int getRelevantLocationUpdatesFastestInterval();

    LocationUpdatesPriority getRelevantLocationUpdatesPriority();

    int getRelevantLocationUpdatesRadius();

    int getRelevantLocationUpdatesTimeout();

    Set<String> getRelevantLocationUpdatesGeohexes();

}
