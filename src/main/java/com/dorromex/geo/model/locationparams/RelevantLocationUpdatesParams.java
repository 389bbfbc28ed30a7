/*
 * Snapshots the settings for relevant-location updates from a GeoConfig, including a timeout and a
 * set of geohex strings, and builds a time-limited LocationRequest from them. Tracking is enabled
 * only when both relevant-location updates and geo tracking are enabled in the config. The geohex
 * set is only held and returned; it plays no part in the request, equals or hashCode.
 */
package com.dorromex.geo.model.locationparams;

import com.google.android.gms.location.LocationRequest;
import com.dorromex.config.GeoConfig;
import com.dorromex.config.internal.LocationUpdatesPriority;

import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class RelevantLocationUpdatesParams {

    private int interval;
    private int fastestInterval;
    private LocationUpdatesPriority priority;
    private int radius;
    private int timeout;
    private boolean isTrackingEnabled;
    /**
     * Stored as the config returns it; no copy is made here.
     */
    private Set<String> locationGeohexes;

    public RelevantLocationUpdatesParams(GeoConfig config) {
        this.interval = config.getRelevantLocationUpdatesInterval();
        this.fastestInterval = config.getRelevantLocationUpdatesFastestInterval();
        this.priority = config.getRelevantLocationUpdatesPriority();
        this.radius = config.getRelevantLocationUpdatesRadius();
        this.timeout = config.getRelevantLocationUpdatesTimeout();
        this.isTrackingEnabled = config.isRelevantLocationUpdatesEnabled() && config.isGeoTrackingEnabled();
        this.locationGeohexes = config.getRelevantLocationUpdatesGeohexes();
    }

    public int getInterval() {
        return interval;
    }

    public int getFastestInterval() {
        return fastestInterval;
    }

    public LocationUpdatesPriority getPriority() {
        return priority;
    }

    public int getRadius() {
        return radius;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isTrackingEnabled() {
        return isTrackingEnabled;
    }

    public Set<String> getLocationGeohexes() {
        return locationGeohexes;
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as the plain location params, and applies
     * it to timeout as well. A timeout of 300 gives an expiration duration of 300000 ms, after
     * which the request delivers no more updates. Each product is computed in int, so values above
     * 2147483 wrap.
     */
    public LocationRequest toLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(interval * 1000)
                .setFastestInterval(fastestInterval * 1000)
                .setPriority(priority.getLocationRequestValue())
                .setSmallestDisplacement(radius)
                .setExpirationDuration(timeout * 1000);

        return locationRequest;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        RelevantLocationUpdatesParams that = (RelevantLocationUpdatesParams) object;

        // locationGeohexes is left out, so two snapshots that differ only in their geohex set are
        // equal. priority is compared by reference.
        return interval == that.interval
                && fastestInterval == that.fastestInterval
                && radius == that.radius
                && timeout == that.timeout
                && isTrackingEnabled == that.isTrackingEnabled
                && priority == that.priority;

    }

    @Override
    public int hashCode() {
        // Hashes the same six fields equals compares, keeping equal objects' hashes equal.
        // priority must be non-null here or this throws.
        int result = interval;
        result = 31 * result + fastestInterval;
        result = 31 * result + priority.hashCode();
        result = 31 * result + radius;
        result = 31 * result + timeout;
        result = 31 * result + (isTrackingEnabled ? 1 : 0);

        return result;
    }
}
