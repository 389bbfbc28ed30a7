package com.dorromex.tappoint.internal.geo.module;

/**
 * Interface class to define the control mechanisms for the Geofencing component.
 */
public interface GeoModule {

    /**
     * Initiates the request for the device to start monitoring geo location.
     */
    void startGeoMonitoring();
}
