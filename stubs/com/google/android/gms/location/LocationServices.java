// Stand-in for Google Play services' LocationServices (play-services-location). No Play services
// process runs here, so location is the device's own: FusedLocationApi and the
// FusedLocationProviderClient answer from android.location.LocationManager (FusedLocation), and
// GeofencingApi keeps geofences and fires their PendingIntents from the same locations
// (GeofenceMonitor). Under Robolectric a run sets locations through ShadowLocationManager.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();

    public static final GeofencingApi GeofencingApi = new GeofenceMonitor();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
