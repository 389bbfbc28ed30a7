package com.dorromex.config.model.dao;

import android.content.Context;

/**
 * DaoDependencyFactoryImpl
 * <p>
 * A factory that returns DAO related instances.
 * <p>
 */
public class DaoDependencyFactoryImpl implements DaoDependencyFactory {

    private ConfigDao mConfigDao;

    /**
     * Constructor for this {@link DaoDependencyFactoryImpl}
     */
    public DaoDependencyFactoryImpl() {
    }


    @Override
    public ConfigDao getConfigDao( final Context context ) {
        // Created on the first call only. The context passed on later calls is ignored.
        if( mConfigDao == null ) {
            mConfigDao = new ConfigDaoImpl( context );
        }

        return mConfigDao;
    }
}
