/*
 * Snapshots location-update settings from a GeoConfig at construction and turns them into a Play
 * services LocationRequest. Tracking counts as enabled only when both location updates and geo
 * tracking are enabled in the config. equals and hashCode compare all five fields.
 */
package com.dorromex.geo.model.locationparams;

import com.google.android.gms.location.LocationRequest;
import com.dorromex.config.GeoConfig;
import com.dorromex.config.internal.LocationUpdatesPriority;

@SuppressWarnings("WeakerAccess")
public class LocationUpdatesParams {

    private int interval;
    private int fastestInterval;
    private LocationUpdatesPriority priority;
    private int radius;
    private boolean isTrackingEnabled;

    public LocationUpdatesParams(GeoConfig config) {
        this.interval = config.getLocationUpdatesInterval();
        this.fastestInterval = config.getLocationUpdatesFastestInterval();
        this.priority = config.getLocationUpdatesPriority();
        this.radius = config.getLocationUpdatesRadius();
        this.isTrackingEnabled = config.isLocationUpdatesEnabled() && config.isGeoTrackingEnabled();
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

    public boolean isTrackingEnabled() {
        return isTrackingEnabled;
    }

    /**
     * Config intervals are treated as seconds and multiplied by 1000 for the millisecond API, e.g.
     * 60 becomes 60000. The multiply is done in int, so values above 2147483 wrap before widening.
     * radius becomes the smallest displacement in metres. isTrackingEnabled is not part of the
     * request.
     */
    public LocationRequest toLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(interval * 1000)
                .setFastestInterval(fastestInterval * 1000)
                .setPriority(priority.getLocationRequestValue())
                .setSmallestDisplacement(radius);

        return locationRequest;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        LocationUpdatesParams that = (LocationUpdatesParams) object;

        // priority is compared by reference with ==.
        return interval == that.interval
                && fastestInterval == that.fastestInterval
                && radius == that.radius
                && isTrackingEnabled == that.isTrackingEnabled
                && priority == that.priority;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields equals compares, using multiplier 31, so equal objects hash
        // equally. priority must be non-null here or this throws.
        int result = interval;
        result = 31 * result + fastestInterval;
        result = 31 * result + priority.hashCode();
        result = 31 * result + radius;
        result = 31 * result + (isTrackingEnabled ? 1 : 0);

        return result;
    }
}
