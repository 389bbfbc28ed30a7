/*
 * Builds location-typed analytics events for geo hex tile transitions, granular location updates,
 * safety-fence signals and location failures, sends each through the tracker, and then writes a
 * detailed log line. Every report obtains a fresh builder from getAnalyticsEventBuilder, sets the
 * name and type, and adds optional properties only for inputs that are present. The stored context
 * is passed to the tracker on every send. Only transition events also hand the current location to
 * the tracker, and only location-changed reports use the location converter.
 */
package com.dorromex.geo.reporting;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.dorromex.analytics.AnalyticsContext;
import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.EventType;
import com.dorromex.reporting.util.LocationConverter;
import com.dorromex.utility.Parameter;

/**
 * @hide
 */
public class GeoReportingWrapperImpl implements GeoReportingWrapper {

    /**
     * Event names sent as the event's name; the safety and failure names double as their log
     * messages.
     */
    private static final String GEO_HEX_EVENT_TRANSITION_EVENT = "GeoHex Transition";
    private static final String GEO_HEX_SAFETY_FENCE_EVENT = "GeoHex Safety Fence";
    private static final String GEO_HEX_LOCATION_FAILED_EVENT = "GeoHex Location Failed";
    private static final String LOCATION_UPDATE_EVENT = "Granular Location Update";

    /**
     * Property keys for transition events; the last_tile and current_tile keys also serve as
     * labels in the log lines.
     */
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE = "last_tile";
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE_X = "last_tile_x";
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE_Y = "last_tile_y";
    private static final String GEO_HEX_EVENT_PROPERTY_CURRENT_TILE = "current_tile";
    private static final String GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_X = "current_tile_x";
    private static final String GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_Y = "current_tile_y";
    private static final String GEO_HEX_EVENT_PROPERTY_SECONDS_DWELLED = "seconds_in_last_tile";
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE_LATITUDE = "last_tile_latitude";
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE_LONGITUDE = "last_tile_longitude";

    private static final String LOCATION_UPDATE_EVENT_PROPERTY_LOCATION = "location";
    private static final String LOCATION_UPDATE_EVENT_CURRENT_TILE = "current_tile";
    private static final String LOCATION_UPDATE_EVENT_FLAGGED_TILE = "flagged_tile";

    private final Context mContext;
    private final AnalyticsTracker mTracker;
    private final LocationConverter mLocationConverter;

    /**
     * The default constructor for initialising the geo reporting wrapper.
     *
     * @param context           the application context.
     * @param tracker           the analytics tracker.
     * @param locationConverter the location converter for converting a native location to an analytics location
     */
    public GeoReportingWrapperImpl(final Context context, final AnalyticsTracker tracker,
                                   LocationConverter locationConverter) {
        Parameter.isNotNull(context, "Parameter context must not be null");
        Parameter.isNotNull(tracker, "Parameter tracker must not be null");
        mContext = context;
        mTracker = tracker;
        mLocationConverter = locationConverter;
    }

    @Override
    public void reportGeoHexTransitionEvent(final GeoHexZone lastGeoHexZone, final GeoHexZone currentGeoHexZone,
                                            final Location currentLocation) {
        // A new builder per call keeps properties from one event out of the next.
        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(GEO_HEX_EVENT_TRANSITION_EVENT);
        builder.setType(EventType.LOCATION);
        // Each zone adds its id, x and y only when the zone and its id are non-null, so a first
        // transition with no previous zone carries current-tile properties only.
        addTilePropertiesToEvent(builder, lastGeoHexZone, GEO_HEX_EVENT_PROPERTY_LAST_TILE,
                GEO_HEX_EVENT_PROPERTY_LAST_TILE_X, GEO_HEX_EVENT_PROPERTY_LAST_TILE_Y);
        addTilePropertiesToEvent(builder, currentGeoHexZone, GEO_HEX_EVENT_PROPERTY_CURRENT_TILE,
                GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_X, GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_Y);
        // Dwell time is the gap between the two zones' entry times, divided by 1000 in long
        // arithmetic and then cast to int. For example, entries at 10,000 ms and 75,500 ms give
        // 65,500 / 1000 = 65 seconds. The value is 0 when either zone is null.
        builder.setProperty(GEO_HEX_EVENT_PROPERTY_SECONDS_DWELLED, (lastGeoHexZone != null && currentGeoHexZone != null)
                ? (int) ((currentGeoHexZone.getTimeZoneEntered() - lastGeoHexZone.getTimeZoneEntered()) / DateUtils.SECOND_IN_MILLIS) : 0);

        // The previous tile's origin coordinates are added only when that zone has an origin
        // location.
        if (lastGeoHexZone != null && lastGeoHexZone.getOriginLocation() != null) {
            Location location = lastGeoHexZone.getOriginLocation();
            builder.setProperty(GEO_HEX_EVENT_PROPERTY_LAST_TILE_LATITUDE, location.getLatitude());
            builder.setProperty(GEO_HEX_EVENT_PROPERTY_LAST_TILE_LONGITUDE, location.getLongitude());
        }
        // This is the only send that passes a location alongside the event.
        mTracker.send(mContext, builder.build(), currentLocation);
        // Missing zones print as "null", giving for example "GHT event: current_tile-<id>
        // last_tile-null".
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("GHT event: ").append(GEO_HEX_EVENT_PROPERTY_CURRENT_TILE).append("-");
        logMessage.append(currentGeoHexZone != null ? currentGeoHexZone.getZoneId() : "null");
        logMessage.append(" ").append(GEO_HEX_EVENT_PROPERTY_LAST_TILE).append("-");
        logMessage.append(lastGeoHexZone != null ? lastGeoHexZone.getZoneId() : "null");
        Logger.logDetailed(logMessage.toString());
    }

    @Override
    public void reportLocationChangedEvent(final Location location, final GeoHexZone flaggedGeoHexZone,
                                           final GeoHexZone currentGeoHexZone) {
        // A null location skips the whole report, so nothing is sent or logged, even when zones
        // are given.
        if (location != null) {
            // The platform Location is converted before sending and is stored under the "location"
            // key.
            AnalyticsContext.Location analyticsLocation = mLocationConverter.convert(location);
            AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
            builder.setName(LOCATION_UPDATE_EVENT);
            builder.setType(EventType.LOCATION);
            builder.setProperty(LOCATION_UPDATE_EVENT_PROPERTY_LOCATION, analyticsLocation);
            // Unlike addTilePropertiesToEvent, only the zone is null-checked here; its id is set
            // as it is.
            if (flaggedGeoHexZone != null) {
                builder.setProperty(LOCATION_UPDATE_EVENT_FLAGGED_TILE, flaggedGeoHexZone.getZoneId());
            }
            if (currentGeoHexZone != null) {
                builder.setProperty(LOCATION_UPDATE_EVENT_CURRENT_TILE, currentGeoHexZone.getZoneId());
            }
            mTracker.send(mContext, builder.build());
            // The log labels reuse the current_tile and flagged_tile keys, with "null" for absent
            // zones.
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("GLU event: ").append(GEO_HEX_EVENT_PROPERTY_CURRENT_TILE).append("-");
            logMessage.append(currentGeoHexZone != null ? currentGeoHexZone.getZoneId() : "null");
            logMessage.append(" ").append(LOCATION_UPDATE_EVENT_FLAGGED_TILE).append("-");
            logMessage.append(flaggedGeoHexZone != null ? flaggedGeoHexZone.getZoneId() : "null");
            Logger.logDetailed(logMessage.toString());
        }
    }

    @Override
    public void reportGeoHexSafetyEvent() {
        // Safety and failure events carry only a name and type, and they are logged after sending.
        reportStandardEvent(GEO_HEX_SAFETY_FENCE_EVENT);
        Logger.logDetailed(GEO_HEX_SAFETY_FENCE_EVENT);
    }

    @Override
    public void reportGeoHexLocationFailedEvent() {
        reportStandardEvent(GEO_HEX_LOCATION_FAILED_EVENT);
        Logger.logDetailed(GEO_HEX_LOCATION_FAILED_EVENT);
    }

    /**
     * Shared by the two property-less reports: name, location type, send without a location.
     */
    private void reportStandardEvent(String eventName) {
        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(eventName);
        builder.setType(EventType.LOCATION);
        mTracker.send(mContext, builder.build());
    }

    /**
     * The three properties are added together or not at all, with the caller choosing the key set
     * (last or current).
     */
    private void addTilePropertiesToEvent(AnalyticsEvent.AnalyticsEventBuilder builder, final GeoHexZone zone,
                                          String tilePropertyKey, String xPropertyKey, String yPropertyKey) {
        if (zone != null && zone.getZoneId() != null) {
            builder.setProperty(tilePropertyKey, zone.getZoneId());
            builder.setProperty(xPropertyKey, zone.getXCoordinate());
            builder.setProperty(yPropertyKey, zone.getYCoordinate());
        }
    }

    /**
     * Every report method obtains its builder here, so an override changes the builder used by all
     * four events.
     */
    protected AnalyticsEvent.AnalyticsEventBuilder getAnalyticsEventBuilder(Context context) {
        return new AnalyticsEvent.AnalyticsEventBuilder(context);
    }

}
