package com.dorromex.tappoint.internal.geo.module;

import android.content.Context;

import com.dorromex.geo.Geo;
import com.dorromex.utility.Parameter;

/**
 * Factory class used to provide instances of the geo module.
 */
public class GeoModuleFactory {

    private Context mContext;

    /**
     * Constructs an instance of the factory.
     *
     * @param context The current application context.
     */
    public GeoModuleFactory(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        mContext = context;
    }

    /**
     * Provides an instance of the geo module.
     *
     * @return Instance of the geo module.
     */
    public GeoModule getGeoModule() {
        // Each call wraps the manager that Geo returns for the stored context in a new module. No
        // module is cached here.
        return new GeoModuleImpl(Geo.getGeoManager(mContext));
    }
}
