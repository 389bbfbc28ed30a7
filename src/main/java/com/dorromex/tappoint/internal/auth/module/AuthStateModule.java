package com.dorromex.tappoint.internal.auth.module;

/**
 * Interface for a class that manages the application's
 * authentication state for TapPoint.
 *
 */
public interface AuthStateModule {
    /**
     * Returns details about the authentication state of this app with TapPoint
     * where one of the properties is based on a comparison with the passed
     * {@code applicationName}.
     *
     * <p>NOTE: This is potentially a long running task and should be executed asynchronously.</p>
     *
     * @param applicationName app name
     * @param listener listener
     */
    void getAuthState(String applicationName, AuthStateListener listener);

    /**
     * Returns details about the authentication state of this app with TapPoint.
     *
     * <p>NOTE: This is potentially a long running task and should be executed asynchronously.</p>
     *
     * @param listener listener
     */
    void getAuthState(AuthStateListener listener);
}
