package com.dorromex.reporting.util;

import android.location.Location;

import com.dorromex.analytics.AnalyticsContext;

/**
 * Turns a platform location into the location object the analytics client sends.
 */
public class LocationConverter {

    /**
     * @param location the device location, must not be null.
     * @return its latitude, longitude and speed (in m/s, 0 when the fix has none).
     */
    public AnalyticsContext.Location convert(final Location location) {
        return new AnalyticsContext.Location()
                .putLatitude(location.getLatitude())
                .putLongitude(location.getLongitude())
                .putSpeed(location.hasSpeed() ? location.getSpeed() : 0);
    }
}
