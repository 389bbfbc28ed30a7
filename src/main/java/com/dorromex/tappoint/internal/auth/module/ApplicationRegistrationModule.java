package com.dorromex.tappoint.internal.auth.module;

/**
 * Interface representing a class that handles the entire process of registering an application with TapPoint.
 *
 */
public interface ApplicationRegistrationModule {
    /**
     * Registers the application with TapPoint.
     *
     * @param applicationName name of the app to register
     * @param registrationListener listener that will receive callbacks when registration succeeds or fails.
     */
    void registerApplication(String applicationName, ApplicationRegistrationListener registrationListener);
}
