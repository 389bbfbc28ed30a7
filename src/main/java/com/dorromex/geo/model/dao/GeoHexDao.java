package com.dorromex.geo.model.dao;

import com.dorromex.geo.model.GeoHexZone;

import java.util.List;

/**
 * Keeps the last {@link GeoHexZone} entered at each GeoHex level.
 */
public interface GeoHexDao {

    // stores the zone as the current zone of its level
    void storeGeoHex(GeoHexZone geoHex);

    // every stored zone, in ascending level order
    List<GeoHexZone> loadGeoHexZones();

    // the stored zone of the level, or null if none is stored
    GeoHexZone loadGeoHexZoneForLevel(int level);
}
