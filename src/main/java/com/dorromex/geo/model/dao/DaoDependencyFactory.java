/*
 * Supplies the GeoHexDao used to read and write stored zones.
 */
package com.dorromex.geo.model.dao;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public interface DaoDependencyFactory {
    GeoHexDao getGeoHexDao(Context context);
}
