package com.dorromex.config;

import android.content.Context;

import com.dorromex.config.internal.DependencyFactory;
import com.dorromex.utility.Parameter;

/**
 * Use this as your entrypoint into the configuration of the SDK.
 */
public final class Config {

    private Config() {
        // Cannot be instantiated
    }

    /**
     * This is used to get a manager for the configuration of the SDK.
     *
     * @param context the application context
     * @return the manager that should be used
     */
    public static synchronized ConfigManager getConfigManager(Context context) {
        // Synchronized, so concurrent callers take turns reaching the shared factory instance.
        Parameter.isNotNull(context, "Parameter context must not be null.");
        return DependencyFactory.getInstance().getConfigManager(context);
    }

}
