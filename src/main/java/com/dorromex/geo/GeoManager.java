package com.dorromex.geo;

/**
 * Single entry point for starting all geo monitoring.
 */
public interface GeoManager {

    void startGeoMonitoring();

}
