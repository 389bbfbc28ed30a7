package com.dorromex.tappoint.internal.auth.module;

import com.dorromex.config.AuthDetails;
import com.dorromex.config.ConfigManager;
import com.dorromex.utility.Parameter;

/**
 * Derives AuthDetails from the stored registration config and the config manager's authenticated
 * flag.
 */
public class AuthStateChecker {

    private final ConfigManager mConfigManager;

    /**
     * Creates a new instance of this class.
     *
     * @param configManager configuration manager
     */
    public AuthStateChecker(ConfigManager configManager) {

        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");

        mConfigManager = configManager;
    }

    /**
     * Returns details describing the application's authentication state.
     *
     * @return auth details
     */
    public AuthDetails getAuthDetails() {
        AuthDetails details = new AuthDetails(getAppName(), getAuthState());
        return details;
    }

    /**
     * Returns details describing the application's authentication state where one
     * of the returned properties of the {@link AuthDetails} object is based on
     * a comparison with the provided {@code applicationName}.
     *
     * @param applicationName app name
     * @return auth details
     */
    public AuthDetails getAuthDetailsForAppName(String applicationName) {
        AuthDetails details = new AuthDetails(getAppName(), getAuthState(applicationName));
        return details;
    }

    private String getAppName() {
        String appName = mConfigManager.getRegistrationConfig().getApplicationName();
        if (appName == null) {
            // An empty string instead of null, so AuthDetails always carries a non-null name even
            // before any app has been registered.
            appName = "";
        }
        return appName;
    }

    private AuthState getAuthState(String applicationName) {
        AuthState authState = AuthState.NOT_AUTHENTICATED;

        // The mismatch check wins over the authenticated flag; with no stored name the result
        // depends only on isAuthenticated.
        if (isRegisteredWithDifferentAppName(applicationName)) {
            authState = AuthState.AUTHENTICATED_WITH_DIFFERENT_APP_NAME;
        } else if (isAuthenticated()) {
            authState = AuthState.AUTHENTICATED;
        }

        return authState;
    }

    private AuthState getAuthState() {

        AuthState authState = AuthState.NOT_AUTHENTICATED;

        if (isAuthenticated()) {
            authState = AuthState.AUTHENTICATED;
        }

        return authState;
    }

    private boolean isAuthenticated() {
        return mConfigManager.isAuthenticated();
    }

    private boolean isRegisteredWithDifferentAppName(String authAppName) {

        String registeredAppName = mConfigManager.getRegistrationConfig().getApplicationName();
        // authAppName must be non-null or equals throws NullPointerException. The comparison is
        // exact and case-sensitive, so "Shop" against a stored "shop" counts as a different app
        // name.
        return ((registeredAppName != null)
                && (!authAppName.equals(registeredAppName)));
    }
}
