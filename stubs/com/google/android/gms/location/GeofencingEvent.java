// Stand-in for Google Play services' GeofencingEvent (play-services-location): reads back what
// GeofenceMonitor puts into the PendingIntent it fires when the device crosses a geofence: the
// transition (ENTER or EXIT) and the location that triggered it.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "gms.stand-in.geofence.TRANSITION";
    static final String EXTRA_LOCATION = "gms.stand-in.geofence.LOCATION";

    private final Location mLocation;

    private GeofencingEvent(Location location) {
        mLocation = location;
    }

    /** Writes one transition into the intent that is fired. */
    static void putInto(Intent intent, int transition, Location location) {
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putExtra(EXTRA_LOCATION, location);
    }

    /** The event carried by the intent, or null when the intent is not a geofence transition. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        return new GeofencingEvent((Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /** Transitions are only fired once worked out, so an event carries no error. */
    public boolean hasError() {
        return false;
    }

    public Location getTriggeringLocation() {
        return mLocation;
    }
}
