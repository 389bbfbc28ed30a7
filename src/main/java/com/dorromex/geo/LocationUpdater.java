package com.dorromex.geo;

import com.google.android.gms.location.LocationRequest;
import com.dorromex.geo.model.GeoHexZone;

import java.util.Set;

/**
 * Controls location tracking. updateLocationGeohexes sets the zone IDs that tracking may stay
 * within.
 */
public interface LocationUpdater {

    void startTracking(LocationRequest locationRequest, GeoHexZone flaggedTile);

    void updateTrackingConfig(LocationRequest locationRequest);

    void updateLocationGeohexes(Set<String> geohexes);

    void suspendTracking();

    boolean isTracking();

}
