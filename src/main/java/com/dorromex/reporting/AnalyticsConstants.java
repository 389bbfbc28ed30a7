/*
 * Declares the string names of internal analytics events as constants in a nested holder class, so
 * code that records events and code that searches for them use the same values.
 */
package com.dorromex.reporting;

public class AnalyticsConstants {
    /**
     * Constants used for defining and searching for internal events.
     */
    public static class EventNames {
        /**
         * Each value is its constant's name in lower case, for example SYNC is sync, so an event
         * name string maps straight back to its constant.
         */
        public static final String USER_REGISTERED = "user_registered";
        public static final String APPLICATION_REGISTERED = "application_registered";
        /**
         * Some names come in paired states: beacon entered and left, location services on and off,
         * and dwell time in and out.
         */
        public static final String NETWORK_BEACON_ENTERED = "network_beacon_entered";
        public static final String NETWORK_BEACON_LEFT = "network_beacon_left";
        public static final String BEACON_RANGE_ENTERED = "beacon_range_entered";
        public static final String SYNC = "sync";
        public static final String LOCATION_PERMISSION_CHANGE = "location_permission_change";
        public static final String LOCATION_SERVICES_SWITCHED_ON = "location_services_switched_on";
        public static final String LOCATION_SERVICES_SWITCHED_OFF = "location_services_switched_off";
        public static final String NOTIFICATION_DISPLAYED = "notification_displayed";
        public static final String NOTIFICATION_CLICKED = "notification_clicked";
        public static final String GEO_HEX_SAFETY_FENCE = "geo_hex_safety_fence";
        public static final String GEO_HEX_TRANSITION = "geo_hex_transition";
        public static final String GEO_HEX_LOCATION_FAILED = "geo_hex_location_failed";
        public static final String TAPPOINT_USER_AD_FAILED_TO_OPEN_IN_VALID_FOR_TARGETING_TIME =
                "tappoint_user_ad_failed_to_open_in_valid_for_targeting_time";
        public static final String DWELL_TIME_IN = "dwell_time_in";
        public static final String DWELL_TIME_OUT = "dwell_time_out";
        public static final String DWELL_STARTED = "dwell_started";
    }
}
