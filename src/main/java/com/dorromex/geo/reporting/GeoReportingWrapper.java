package com.dorromex.geo.reporting;

import android.location.Location;

import com.dorromex.geo.model.GeoHexZone;

/**
 * @hide
 */
public interface GeoReportingWrapper {
    /**
     * Reports the geo hex transition event to the analytics tracker.
     *
     * @param lastGeoHexZone    the tile zone left when transitioning.
     * @param currentGeoHexZone the tile zone entered when transitioning.
     * @param currentLocation   the new location covering.
     */
    void reportGeoHexTransitionEvent(GeoHexZone lastGeoHexZone, GeoHexZone currentGeoHexZone, Location currentLocation);

    /**
     * Reports the location changed event to the analytics tracker.
     *
     * @param location          the new location that has changed.
     * @param flaggedGeoHexZone the flagged tile zone.
     * @param currentGeoHexZone the tile zone entering after the change.
     */
    void reportLocationChangedEvent(Location location, GeoHexZone flaggedGeoHexZone, GeoHexZone currentGeoHexZone);

    /**
     * Reports a geo hex safety event to the analytics tracker.
     */
    void reportGeoHexSafetyEvent();

    /**
     * Reports a geo hex location failed event to the analytics tracker.
     */
    void reportGeoHexLocationFailedEvent();
}
