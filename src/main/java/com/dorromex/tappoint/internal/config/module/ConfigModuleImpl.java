package com.dorromex.tappoint.internal.config.module;

import com.dorromex.config.ConfigManager;

public class ConfigModuleImpl implements ConfigModule {

    private ConfigManager mConfigManager;

    // Package visible, instantiate using ConfigModuleFactory
    ConfigModuleImpl(final ConfigManager configManager) {
        mConfigManager = configManager;
    }

    // _________________________________________________________________________________________________
    // ConfigModule
    // -------------------------------------------------------------------------------------------------

    @Override
    public void storeSdkVersion(String sdkVersion) {
        mConfigManager.storeSdkVersion(sdkVersion);
    }

    @Override
    public void storeApiKey(String apiKey) {
        mConfigManager.storeApiKey(apiKey);
    }
}
