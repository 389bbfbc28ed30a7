package com.dorromex.tappoint.internal.auth.module;

/**
 * Interface representing a class that handles the entire process of registering a consumer with TapPoint.
 *
 */
public interface ConsumerRegistrationModule {
    /**
     * Registers an anonymous consumer with TapPoint.
     *
     * @param applicationName required to associate the registered consumer with an application
     * @param listener listener that will be called when consumer registration succeeds or fails
     */
    void registerAnonymousConsumer(String applicationName, ConsumerRegistrationListener listener);
}
