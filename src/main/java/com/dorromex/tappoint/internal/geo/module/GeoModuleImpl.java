package com.dorromex.tappoint.internal.geo.module;

import com.dorromex.geo.GeoManager;
import com.dorromex.utility.Parameter;

/**
 * Class to implement the control methods of the geo module.
 */
public class GeoModuleImpl implements GeoModule {

    /**
     * Set once in the constructor after the null check. The module only forwards calls to it.
     */
    private final GeoManager mGeoManager;

    /**
     * Constructs an instance of the GeoModuleImpl.
     *
     * @param geoManager A valid {@link GeoManager} instance.
     */
    GeoModuleImpl(GeoManager geoManager) {
        Parameter.isNotNull(geoManager, "Parameter geoManager must not be null.");

        mGeoManager = geoManager;
    }

    /** {@inheritDoc} */
    @Override
    public void startGeoMonitoring() {
        mGeoManager.startGeoMonitoring();
    }
}
