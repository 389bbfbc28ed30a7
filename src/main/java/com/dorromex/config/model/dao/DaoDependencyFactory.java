package com.dorromex.config.model.dao;

import android.content.Context;

/**
 * DaoDependencyFactory
 * <p>
 * Details the creation methods for dependencies within the Dorromex DAO layer.
 * <p>
 */
public interface DaoDependencyFactory {

    /**
     * Retrieves an ConfigDao instance.
     *
     * @param context The context to use for creation.
     *
     * @return The ConfigDao instance.
     */
    ConfigDao getConfigDao( Context context );
}
