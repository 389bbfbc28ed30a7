package com.dorromex.tappoint.internal.component;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.utility.Parameter;

/**
 * Class responsible for providing access to the different component modules provided by developers.
 */
public class ComponentModuleFactory {

    /**
     * Returns an instance of the initialiser.
     *
     * @param applicationContext the application context
     * @return Initialiser the initialiser component
     */
    public Initialiser getInitialiser(Context applicationContext) {
        Parameter.isNotNull(applicationContext, "Parameter applicationContext must not be null.");
        // Every initialiser returned here shares the one ComponentProviderImpl, and so the same
        // cached components.
        final ComponentProviderImpl componentProvider = ComponentProviderImpl.getInstance();

        return new InitialiserImpl(componentProvider, Config.getConfigManager(applicationContext));
    }
}
