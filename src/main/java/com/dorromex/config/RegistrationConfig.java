package com.dorromex.config;

import java.util.UUID;

/**
 * Retrieve the information related to the registration of the user and information pertaining to
 * the authenticated session identifier.
 */
public interface RegistrationConfig {

    /**
     * The consumerId of the user.
     *
     * @return the consumerId, in String format.
     */
    String getConsumerId();

    /**
     * The unique identifier for this application.
     *
     * @return the application id, in String format.
     */
    String getApplicationId();

    /**
     * The application name.
     *
     * @return the application name, in String format.
     */
    String getApplicationName();

    /**
     * The token to identify that this application is allowed to the use tappoint.
     *
     * @return the application token, in String format.
     */
    String getApplicationToken();

    /**
     * The session identifier for the authenticated consumer.
     *
     * @return the session id, in UUID format.
     */
    UUID getSessionId();
}
