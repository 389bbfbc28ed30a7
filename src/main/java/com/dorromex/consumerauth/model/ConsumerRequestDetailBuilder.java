package com.dorromex.consumerauth.model;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.RequestDetailContainer;

import java.util.Map;

import javax.inject.Inject;

/**
 * Builds {@link RequestDetailContainer}s for the various
 * consumer service interactions.
 */
public class ConsumerRequestDetailBuilder {

    private static final String TAG = "ConsumerRequestDetailBuilder";

    /**
     * Paths start with a slash and are appended to the server URL as is, so a URL ending in a
     * slash gives a double slash. Logout uses the v1 path, while login and registration use v2.
     */
    private static final String URI_LOGIN = "/api/connect/v2/consumers/login.json";
    private static final String URI_LOGOUT = "/api/connect/v1/consumers/logout.json";
    private static final String URI_REGISTRATION = "/api/connect/v2/consumers/register.json";

    private ConfigManager mConfigManager;

    /**
     * Configuration is injected via Dagger.
     *
     * @param configManager a ConfigManager to acquire SDKConfig.
     */
    @Inject
    public ConsumerRequestDetailBuilder(ConfigManager configManager) {
        this.mConfigManager = configManager;
    }

    /**
     * Creates and returns a {@link RequestDetailContainer} for registering new consumer.
     *
     * @param payload a de-serialized map of parameters required to register the consumer.
     * @return an request container to be posted to server.
     */
    public RequestDetailContainer createRegisterRequestContainer(Map<String, String> payload) {
        Log.d(TAG, "Creating consumer registration request detail container");
        // The payload map is passed through as given; this builder does not check it for null or
        // missing keys.
        return new RequestDetailContainer(getRegistrationUri(), payload);
    }

    /**
     * Creates and returns a {@link RequestDetailContainer} for performing a
     * consumer login.
     *
     * @param payload a de-serialized map of parameters required to log consumer in.
     * @return an request container to be posted to server.
     */
    public RequestDetailContainer createLoginRequestContainer(Map<String, String> payload) {
        Log.d(TAG, "Creating consumer login request detail container");
        return new RequestDetailContainer(getLoginUri(), payload);
    }

    /**
     * Creates and returns a {@link RequestDetailContainer} for performing a
     * consumer logout, without parameters.
     *
     * @return an request container to be posted to server.
     */
    public RequestDetailContainer createLogoutRequestContainer() {
        Log.d(TAG, "Creating consumer logout request detail container");
        // Logout sends no parameters, so the container gets a null payload.
        return new RequestDetailContainer(getLogoutUri(), null);
    }


    /**
     * Read on every call rather than cached, so a changed server URL applies to the next container
     * built.
     */
    private String getHost() {
        return mConfigManager.getSDKConfig().getServerUrl();
    }

    private String getRegistrationUri() {
        return getHost() + URI_REGISTRATION;
    }

    private String getLoginUri() {
        return getHost() + URI_LOGIN;
    }

    private String getLogoutUri() {
        return getHost() + URI_LOGOUT;
    }
}
