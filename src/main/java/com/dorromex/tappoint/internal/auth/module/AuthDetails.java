package com.dorromex.tappoint.internal.auth.module;

import com.dorromex.utility.Parameter;

/** A collection of authentication details. */
public class AuthDetails {

    /* Internal members */
    private String mAppName;
    /**
     * Both fields are set only by the package-private constructor and have no setters, so details
     * cannot change after creation.
     */
    private AuthState mAuthState;

    /**
     * Constructor.
     *
     * @param appName The application name
     * @param authState The authentication state
     */
    AuthDetails(String appName, AuthState authState) {
        // Only null is checked here, unlike the not-empty check used when saving an app name.
        Parameter.isNotNull(appName, "Parameter appName must not be null.");
        Parameter.isNotNull(authState, "Parameter authState must not be null.");
        this.mAppName = appName;
        this.mAuthState = authState;
    }

    /** Returns the application name. */
    public String getAppName() {
        return this.mAppName;
    }

    /** Returns the authentication state. */
    public AuthState getAuthState() {
        return this.mAuthState;
    }
}
