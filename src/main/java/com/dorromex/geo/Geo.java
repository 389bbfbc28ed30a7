package com.dorromex.geo;

import android.content.Context;

import com.dorromex.utility.Parameter;

/**
 * Use this as your entrypoint into the geo monitoring of the SDK.
 */
public final class Geo {

    private static GeoManager sGeoManager;

    private Geo() {
        // Cannot be instantiated
    }

    /**
     * This is used to get the manager that starts geo monitoring. Only the first caller's context
     * is used; the manager keeps it for the life of the process.
     *
     * @param context the application context
     * @return the manager that should be used
     */
    public static synchronized GeoManager getGeoManager(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        if (sGeoManager == null) {
            sGeoManager = new GeoManagerImpl(context);
        }
        return sGeoManager;
    }
}
