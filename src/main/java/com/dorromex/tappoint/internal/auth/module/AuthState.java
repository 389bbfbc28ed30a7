package com.dorromex.tappoint.internal.auth.module;

/**
 * Enum of possible states for authentication.
 *
 */
public enum AuthState {
    /**
     * The application is authenticated.
     */
    AUTHENTICATED,
    /**
     * The application is not authenticated.
     */
    NOT_AUTHENTICATED,
    /**
     * The application is authenticated but the app name does not match
     * the name that is currently authenticated.
     */
    AUTHENTICATED_WITH_DIFFERENT_APP_NAME
}
