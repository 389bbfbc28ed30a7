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
        // Nothing to store: the SDK version is the code's own (SDKConfig.getSdkVersion) and the
        // config has no setter for it.
    }

    @Override
    public void storeApiKey(String apiKey) {
        // The API key is the application name, as SharedPrefsMigrator migrates the legacy api_key.
        mConfigManager.getRegistrationConfigEditor().setApplicationName(apiKey).commit();
    }
}
