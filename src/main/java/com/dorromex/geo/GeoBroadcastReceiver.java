package com.dorromex.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorromex.geo.geohex.GeoHexManager;
import com.dorromex.geo.model.GeoHexZone;

/**
 * On boot, a location provider change or the GEOHEX_RESET_ACTION broadcast, restarts location
 * updates and GeoHex monitoring. A null intent or any other action does nothing.
 */
public class GeoBroadcastReceiver extends BroadcastReceiver {

    public GeoBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && isGeoHexAction(intent)) {
            startLocationUpdates(context);
            startMonitoringForGeoHexes(context);
        }
    }

    private boolean isGeoHexAction(Intent intent) {
        String action = intent.getAction();
        return Intent.ACTION_BOOT_COMPLETED.equals(action)
                || LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)
                || "com.dorromex.geo.GEOHEX_RESET_ACTION".equals(action);
    }

    private void startLocationUpdates(Context context) {
        DependencyFactory dependencyFactory = getDependencyManager();
        LocationUpdatesManager locationUpdatesManager = dependencyFactory.getLocationUpdatesManager(context);

        // The updates manager is created even when location services are off; only starting
        // updates depends on that setting.
        if(dependencyFactory.getHardwareUtil().isLocationServiceEnabled(context)) {
            locationUpdatesManager.startLocationUpdates();
        }
    }

    private void startMonitoringForGeoHexes(Context context) {
        DependencyFactory dependencyFactory = getDependencyManager();
        if(dependencyFactory.getHardwareUtil().isLocationServiceEnabled(context)) {
            GeoHexManager geoHexManager = dependencyFactory.getGeoHexManager(context);
            // Re-monitors every stored zone at its own level. When no zones are stored, nothing is
            // started.
            for (GeoHexZone geoHexZone : dependencyFactory.getGeoHexDao(context).loadGeoHexZones()) {
                geoHexManager.startMonitoringForGeoHex(geoHexZone.getLevel());
            }
        }
    }

    /**
     * Protected so a subclass can supply a different factory.
     */
    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }
}
