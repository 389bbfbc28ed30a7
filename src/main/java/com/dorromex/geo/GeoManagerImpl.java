package com.dorromex.geo;

import android.content.Context;

import com.dorromex.ble.interfaces.BleConstraintHandler;
import com.dorromex.geo.geohex.GeoHexManager;
import com.dorromex.utility.Parameter;

public class GeoManagerImpl implements GeoManager {

    /**
     * Level monitored on start. LocationUpdaterImpl also looks up zones at level 8.
     */
    private static final int GEOHEX_TRACKING_LEVEL = 8;
    private final Context mContext;
    private GeoHexManager mGeoHexManager;
    private LocationUpdatesManager mLocationUpdatesManager;
    private BleConstraintHandler mBleConstraintHandler;

    public GeoManagerImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mContext = context;

        // Dependencies come from the shared factory, so every instance drives the same managers
        // and BLE handler.
        resolveDependencies();
    }

    @Override
    public void startGeoMonitoring() {
        // Starts GeoHex monitoring first, then location updates, then BLE scan constraining.
        mGeoHexManager.startMonitoringForGeoHex(GEOHEX_TRACKING_LEVEL);
        mLocationUpdatesManager.startLocationUpdates();
        mBleConstraintHandler.startScanConstraining();
    }

    private void resolveDependencies() {
        DependencyFactory dependencyManager = getDependencyManager();
        mGeoHexManager = dependencyManager.getGeoHexManager(mContext);
        mLocationUpdatesManager = dependencyManager.getLocationUpdatesManager(mContext);
        mBleConstraintHandler = dependencyManager.getBleConstraintHandler(mContext);
    }

    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }

}
