package com.dorromex.config;

/**
 * Groups all the different types of configuration together.
 *
 * @see com.dorromex.config.BLEConfig
 * @see com.dorromex.config.GeoConfig
 * @see com.dorromex.config.SDKConfig
 * @see com.dorromex.config.SyncConfig
 */
public interface TappointConfig extends BLEConfig, GeoConfig, RegistrationConfig, ReportingConfig, SDKConfig,
        SyncConfig {
}
