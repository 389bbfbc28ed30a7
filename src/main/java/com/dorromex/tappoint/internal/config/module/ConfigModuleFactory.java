/*
 * Builds a ConfigModule backed by the ConfigManager that Config supplies for the context given at
 * construction.
 */
package com.dorromex.tappoint.internal.config.module;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.utility.Parameter;

public class ConfigModuleFactory {

    private Context mContext;

    public ConfigModuleFactory(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mContext = context;
    }

    public ConfigModule getConfigModule() {

        // Each call makes a new ConfigModuleImpl around whatever manager Config returns for the
        // stored context.
        final ConfigManager configManager = Config.getConfigManager(mContext);
        final ConfigModuleImpl configModule = new ConfigModuleImpl(configManager);
        return configModule;
    }
}
