package com.dorromex.config;

import com.dorromex.config.internal.LocationUpdatesPriority;

import java.util.Set;

/**
 * Configuration specific to retrieving the Geo locations.
 */
public interface GeoConfigEditor {

    /**
     * To set if the geo tracking is enabled or not.
     *
     * @param bluetoothEnabled if it is enabled.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setGeoTrackingEnabled(boolean bluetoothEnabled);

    /**
     * To set if the location updates are enabled or not.
     *
     * @param locationUpdated if it is enabled.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setLocationUpdatesEnabled(boolean locationUpdated);

    /**
     * The duration that the location should be updated (if available).
     *
     * @param updateInterval the interval in milliseconds.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setLocationUpdatesInterval(int updateInterval);

    /**
     * The lowest duration that the location should be updated (if available).
     *
     * @param updateFastestInterval the interval in milliseconds.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setLocationUpdatesFastestInterval(int updateFastestInterval);

    /**
     * Sets the priority for the location updates. You can read the possibilities of the
     * LocationUpdatesPriority.
     *
     * @param locationUpdatesPriority the location priority.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setLocationUpdatesPriority(LocationUpdatesPriority locationUpdatesPriority);

    /**
     * The radius for the Updates, in meters. In other words, how far from the geo location it should
     * listen to the updates, in meters.
     *
     * @param radius in meter.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setLocationUpdatesRadius(int radius);

    /**
     * If the location listening should be limited to the listed relevant geohexes.
     *
     * @param relevantLocationUpdatesEnabled if enabled for relevant geohexes location updates.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setRelevantLocationUpdatesEnabled(boolean relevantLocationUpdatesEnabled);

    /**
     * The duration that the location should be updated (if available) when listening for relevant
     * geohexes.
     *
     * @param relevantLocationUpdatesInterval the interval in milliseconds.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setRelevantLocationUpdatesInterval(int relevantLocationUpdatesInterval);

    /**
     * The lowest duration that the location should be updated (if available) when listening for relevant
     * geohexes.
     *
     * @param relevantLocationUpdatesFastestInterval the interval in milliseconds.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setRelevantLocationUpdatesFastestInterval(int relevantLocationUpdatesFastestInterval);

    /**
     * Sets the priority for the location updates of relevant geohexes. You can read the possibilities of the
     * LocationUpdatesPriority.
     *
     * @param relevantLocationUpdatesPriority the location priority.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setRelevantLocationUpdatesPriority(LocationUpdatesPriority relevantLocationUpdatesPriority);

    /**
     * The radius for the Updates when listening for relevant geohexes, in meters. In other words, how far from the geo location
     * it should listen to the updates, in meters.
     *
     * @param relevantLocationUpdatesRadius in meter.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setRelevantLocationUpdatesRadius(int relevantLocationUpdatesRadius);

    /**
     * The duration location updates should continue to run. The duration applies only to listening
     * for relevant geohexes.
     *
     * @param timeout in milliseconds.
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setRelevantLocationUpdatesTimeout(int timeout);

    /**
     * The list of geohexes that will be used for location updates to update when the user is
     * inside, or out of, the geohex used separately.
     *
     * @param relevantLocationUpdatesGeohexes the geohexes that should be used
     * @return the editor that can be use to chain other methods.
     */
    GeoConfigEditor setRelevantLocationUpdatesGeohexes(
            Set<String> relevantLocationUpdatesGeohexes);

    /**
     * Applies the values set through the chained setters above. Setters alone do not reach the
     * saved config until this is called.
     */
    void commit();
}
