/*
 * Lazily creates one GeoHexDaoImpl on the first call and returns that same instance afterwards.
 * Later context arguments are only null-checked, not used.
 */
package com.dorromex.geo.model.dao;

import android.content.Context;

import com.dorromex.utility.Parameter;

@SuppressWarnings("WeakerAccess")
public class DaoDependencyFactoryImpl implements DaoDependencyFactory {

    private GeoHexDao mGeoHexDao;

    @Override
    public GeoHexDao getGeoHexDao(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        if (mGeoHexDao == null) {
            mGeoHexDao = new GeoHexDaoImpl(context);
        }

        return mGeoHexDao;
    }
}
