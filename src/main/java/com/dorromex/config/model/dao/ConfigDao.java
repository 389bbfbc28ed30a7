package com.dorromex.config.model.dao;

import com.dorromex.config.model.TapPointConfig;

/**
 * ConfigDao
 * <p>
 * Defines an interface for persisting configuration details.
 * <p>
 */
public interface ConfigDao {

    /**
     * Saves the provided config
     *
     * @param config The {@link TapPointConfig} to save.
     */
    void save( TapPointConfig config );

    /**
     * Loads the SDK config
     *
     * @return The saved {@link TapPointConfig}
     */
    TapPointConfig load();
}
