/*
 * Holds an app name and an AuthState. Both are checked with Parameter.isNotNull before being
 * stored, and there are no setters.
 */
package com.dorromex.config;

import com.dorromex.tappoint.internal.auth.module.AuthState;
import com.dorromex.utility.Parameter;

public class AuthDetails {
    private String mAppName;
    private AuthState mAuthState;

    public AuthDetails(String appName, AuthState authState) {
        Parameter.isNotNull(appName, "Parameter appName must not be null.");
        Parameter.isNotNull(authState, "Parameter authState must not be null.");

        mAppName = appName;
        mAuthState = authState;
    }

    public String getAppName() {
        return mAppName;
    }

    public AuthState getAuthState() {
        return mAuthState;
    }
}
