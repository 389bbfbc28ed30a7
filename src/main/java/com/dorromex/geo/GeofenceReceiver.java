package com.dorromex.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.GeofencingEvent;
import com.dorromex.geo.geohex.GeoHexConstants;

/**
 * Receives the transitions of the GeoHex geofences (the zone fence and its safety fence, set by
 * ReportingGeoHexFenceStrategy) and hands them to the GeoHex manager, which reports safety fence
 * exits and moves the fences to the zone the device is now in.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!GeoHexConstants.INTENT_GEOHEX_ACTION.equals(action)
                && !GeoHexConstants.INTENT_GEOHEX_SAFETY_FENCE_ACTION.equals(action)) {
            return;
        }
        // The location that crossed the fence; without one the manager asks for the last known.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        Location location = event != null && !event.hasError() ? event.getTriggeringLocation() : null;
        getDependencyManager().getGeoHexManager(context.getApplicationContext()).handleGeoHexEvent(intent, location);
    }

    /**
     * Protected so a subclass can supply a different factory.
     */
    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }
}
